package app.physics.rope;

public abstract interface CollisionListener
{
  public abstract void onContact(Collidable collidable, boolean state);
  
  public abstract void onRelease(Collidable collidable);
}
