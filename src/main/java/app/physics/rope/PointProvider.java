/*
 * Declares a counted set of indexed, labelled points and a method that maps a given site to a
 * point.
 */
package app.physics.rope;

import org.openmali.vecmath2.Point3f;

public abstract interface PointProvider
{
  public abstract int getCount();

  public abstract Point3f getPoint(int index);

  public abstract String getLabel(int index);

  public abstract Point3f projectPoint(Point3f site);
}
