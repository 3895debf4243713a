package app.physics.rope;

import org.openmali.vecmath2.Tuple3f;

import app.plasma.world.HeliRenderLoop;

public abstract interface Collidable
{
  public abstract void reset();

  public abstract void setBounds(Tuple3f pointA, Tuple3f pointB);

  public abstract CollisionListener getListener();

  public abstract void update();

  public abstract void addSensor(HeliRenderLoop sensor);

  public abstract void removeSensor(HeliRenderLoop sensor);

  public abstract void addListener(CollisionListener listener, Tuple3f point);
  
  public abstract void clear();

}
