package app.model;

import org.openmali.vecmath2.Point3f;

import app.plasma.world.HeliRenderLoop;

/**
 * A utility object placed in the scene (box, ball, heliport, pylon, ...).
 * 
 * 
 */
public final class ObjectModel extends Helicopter 
{

	/**
	 * Constructor.
	 * @param file the object file, relative to the object folder
	 * @param type the kind of utility
	 * @param loop
	 */
	public ObjectModel(final String file, final String type, final HeliRenderLoop loop) {
		super(file, type, true, loop);
		
		initialize();
	}
	
	/**
	 * Puts the body of the object at the given position.
	 * @param position
	 */
	public final void setPlacement(final float[] position) {
		// Places the mesh at once, unlike setPoint.
		getCollider().setPosition(position[0], position[1], position[2]);
		prepare();
	}
	
	/**
	 * Sets the position the object returns to on a complete reset.
	 * @param point
	 */
	public final void setPoint(final Point3f point) {
		// Does not call prepare, so the mesh stays where it was until the next prepare.
		getCollider().setPosition(point.getX(), point.getY(), point.getZ());
	}
	
	/**
	 * Returns the description of the object at its present position.
	 * @return <B>HelicopterInfo</B> a UtilityItem
	 */
	@Override
	public final HelicopterInfo getInfo() {
		// Each call builds a new UtilityItem from the body's position at that moment.
		final float[] position = new float[3];
		getPosition(position);
		// Takes the type given at construction, which is kept in the description. A later setType
		// does not change it.
		return new UtilityItem(getFileName(), super.getInfo().getType(), position[0], position[1], position[2]);
	}
	
}
