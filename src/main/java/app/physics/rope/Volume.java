package app.physics.rope;

import org.openmali.vecmath2.Tuple3f;

public abstract interface Volume
{
  public abstract void setOrigin(Tuple3f origin);
  
  public abstract float getExtent();
  
  public abstract void intersect(Tuple3f target, Tuple3f source);
  
  public abstract void closest(Tuple3f target, Tuple3f source);
  
  public abstract void project(Tuple3f target, Tuple3f source);
  
  public abstract void rotate(Tuple3f target, Tuple3f source);
  
  public abstract float getWidth();
  
  public abstract float getDepth();
  
  public abstract float getHeight();
}
