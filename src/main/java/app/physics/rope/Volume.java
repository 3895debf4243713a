/*
 * Declares what a collision body exposes: center and bounding radius, velocity at a point, local,
 * world and rotation conversions that name the target before the source, plus stiffness, damping
 * and friction.
 */
package app.physics.rope;

import org.openmali.vecmath2.Tuple3f;

public abstract interface Volume
{
  public abstract void getCenter(Tuple3f center);
  
  public abstract float getBoundingRadius();
  
  public abstract void getVelocityAt(Tuple3f target, Tuple3f source);
  
  public abstract void toLocal(Tuple3f target, Tuple3f source);
  
  public abstract void toWorld(Tuple3f target, Tuple3f source);
  
  public abstract void rotateToWorld(Tuple3f target, Tuple3f source);
  
  public abstract float getStiffness();
  
  public abstract float getDamping();
  
  public abstract float getFriction();
}
