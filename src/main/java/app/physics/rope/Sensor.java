package app.physics.rope;

import org.openmali.vecmath2.Tuple3f;

/**
 * A hook the contact solver tests against the objects it can catch and the places it can release them at.
 */
public interface Sensor
{
	public abstract boolean detectsObjects();

	/**
	 * Writes the position into the given tuple instead of returning a new one.
	 */
	public abstract void getSensorPosition(Tuple3f position);

	public abstract void addHit(CollisionListener object);

	public abstract boolean detectsConstraints();

	public abstract void onConstraintMatch();
}
