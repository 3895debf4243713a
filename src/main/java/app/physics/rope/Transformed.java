/*
 * Extends Volume with a collision tree, a friction matrix filled for given x, y, z, and x and z
 * friction scales.
 */
package app.physics.rope;

import org.openmali.vecmath2.Matrix3f;

import app.heli.control.OctreeNode;

public abstract interface Transformed
  extends Volume
{
  public abstract OctreeNode getCollisionTree();
  
  public abstract void fillFrictionMatrix(Matrix3f result, float x, float y, float z);
  
  public abstract float getFrictionScaleX();
  
  public abstract float getFrictionScaleZ();
}
