package app.physics.rope;

import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;

public abstract interface Solid
  extends Volume
{
  public abstract void getCorners(Vector3f[] axes);
  
  public abstract int[] getEdgeIndices();

  public abstract void getVelocityAt(Tuple3f target, Tuple3f source);

  public abstract boolean testInside(Tuple3f origin, float[] rayDirection, int[] areaIndices);
	
  public abstract boolean contains(Tuple3f point);
	
  public abstract boolean sweepTest(Tuple3f source1, Tuple3f source2, Tuple3f source3, Tuple3f source4, Tuple3f source5, Tuple3f source6, Tuple3f source7);
	
  public abstract float getPenetration(float[] direction, int[] areaIndices, Vector3f position);
	
  public abstract float getSurfacePenetration(Tuple3f direction, Tuple3f position);
	
  public abstract float[] getHalfExtents();
	
  public abstract boolean sphereTest(Vector3f sphereCenter, Vector3f sphereNormal, float sphereRadius);
}
