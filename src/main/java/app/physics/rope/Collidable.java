package app.physics.rope;

import org.openmali.vecmath2.Tuple3f;

import app.heli.core.sensor.Sensor;

public abstract interface Collidable
{
  public abstract void reset();

  public abstract void setBounds(Tuple3f pointA, Tuple3f pointB);

  public abstract CollisionListener getListener();

  public abstract void update();

  public abstract void addSensor(Sensor sensor);

  public abstract void removeSensor(Sensor sensor);

  public abstract void addListener(CollisionListener listener, Tuple3f point);
  
  public abstract void clear();

}
