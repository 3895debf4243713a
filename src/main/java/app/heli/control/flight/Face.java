package app.heli.control.flight;

import org.openmali.vecmath2.Vector3f;

/**
 * A surface of a model's body that the air pushes on: its centre and unit normal in body axes and its area.
 * The air moving through it along the normal with speed u gives the force 0.5 rho A |u| u against the normal.
 */
public final class Face
{
	private Vector3f position;
	private Vector3f normal;
	private float area;

	public Face(Vector3f position, Vector3f normal, float area)
	{
		// The position is kept as given and shared with the caller. The normal is a normalised
		// copy, so only the area scales the force.
		this.position = position;
		this.normal = new Vector3f(normal);
		this.normal.normalize();
		this.area = area;
	}

	public final Vector3f getPosition()
	{
		return this.position;
	}

	public final Vector3f getNormal()
	{
		return this.normal;
	}

	public final float getArea()
	{
		return this.area;
	}
}
