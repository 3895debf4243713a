/*
 * Holds one Point3f reference given at construction and returns that same object from getPosition,
 * with no copying.
 */
package app.heli.control;

import org.openmali.vecmath2.Point3f;

public final class PositionHolder
{
	private Point3f position;

    public PositionHolder(Point3f position, int index)
    {
        this.position = position;
    }

    public final Point3f getPosition()
    {
        return this.position;
    }
}
