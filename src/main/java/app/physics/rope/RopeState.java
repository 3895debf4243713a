/*
 * Extends Volume with read access to a chain's point and velocity arrays, its point and segment
 * counts, and two status flags.
 */
package app.physics.rope;

import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;

public abstract interface RopeState
  extends Volume
{
  public abstract Point3f[] getPoints();

  public abstract Vector3f[] getVelocities();

  public abstract int getPointCount();

  public abstract int getSegmentCount();

  public abstract boolean isActive();

  public abstract boolean isSettled();
}
