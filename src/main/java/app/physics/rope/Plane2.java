package app.physics.rope;

import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;

/**
 * An infinite plane obstacle: the points p with n.p = d, the normal pointing out of the solid side.
 */
public final class Plane2
{
	private Vector3f normal;
	private float offset;

	/** scales the tangential damping of bodies touching the plane */
	float frictionScale = 1.0f;
	/** grip of the surface, reported to the touching bodies */
	float grip = 1.0f;

	public Plane2(float px, float py, float pz, float nx, float ny, float nz)
	{
		this.normal = new Vector3f(nx, ny, nz);
		// The normal is made unit length before the offset is taken, so signedDistance gives a
		// true distance rather than one scaled by the normal's length.
		this.normal.normalize();
		// The offset is n.p for the given point: point (0,2,0) with normal (0,1,0) gives offset 2.
		this.offset = this.normal.getX() * px + this.normal.getY() * py + this.normal.getZ() * pz;
	}

	/**
	 * Distance of the point from the plane, positive on the side the normal points to.
	 */
	public final float signedDistance(Tuple3f point)
	{
		return this.normal.getX() * point.getX() + this.normal.getY() * point.getY() + this.normal.getZ() * point.getZ() - this.offset;
	}

	public final Vector3f getNormal()
	{
		return this.normal;
	}

	public final float getOffset()
	{
		return this.offset;
	}
}
