/*
 * Extends Volume with box-like queries: corners written into a caller-supplied array, edge
 * indices, point containment and inside tests that fill depth and side arrays, a seven-point sweep
 * test, penetration queries, half extents and a disc test.
 */
package app.physics.rope;

import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;

public abstract interface Solid
  extends Volume
{
  public abstract void getCorners(Vector3f[] corners);
  
  public abstract int[] getEdgeIndices();

  public abstract void getVelocityAt(Tuple3f target, Tuple3f source);

  public abstract boolean testInside(Tuple3f point, float[] depths, int[] sides);
	
  public abstract boolean contains(Tuple3f point);
	
  public abstract boolean sweepTest(Tuple3f p0, Tuple3f p1, Tuple3f p2, Tuple3f p3, Tuple3f p4, Tuple3f p5, Tuple3f p6);
	
  public abstract float getPenetration(float[] depths, int[] sides, Vector3f normal);
	
  public abstract float getSurfacePenetration(Tuple3f point, Tuple3f normal);
	
  public abstract float[] getHalfExtents();
	
  public abstract boolean discTest(Vector3f center, Vector3f normal, float discRadius);
}
