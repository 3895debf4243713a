package app.physics.body;

import org.openmali.vecmath2.Vector3f;

import app.physics.rope.Sensor;

/**
 * A heliport that takes cargo: a hook that comes down over it to 1 m above its surface lets its object go.
 */
public final class Filter extends Heliport
{
	private Vector3f point = new Vector3f();

	public Filter(String path, int index, app.model.Helicopter owner, boolean isObject)
	{
		super(path, index, owner, isObject);
	}

	/** whether the hook is over the heliport and low enough */
	public final boolean matches(Sensor sensor)
	{
		sensor.getSensorPosition(this.point);
		toLocal(this.point, this.point);
		// E.g. a half height of 0.1 accepts the hook between -0.1 and 1.1 in box y, within the x
		// and z extents.
		return Math.abs(this.point.getX()) <= this.halfExtents[0] && Math.abs(this.point.getZ()) <= this.halfExtents[2] && this.point.getY() >= -this.halfExtents[1] && this.point.getY() <= this.halfExtents[1] + 1.0f;
	}
}
