/*
 * Declares an object that can be stepped, pulled, updated, added to or removed from a
 * HeliRenderLoop, hung from a holder at a point, and cleared.
 */
package app.physics.rope;

import org.openmali.vecmath2.Tuple3f;

import app.plasma.world.HeliRenderLoop;

public abstract interface Collidable
{
  public abstract void step();

  public abstract void addPull(Tuple3f force, Tuple3f torque);

  public abstract CollisionListener getHolder();

  public abstract void update();

  public abstract void addToScene(HeliRenderLoop world);

  public abstract void removeFromScene(HeliRenderLoop world);

  public abstract void hangFrom(CollisionListener holder, Tuple3f point);
  
  public abstract void clear();

}
