/*
 * Callbacks for a Collidable's contact, with a top flag, and release.
 */
package app.physics.rope;

public abstract interface CollisionListener
{
  public abstract void onContact(Collidable collidable, boolean top);
  
  public abstract void onRelease(Collidable collidable);
}
