/*
 * Splits a list of points into an octree of OctreeNode objects that share one Collider. build
 * wraps each point in a PositionHolder along with its index in the input vector, then buildNode
 * halves the box on all three axes. It keeps splitting until a node holds no more points than
 * GameOptions' octree size. extractPointsIn gives each child the points inside its sub-box,
 * removes them from the parent's vector as it goes, and drops near duplicates using hasPointNear.
 */
package app.scene.build;

import app.heli.control.Collider;
import app.heli.control.OctreeNode;
import app.heli.control.PositionHolder;
import app.settings.GameOptions;

import java.util.Vector;

import org.openmali.vecmath2.Point3f;

/**
 * Builds an octree over a set of points.
 */
public final class OctreeBuilder
{

  /**
   * The given bounds become the root box. Points outside it stay in the root's object list but
   * never reach a child, because extractPointsIn only takes points inside a sub-box.
   */
  public static OctreeNode build(Collider transformer, Vector points, float minX, float maxX, float minY, float maxY, float minZ, float maxZ)
  {
    Vector positionHolders = new Vector();
    for (int i = 0; i < points.size(); i++)
    {
      // Index i ties each holder back to its slot in the caller's vector, and the cast requires
      // every element to be a Point3f.
      positionHolders.add(new PositionHolder((Point3f) points.elementAt(i), i));
    }
    return OctreeBuilder.buildNode(true, transformer, minX, maxX, minY, maxY, minZ, maxZ, positionHolders);
  }

  /**
   * Builds a node for the given box and splits it into eight children
   * while it holds more points than the leaf limit.
   */
  private static OctreeNode buildNode(boolean isRoot, Collider transformer, float minX, float maxX, float minY, float maxY, float minZ, float maxZ, Vector points)
  {
    OctreeNode result = new OctreeNode(isRoot, minX, maxX, minY, maxY, minZ, maxZ);
    result.setTransformer(transformer);
    result.setObjects(points);

    // Only the root records its eight corners. In the index, bit 0 selects maxX, bit 1 maxY and
    // bit 2 maxZ, so corner 5 is (maxX, minY, maxZ).
    if (isRoot)
    {
      Point3f[] sourceCorners = new Point3f[8];
      sourceCorners[0] = OctreeBuilder.createPoint(minX, minY, minZ);
      sourceCorners[1] = OctreeBuilder.createPoint(maxX, minY, minZ);
      sourceCorners[2] = OctreeBuilder.createPoint(minX, maxY, minZ);
      sourceCorners[3] = OctreeBuilder.createPoint(maxX, maxY, minZ);
      sourceCorners[4] = OctreeBuilder.createPoint(minX, minY, maxZ);
      sourceCorners[5] = OctreeBuilder.createPoint(maxX, minY, maxZ);
      sourceCorners[6] = OctreeBuilder.createPoint(minX, maxY, maxZ);
      sourceCorners[7] = OctreeBuilder.createPoint(maxX, maxY, maxZ);
      result.setSourceCorners(sourceCorners);
    }

    // The limit is read again at every node, and a node holding exactly that many points stays a
    // leaf. For example, with a limit of 8, nine points force a split.
    boolean isLeaf = points.size() <= GameOptions.getInstance().getOctreeSize();

    OctreeNode[] children = new OctreeNode[8];
    if (!isLeaf)
    {

      // Children use the corners' bit layout: bit 0 selects the upper x half, bit 1 the upper y
      // half and bit 2 the upper z half. Bounds are inclusive and extractPointsIn removes each
      // point it takes, so a point on a midpoint plane goes only to the lowest-indexed child that
      // contains it.
      children[0] = buildNode(false, transformer, minX, (maxX + minX) / 2f, minY, (maxY + minY) / 2f, minZ, (maxZ + minZ) / 2f, extractPointsIn(points, minX, (maxX + minX) / 2f, minY, (maxY + minY) / 2f, minZ, (maxZ + minZ) / 2f));
      children[1] = buildNode(false, transformer, (maxX + minX) / 2f, maxX, minY, (maxY + minY) / 2f, minZ, (maxZ + minZ) / 2f, extractPointsIn(points, (maxX + minX) / 2f, maxX, minY, (maxY + minY) / 2f, minZ, (maxZ + minZ) / 2f));
      children[2] = buildNode(false, transformer, minX, (maxX + minX) / 2f, (maxY + minY) / 2f, maxY, minZ, (maxZ + minZ) / 2f, extractPointsIn(points, minX, (maxX + minX) / 2f, (maxY + minY) / 2f, maxY, minZ, (maxZ + minZ) / 2f));
      children[3] = buildNode(false, transformer, (maxX + minX) / 2f, maxX, (maxY + minY) / 2f, maxY, minZ, (maxZ + minZ) / 2f, extractPointsIn(points, (maxX + minX) / 2f, maxX, (maxY + minY) / 2f, maxY, minZ, (maxZ + minZ) / 2f));
      children[4] = buildNode(false, transformer, minX, (maxX + minX) / 2f, minY, (maxY + minY) / 2f, (maxZ + minZ) / 2f, maxZ, extractPointsIn(points, minX, (maxX + minX) / 2f, minY, (maxY + minY) / 2f, (maxZ + minZ) / 2f, maxZ));
      children[5] = buildNode(false, transformer, (maxX + minX) / 2f, maxX, minY, (maxY + minY) / 2f, (maxZ + minZ) / 2f, maxZ, extractPointsIn(points, (maxX + minX) / 2f, maxX, minY, (maxY + minY) / 2f, (maxZ + minZ) / 2f, maxZ));
      children[6] = buildNode(false, transformer, minX, (maxX + minX) / 2f, (maxY + minY) / 2f, maxY, (maxZ + minZ) / 2f, maxZ, extractPointsIn(points, minX, (maxX + minX) / 2f, (maxY + minY) / 2f, maxY, (maxZ + minZ) / 2f, maxZ));
      children[7] = buildNode(false, transformer, (maxX + minX) / 2f, maxX, (maxY + minY) / 2f, maxY, (maxZ + minZ) / 2f, maxZ, extractPointsIn(points, (maxX + minX) / 2f, maxX, (maxY + minY) / 2f, maxY, (maxZ + minZ) / 2f, maxZ));

      result.setChildren(children);
    }
    result.setLeaf(isLeaf);
    return result;
  }

  private static Point3f createPoint(float x, float y, float z)
  {
    return new Point3f(x, y, z);
  }

  /**
   * Tells whether one of the holders lies within 0.001 of the given coordinates.
   */
  private static boolean hasPointNear(float x, float y, float z, Vector holders)
  {
    for (int i = 0; i < holders.size(); i++)
    {
      PositionHolder current = (PositionHolder) holders.elementAt(i);
      Point3f currentPosition = current.getPosition();

      // The test is per axis, so the match region is a cube of half-width 0.001. (1.0, 2.0, 3.0)
      // matches (1.0005, 2.0, 3.0) but not (1.002, 2.0, 3.0).
      if (Math.abs(x - currentPosition.getX()) <= 0.001f && Math.abs(y - currentPosition.getY()) <= 0.001f && Math.abs(z - currentPosition.getZ()) <= 0.001f)
      {
        return (true);
      }
    }
    return (false);
  }

  /**
   * Removes the holders inside the given box from the vector and returns them
   * without near duplicates.
   * @param holders - vector of point holders
   */
  private static Vector extractPointsIn(Vector holders, float minX, float maxX, float minY, float maxY, float minZ, float maxZ)
  {
    Vector result = new Vector();
    for (int i = 0; i < holders.size(); i++)
    {
      Point3f currentPoint = ((PositionHolder) holders.elementAt(i)).getPosition();
      float x = currentPoint.getX();
      float y = currentPoint.getY();
      float z = currentPoint.getZ();

      if ((minX <= x) && (maxX >= x) && (minY <= y) && (maxY >= y) && (minZ <= z) && (maxZ >= z))
      {
        // only checks whether an object with equal coordinates already exists _in this list_
        if (!hasPointNear(x, y, z, result))
        {
          // A near duplicate is still removed from holders below, so it is dropped from every
          // later child as well, not only from this one.
          result.add((PositionHolder) holders.elementAt(i));
        }
        holders.remove(holders.elementAt(i));
        // Vector.remove shifts later elements down one slot, so i steps back to revisit the
        // element that now sits at this index.
        i--;
      }
    }

    return (result);
  }
}
