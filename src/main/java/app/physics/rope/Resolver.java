/*
 * Declares resolve and release steps, each given a Manifold and a CollisionListener.
 */
package app.physics.rope;

public abstract interface Resolver
{
  public abstract void resolve(Manifold manifold, CollisionListener object);
  
  public abstract void release(Manifold manifold, CollisionListener object);
}
