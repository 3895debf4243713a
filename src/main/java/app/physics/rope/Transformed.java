package app.physics.rope;

import org.openmali.vecmath2.Matrix3f;

import app.heli.control.OctreeNode;

public abstract interface Transformed
  extends Volume
{
  public abstract OctreeNode getBody();
  
  public abstract void setRotation(Matrix3f axes, float x, float y, float z);
  
  public abstract float getTopRadius();
  
  public abstract float getBottomRadius();
}
