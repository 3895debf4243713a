/*
 * Represents one box of an octree whose leaves hold vectors of objects, and answers four recursive
 * queries: against a plane, against a point with a radius, against a view volume and in a
 * collision triangle's space. Apart from the radius query, each one passes a box as eight corner
 * points in fixed order, bbMin, p1 to p6, then bbMax. A non-leaf splits its box into a 27-point
 * lattice and hands each child its eight lattice corners. A node with usesTransformedCorners
 * ignores the incoming corners and uses its own, which transformCorners must refresh through the
 * transformer beforehand.
 */
package app.heli.control;

import app.physics.rope.CollisionTriangle;
import app.physics.rope.ItemList;
import app.physics.rope.Plane2;
import app.physics.rope.Solid;

import java.util.Vector;

import app.plasma.math.ParticleMotion;
import org.openmali.FastMath;
import org.openmali.vecmath2.Point3f;

/**
 * An octree node, which spawns 8 children.
 */
public final class OctreeNode
{
	/**
	 * These axis bounds are used only by collectOverlapping and getMinY. The corner-based
	 * traversals never read them.
	 */
	private float minX, maxX, minY, maxY, minZ, maxZ;
	/**
	 * For example, a box of 2 by 2 by 1 has a diagonal of sqrt(4 + 4 + 1) = 3, giving a radius of
	 * 1.5. traverseFrustumCulled adds it to the view volume's bounding radius.
	 */
	private float radius; // half the length of the bounding-box diagonal

	/**
	 * Must be set through setTransformer before transformCorners is called.
	 */
	private Collider transformer; // transforms the source corners into the transformed corners
	/**
	 * On a leaf, the whole vector is passed to the result list in a single add call. An empty leaf
	 * ends every traversal at once.
	 */
	private Vector objects; // data object(s), linked to leaf-nodes only

	/**
	 * Allocated with eight points in the constructor and overwritten in place by transformCorners.
	 * The traversals read it only when usesTransformedCorners is true.
	 */
	private Point3f[] transformedCorners; // derived from the source corners by the transformer
	/**
	 * Must hold eight points in the same corner order before transformCorners runs.
	 */
	private Point3f[] sourceCorners; // bounding-box corners before transformation
	private boolean usesTransformedCorners; // true if the node involves coordinate transformation; else false

	/**
	 * The constructor leaves all eight slots null. A non-leaf traversal calls every slot, so each
	 * of the eight must be filled through setChildren before a non-leaf node is traversed.
	 */
	private OctreeNode[] children; // child-nodes

	/**
	 * Defaults to false, so a node counts as interior until setLeaf(true) is called.
	 */
	private boolean leaf; // true if this node is a leaf; else false

	/**
	 * Lattice points are indexed as x + 3y + 9z, with each coordinate 0, 1 or 2 along the box. For
	 * example, index 13 is the centre and index 26 is bbMax.
	 */
	private Point3f[] subdivisionPoints; // points to subdivide the node up into 8 children

	// classifies each of the bounding-box corners upon frustum-culling
	private boolean[] cornerVisible; // len = 8
	/**
	 * Visibility of each lattice point, in the same indexing as subdivisionPoints. It is filled
	 * before the children of a frustum-culled node are visited.
	 */
	private boolean[] pointVisible; // len = 27

	/**
	 * This array is static and shared by every node. Each transformed node overwrites it on entry
	 * to traverseFrustumCulled or traverseProjected, so its contents hold only until the next such
	 * node is visited.
	 */
	private static Point3f[] scratchCorners = new Point3f[] { new Point3f(), new Point3f(), new Point3f(), new Point3f(),
			new Point3f(), new Point3f(), new Point3f(), new Point3f() };

	public OctreeNode(boolean usesTransformedCorners, float minX, float maxX, float minY, float maxY, float minZ, float maxZ)
	{
		this.usesTransformedCorners = usesTransformedCorners;
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
		this.minZ = minZ;
		this.maxZ = maxZ;
		radius = 0.5f * FastMath.sqrt((maxX - minX) * (maxX - minX) + (maxY - minY) * (maxY - minY)
				+ (maxZ - minZ) * (maxZ - minZ));

		transformedCorners = new Point3f[8];
		for (int i = 0; i < 8; i++)
		{
			transformedCorners[i] = new Point3f();
		}

		cornerVisible = new boolean[8];
		pointVisible = new boolean[27];

		children = new OctreeNode[8];
		objects = new Vector();
		subdivisionPoints = null;
	}

	/**
	 * Stores the given array itself. Changes that the caller makes to it later are seen by this
	 * node.
	 */
	public final void setChildren(OctreeNode[] children)
	{
		this.children = children;
	}

	public final void setObjects(Vector objects)
	{
		this.objects = objects;
	}

	public final void setLeaf(boolean leaf)
	{
		this.leaf = leaf;
	}

	public final void setSourceCorners(Point3f[] sourceCorners)
	{
		this.sourceCorners = sourceCorners;
	}

	/**
	 * Requires both transformer and sourceCorners to be set. Call it whenever the transformer
	 * moves, before any traversal that reads the transformed corners.
	 */
	public final void transformCorners()
	{
		// transforms the corners of the node's bounding-box
		for (int i = 0; i < 8; i++)
		{
			transformer.toWorld(transformedCorners[i], sourceCorners[i]);
		}
	}

	/**
	 * The 19 inner and edge points are allocated once per node and reused on later calls. The
	 * eight corners are stored as references to the arguments, not as copies. Each remaining point
	 * is the midpoint of the two lattice points it lies between. For example, index 5 sits between
	 * p1 (index 2) and p3 (index 8).
	 */
	private void computeSubdivisionPoints(Point3f bbMin, Point3f p1, Point3f p2, Point3f p3, Point3f p4, Point3f p5,
            Point3f p6, Point3f bbMax)
	{
		if (subdivisionPoints == null)
		{
			subdivisionPoints = new Point3f[27];

			subdivisionPoints[1] = new Point3f();
			subdivisionPoints[3] = new Point3f();
			subdivisionPoints[4] = new Point3f();
			subdivisionPoints[5] = new Point3f();
			subdivisionPoints[7] = new Point3f();
			subdivisionPoints[9] = new Point3f();

            subdivisionPoints[10] = new Point3f();

			subdivisionPoints[11] = new Point3f();
			subdivisionPoints[12] = new Point3f();
			subdivisionPoints[13] = new Point3f();
			subdivisionPoints[14] = new Point3f();
			subdivisionPoints[15] = new Point3f();
			subdivisionPoints[16] = new Point3f();
			subdivisionPoints[17] = new Point3f();
			subdivisionPoints[19] = new Point3f();
			subdivisionPoints[21] = new Point3f();
			subdivisionPoints[22] = new Point3f();
			subdivisionPoints[23] = new Point3f();
			subdivisionPoints[25] = new Point3f();
		}

		// The corners map to indices 0, 2, 6, 8, 18, 20, 24 and 26, so p1 runs along x, p2 along y
		// and p4 along z.
		subdivisionPoints[0] = bbMin;
		subdivisionPoints[2] = p1;

		subdivisionPoints[6] = p2;
		subdivisionPoints[8] = p3;
		subdivisionPoints[18] = p4;
		subdivisionPoints[20] = p5;
		subdivisionPoints[24] = p6;
		subdivisionPoints[26] = bbMax;

		ParticleMotion.midpoint(subdivisionPoints[1], bbMin, p1);
		ParticleMotion.midpoint(subdivisionPoints[3], bbMin, p2);
		ParticleMotion.midpoint(subdivisionPoints[4], bbMin, p3);
		ParticleMotion.midpoint(subdivisionPoints[5], p1, p3);
		ParticleMotion.midpoint(subdivisionPoints[7], p2, p3);

		ParticleMotion.midpoint(subdivisionPoints[9], bbMin, p4);
		ParticleMotion.midpoint(subdivisionPoints[10], bbMin, p5);
		ParticleMotion.midpoint(subdivisionPoints[11], p1, p5);
		ParticleMotion.midpoint(subdivisionPoints[12], bbMin, p6);
		ParticleMotion.midpoint(subdivisionPoints[13], bbMin, bbMax);
		ParticleMotion.midpoint(subdivisionPoints[14], p1, bbMax);
		ParticleMotion.midpoint(subdivisionPoints[15], p2, p6);
		ParticleMotion.midpoint(subdivisionPoints[16], p2, bbMax);
		ParticleMotion.midpoint(subdivisionPoints[17], p3, bbMax);

		ParticleMotion.midpoint(subdivisionPoints[19], p4, p5);
		ParticleMotion.midpoint(subdivisionPoints[21], p4, p6);
		ParticleMotion.midpoint(subdivisionPoints[22], p4, bbMax);
		ParticleMotion.midpoint(subdivisionPoints[23], p5, bbMax);
		ParticleMotion.midpoint(subdivisionPoints[25], p6, bbMax);
	}

	public final void setTransformer(Collider transformer)
	{
		this.transformer = transformer;
	}

	public final float getMinY()
	{
		return minY;
	}

	/**
	 * Descends into every node with at least one corner on the negative side of the plane, and
	 * adds the objects of each leaf reached to visibleObjects.
	 */
	public final void clipTraverse(Plane2 plane, ItemList visibleObjects, Point3f bbMin, Point3f p1, Point3f p2, Point3f p3,
            Point3f p4, Point3f p5, Point3f p6,
			Point3f bbMax)
	{
		// A transformed node discards the corners passed by its parent and uses its own
		// world-space corners.
		if (usesTransformedCorners)
		{
			bbMin = transformedCorners[0];
			p1 = transformedCorners[1];
			p2 = transformedCorners[2];
			p3 = transformedCorners[3];
			p4 = transformedCorners[4];
			p5 = transformedCorners[5];
			p6 = transformedCorners[6];
			bbMax = transformedCorners[7];
		}

		// An empty leaf can add nothing, so the plane test is skipped for it.
		if (leaf && objects.size() == 0)
		{
			return;
		}

		// reject nodes lying completely on the positive side of the plane
		boolean crossing = false;
		for (int i = 0; i < transformedCorners.length; i++)
		{
			// A single corner with a negative signed distance is enough to keep the node.
			if (plane.signedDistance(bbMin) < 0f || plane.signedDistance(p1) < 0f || plane.signedDistance(p2) < 0f
					|| plane.signedDistance(p3) < 0f || plane.signedDistance(p4) < 0f || plane.signedDistance(p5) < 0f
					|| plane.signedDistance(p6) < 0f || plane.signedDistance(bbMax) < 0f)
			{
				crossing = true;
				break;
			}
		}
		if (crossing == false)
		{
			return;
		}

		// Each child receives the eight lattice points of its octant. For example, child 0 spans
		// indices 0 to 13 and child 7 spans 13 to 26.
		if (leaf == false)
		{
			// subdivide the node into 8 sub-nodes
			computeSubdivisionPoints(bbMin, p1, p2, p3, p4, p5, p6, bbMax);

			children[0].clipTraverse(plane, visibleObjects, subdivisionPoints[0], subdivisionPoints[1],
					subdivisionPoints[3], subdivisionPoints[4], subdivisionPoints[9], subdivisionPoints[10],
					subdivisionPoints[12], subdivisionPoints[13]);
			children[1].clipTraverse(plane, visibleObjects, subdivisionPoints[1], subdivisionPoints[2],
					subdivisionPoints[4], subdivisionPoints[5], subdivisionPoints[10], subdivisionPoints[11],
					subdivisionPoints[13], subdivisionPoints[14]);
			children[2].clipTraverse(plane, visibleObjects, subdivisionPoints[3], subdivisionPoints[4],
					subdivisionPoints[6], subdivisionPoints[7], subdivisionPoints[12], subdivisionPoints[13],
					subdivisionPoints[15], subdivisionPoints[16]);
			children[3].clipTraverse(plane, visibleObjects, subdivisionPoints[4], subdivisionPoints[5],
					subdivisionPoints[7], subdivisionPoints[8], subdivisionPoints[13], subdivisionPoints[14],
					subdivisionPoints[16], subdivisionPoints[17]);

			children[4].clipTraverse(plane, visibleObjects, subdivisionPoints[9], subdivisionPoints[10],
					subdivisionPoints[12], subdivisionPoints[13], subdivisionPoints[18], subdivisionPoints[19],
					subdivisionPoints[21], subdivisionPoints[22]);
			children[5].clipTraverse(plane, visibleObjects, subdivisionPoints[10], subdivisionPoints[11],
					subdivisionPoints[13], subdivisionPoints[14], subdivisionPoints[19], subdivisionPoints[20],
					subdivisionPoints[22], subdivisionPoints[23]);
			children[6].clipTraverse(plane, visibleObjects, subdivisionPoints[12], subdivisionPoints[13],
					subdivisionPoints[15], subdivisionPoints[16], subdivisionPoints[21], subdivisionPoints[22],
					subdivisionPoints[24], subdivisionPoints[25]);
			children[7].clipTraverse(plane, visibleObjects, subdivisionPoints[13], subdivisionPoints[14],
					subdivisionPoints[16], subdivisionPoints[17], subdivisionPoints[22], subdivisionPoints[23],
					subdivisionPoints[25], subdivisionPoints[26]);
		}
		else
		{
			visibleObjects.add(objects);
		}
	}

	/**
	 * Tests the box expanded by radius on every axis. The test is conservative: a point near a box
	 * corner can pass while lying farther than radius from the box. For example, with x bounds 0
	 * to 10 and radius 1, x = 10.5 passes and x = 11.5 is rejected.
	 */
	public final void collectOverlapping(float x, float y, float z, float radius, ItemList collectedObjects)
	{
		if (leaf && objects.size() == 0)
		{
			return;
		}

		// Each axis is checked against the node's stored bounds, not its transformed corners, so
		// this query works in the tree's own coordinates.
		if (y > (maxY + radius))
		{
			return;
		}
		else if (y < (minY - radius))
		{
			return;
		}
		else if (x > (maxX + radius))
		{
			return;
		}
		else if (x < (minX - radius))
		{
			return;
		}
		else if (z > (maxZ + radius))
		{
			return;
		}
		else if (z < (minZ - radius))
		{
			return;
		}

		// Children are visited without corner points because this query uses only the stored
		// bounds.
		if (leaf == false)
		{
			for (int i = 0; i < 8; i++)
			{
				children[i].collectOverlapping(x, y, z, radius, collectedObjects);
			}
		}
		else
		{
			collectedObjects.add(objects);
		}
	}

	/**
	 * The corner visibility flags come from the parent's lattice tests, so the root call must
	 * supply correct flags for its own corners unless the root uses transformed corners.
	 */
	public final void traverseFrustumCulled(Solid viewVolume, ItemList visibleObjects, Point3f bbMin, Point3f p1, Point3f p2,
			Point3f p3, Point3f p4, Point3f p5,
            Point3f p6, Point3f bbMax, boolean bbMinVisibility,
			boolean p1Visibility, boolean p2Visibility, boolean p3Visibility, boolean p4Visibility, boolean p5Visibility,
			boolean p6Visibility, boolean bbMaxVisibility)
	{
		// The node's world-space corners are converted into the view volume's local space, and the
		// results go into the shared scratch array.
		if (usesTransformedCorners)
		{
			// transform the corners into the view volume's space
			for (int i = 0; i < 8; i++)
			{
				viewVolume.toLocal(scratchCorners[i], transformedCorners[i]);
			}

			bbMin = scratchCorners[0];
			p1 = scratchCorners[1];
			p2 = scratchCorners[2];
			p3 = scratchCorners[3];
			p4 = scratchCorners[4];
			p5 = scratchCorners[5];
			p6 = scratchCorners[6];
			bbMax = scratchCorners[7];
		}

		if (leaf && objects.size() == 0)
		{
			return;
		}

		float x = 0.5f * (bbMax.getX() + bbMin.getX());
		float y = 0.5f * (bbMax.getY() + bbMin.getY());
		float z = 0.5f * (bbMax.getZ() + bbMin.getZ());
		// The box centre's distance from the local origin is compared with the summed radii. For
		// example, a centre at (3, 4, 0) gives distance 5, which is rejected when the bounding
		// radius and the node radius are each 2.
		float distance = FastMath.sqrt(x * x + y * y + z * z);

        // early reject
        if (distance > viewVolume.getBoundingRadius() + radius) {
            return;
        }

		// Transformed nodes test their own corners. Other nodes reuse the parent's results,
		// because their corners are the parent's lattice points.
		if (usesTransformedCorners)
		{
			cornerVisible[0] = viewVolume.contains(bbMin);
			cornerVisible[1] = viewVolume.contains(p1);
			cornerVisible[2] = viewVolume.contains(p2);
			cornerVisible[3] = viewVolume.contains(p3);
			cornerVisible[4] = viewVolume.contains(p4);
			cornerVisible[5] = viewVolume.contains(p5);
			cornerVisible[6] = viewVolume.contains(p6);
			cornerVisible[7] = viewVolume.contains(bbMax);
		}
		else
		{
			cornerVisible[0] = bbMinVisibility;
			cornerVisible[1] = p1Visibility;
			cornerVisible[2] = p2Visibility;
			cornerVisible[3] = p3Visibility;
			cornerVisible[4] = p4Visibility;
			cornerVisible[5] = p5Visibility;
			cornerVisible[6] = p6Visibility;
			cornerVisible[7] = bbMaxVisibility;
		}

		int numVisibleCorners = 0;
		for (int i = 0; i < 8; i++)
		{
			if (cornerVisible[i])
			{
				numVisibleCorners++;
			}
		}
		boolean intersect = numVisibleCorners > 0;

		if (intersect == false)
		{
			// With no corner inside, sweepTest on bbMin and p1 to p6 decides whether the volume
			// still passes through the box.
			intersect = viewVolume.sweepTest(bbMin, p1, p2, p3, p4, p5, p6);
		}

		if (intersect == false)
		{
			return;
		}

		if (leaf == false)
		{
			computeSubdivisionPoints(bbMin, p1, p2, p3, p4, p5, p6, bbMax);

			// The eight corner results are copied rather than retested, and only the 19 new
			// lattice points are tested. Each point is therefore tested once per level and shared
			// by the children that touch it.
			pointVisible[0] = cornerVisible[0];
			pointVisible[2] = cornerVisible[1];
			pointVisible[6] = cornerVisible[2];
			pointVisible[8] = cornerVisible[3];
			pointVisible[18] = cornerVisible[4];
			pointVisible[20] = cornerVisible[5];
			pointVisible[24] = cornerVisible[6];
			pointVisible[26] = cornerVisible[7];

			pointVisible[1] = viewVolume.contains(subdivisionPoints[1]);
			pointVisible[3] = viewVolume.contains(subdivisionPoints[3]);
			pointVisible[4] = viewVolume.contains(subdivisionPoints[4]);
			pointVisible[5] = viewVolume.contains(subdivisionPoints[5]);
			pointVisible[7] = viewVolume.contains(subdivisionPoints[7]);
			pointVisible[9] = viewVolume.contains(subdivisionPoints[9]);
			pointVisible[10] = viewVolume.contains(subdivisionPoints[10]);
			pointVisible[11] = viewVolume.contains(subdivisionPoints[11]);
			pointVisible[12] = viewVolume.contains(subdivisionPoints[12]);
			pointVisible[13] = viewVolume.contains(subdivisionPoints[13]);
			pointVisible[14] = viewVolume.contains(subdivisionPoints[14]);
			pointVisible[15] = viewVolume.contains(subdivisionPoints[15]);
			pointVisible[16] = viewVolume.contains(subdivisionPoints[16]);
			pointVisible[17] = viewVolume.contains(subdivisionPoints[17]);
			pointVisible[19] = viewVolume.contains(subdivisionPoints[19]);
			pointVisible[21] = viewVolume.contains(subdivisionPoints[21]);
			pointVisible[22] = viewVolume.contains(subdivisionPoints[22]);
			pointVisible[23] = viewVolume.contains(subdivisionPoints[23]);
			pointVisible[25] = viewVolume.contains(subdivisionPoints[25]);

			children[0].traverseFrustumCulled(viewVolume, visibleObjects, subdivisionPoints[0], subdivisionPoints[1],
					subdivisionPoints[3], subdivisionPoints[4], subdivisionPoints[9], subdivisionPoints[10],
					subdivisionPoints[12], subdivisionPoints[13], pointVisible[0], pointVisible[1], pointVisible[3],
					pointVisible[4], pointVisible[9], pointVisible[10], pointVisible[12], pointVisible[13]);
			children[1].traverseFrustumCulled(viewVolume, visibleObjects, subdivisionPoints[1], subdivisionPoints[2],
					subdivisionPoints[4], subdivisionPoints[5], subdivisionPoints[10], subdivisionPoints[11],
					subdivisionPoints[13], subdivisionPoints[14], pointVisible[1], pointVisible[2], pointVisible[4],
					pointVisible[5], pointVisible[10], pointVisible[11], pointVisible[13], pointVisible[14]);
			children[2].traverseFrustumCulled(viewVolume, visibleObjects, subdivisionPoints[3], subdivisionPoints[4],
					subdivisionPoints[6], subdivisionPoints[7], subdivisionPoints[12], subdivisionPoints[13],
					subdivisionPoints[15], subdivisionPoints[16], pointVisible[3], pointVisible[4], pointVisible[6],
					pointVisible[7], pointVisible[12], pointVisible[13], pointVisible[15], pointVisible[16]);
			children[3].traverseFrustumCulled(viewVolume, visibleObjects, subdivisionPoints[4], subdivisionPoints[5],
					subdivisionPoints[7], subdivisionPoints[8], subdivisionPoints[13], subdivisionPoints[14],
					subdivisionPoints[16], subdivisionPoints[17], pointVisible[4], pointVisible[5], pointVisible[7],
					pointVisible[8], pointVisible[13], pointVisible[14], pointVisible[16], pointVisible[17]);

			children[4].traverseFrustumCulled(viewVolume, visibleObjects, subdivisionPoints[9], subdivisionPoints[10],
					subdivisionPoints[12], subdivisionPoints[13], subdivisionPoints[18], subdivisionPoints[19],
					subdivisionPoints[21], subdivisionPoints[22], pointVisible[9], pointVisible[10], pointVisible[12],
					pointVisible[13], pointVisible[18], pointVisible[19], pointVisible[21], pointVisible[22]);
			children[5].traverseFrustumCulled(viewVolume, visibleObjects, subdivisionPoints[10], subdivisionPoints[11],
					subdivisionPoints[13], subdivisionPoints[14], subdivisionPoints[19], subdivisionPoints[20],
					subdivisionPoints[22], subdivisionPoints[23], pointVisible[10], pointVisible[11], pointVisible[13],
					pointVisible[14], pointVisible[19], pointVisible[20], pointVisible[22], pointVisible[23]);
			children[6].traverseFrustumCulled(viewVolume, visibleObjects, subdivisionPoints[12], subdivisionPoints[13],
					subdivisionPoints[15], subdivisionPoints[16], subdivisionPoints[21], subdivisionPoints[22],
					subdivisionPoints[24], subdivisionPoints[25], pointVisible[12], pointVisible[13], pointVisible[15],
					pointVisible[16], pointVisible[21], pointVisible[22], pointVisible[24], pointVisible[25]);
			children[7].traverseFrustumCulled(viewVolume, visibleObjects, subdivisionPoints[13], subdivisionPoints[14],
					subdivisionPoints[16], subdivisionPoints[17], subdivisionPoints[22], subdivisionPoints[23],
					subdivisionPoints[25], subdivisionPoints[26], pointVisible[13], pointVisible[14], pointVisible[16],
					pointVisible[17], pointVisible[22], pointVisible[23], pointVisible[25], pointVisible[26]);
		}
		else
		{
			// A leaf that survives the culling adds all of its objects, whether or not each object
			// is itself inside the volume.
			visibleObjects.add(objects);
		}
	}

    /**
     * Collects overlapping leaf nodes and objects.
     *
     * @param quad Quad whose space the corners are tested in.
     * @param collectedObjects Container to store colliding objects.
     * @param bbMin Bounding-box minimum.
     * @param p1 Bounding-box corner.
     * @param p2 Bounding-box corner.
     * @param p3 Bounding-box corner.
     * @param p4 Bounding-box corner.
     * @param p5 Bounding-box corner.
     * @param p6 Bounding-box corner.
     * @param bbMax Bounding-box maximum.
     */
	public final void traverseProjected(CollisionTriangle quad, ItemList collectedObjects, Point3f bbMin, Point3f p1,
            Point3f p2, Point3f p3,
            Point3f p4, Point3f p5, Point3f p6, Point3f bbMax)
	{
		// A transformed node replaces the incoming corners with its world corners mapped into the
		// quad's space. Other nodes take the parent's corners as already lying in that space.
		if (usesTransformedCorners)
		{
			// transform the corners into the quad's space
			for (int i = 0; i < 8; i++) {
                quad.transform(scratchCorners[i], transformedCorners[i]);
            }

			bbMin = scratchCorners[0];
			p1 = scratchCorners[1];
			p2 = scratchCorners[2];
			p3 = scratchCorners[3];
			p4 = scratchCorners[4];
			p5 = scratchCorners[5];
			p6 = scratchCorners[6];
			bbMax = scratchCorners[7];
		}

		// An empty leaf returns after the transform and before any range test.
		if (leaf && objects.size() == 0)
		{
			return;
		}

		// test the corners against the depth range in z and the unit range in x and y:
		int numCornersInside = 0;
		int numCornersOutside = 0;

		// The kept range in z runs from -depth to 0. The first counter counts corners at or below
		// 0 and the second counts corners at or above -depth.
		float z = -quad.getDepth();

        if (bbMin.getZ() <= 0) {
            numCornersOutside++;
        }
        if (p1.getZ() <= 0) {
            numCornersOutside++;
        }
        if (p2.getZ() <= 0) {
            numCornersOutside++;
        }
        if (p3.getZ() <= 0) {
            numCornersOutside++;
        }
        if (p4.getZ() <= 0) {
            numCornersOutside++;
        }
        if (p5.getZ() <= 0) {
            numCornersOutside++;
        }
        if (p6.getZ() <= 0) {
            numCornersOutside++;
        }
        if (bbMax.getZ() <= 0) {
            numCornersOutside++;
        }

        if (bbMin.getZ() >= z) {
            numCornersInside++;
        }
        if (p1.getZ() >= z) {
            numCornersInside++;
        }
        if (p2.getZ() >= z) {
            numCornersInside++;
        }
        if (p3.getZ() >= z) {
            numCornersInside++;
        }
        if (p4.getZ() >= z) {
            numCornersInside++;
        }
        if (p5.getZ() >= z) {
            numCornersInside++;
        }
        if (p6.getZ() >= z) {
            numCornersInside++;
        }
        if (bbMax.getZ() >= z) {
            numCornersInside++;
        }

		// A zero count means all corners lie beyond one end of the range. For example, with a
		// depth of 2, corners all at z = 0.5 or all at z = -3 reject the node.
		if (numCornersInside == 0 || numCornersOutside == 0)
		{
			return;
		}

		numCornersInside = numCornersOutside = 0;

        if (bbMin.getX() <= 1f) {
            numCornersOutside++;
        }
        if (p1.getX() <= 1f) {
            numCornersOutside++;
        }
        if (p2.getX() <= 1f) {
            numCornersOutside++;
        }
        if (p3.getX() <= 1f) {
            numCornersOutside++;
        }
        if (p4.getX() <= 1f) {
            numCornersOutside++;
        }
        if (p5.getX() <= 1f) {
            numCornersOutside++;
        }
        if (p6.getX() <= 1f) {
            numCornersOutside++;
        }
        if (bbMax.getX() <= 1f) {
            numCornersOutside++;
        }

        if (bbMin.getX() >= 0f) {
            numCornersInside++;
        }
        if (p1.getX() >= 0f) {
            numCornersInside++;
        }
        if (p2.getX() >= 0f) {
            numCornersInside++;
        }
        if (p3.getX() >= 0f) {
            numCornersInside++;
        }
        if (p4.getX() >= 0f) {
            numCornersInside++;
        }
        if (p5.getX() >= 0f) {
            numCornersInside++;
        }
        if (p6.getX() >= 0f) {
            numCornersInside++;
        }
        if (bbMax.getX() >= 0f) {
            numCornersInside++;
        }

		// The same rule applied to x, with a kept range from 0 to 1.
		if (numCornersInside == 0 || numCornersOutside == 0)
		{
			return;
		}

		numCornersInside = numCornersOutside = 0;

        if (bbMin.getY() <= 1f) {
            numCornersOutside++;
        }
        if (p1.getY() <= 1f) {
            numCornersOutside++;
        }
        if (p2.getY() <= 1f) {
            numCornersOutside++;
        }
        if (p3.getY() <= 1f) {
            numCornersOutside++;
        }
        if (p4.getY() <= 1f) {
            numCornersOutside++;
        }
        if (p5.getY() <= 1f) {
            numCornersOutside++;
        }
        if (p6.getY() <= 1f) {
            numCornersOutside++;
        }
        if (bbMax.getY() <= 1f) {
            numCornersOutside++;
        }

        if (bbMin.getY() >= 0f) {
            numCornersInside++;
        }
        if (p1.getY() >= 0f) {
            numCornersInside++;
        }
        if (p2.getY() >= 0f) {
            numCornersInside++;
        }
        if (p3.getY() >= 0f) {
            numCornersInside++;
        }
        if (p4.getY() >= 0f) {
            numCornersInside++;
        }
        if (p5.getY() >= 0f) {
            numCornersInside++;
        }
        if (p6.getY() >= 0f) {
            numCornersInside++;
        }
        if (bbMax.getY() >= 0f) {
            numCornersInside++;
        }

		// The same rule applied to y, with a kept range from 0 to 1. A node reaches the
		// subdivision below only if it overlaps all three ranges.
		if (numCornersInside == 0 || numCornersOutside == 0)
		{
			return;
		}

		if (leaf == false)
		{
			computeSubdivisionPoints(bbMin, p1, p2, p3, p4, p5, p6, bbMax);

			children[0].traverseProjected(quad, collectedObjects, subdivisionPoints[0], subdivisionPoints[1],
					subdivisionPoints[3], subdivisionPoints[4], subdivisionPoints[9], subdivisionPoints[10],
					subdivisionPoints[12], subdivisionPoints[13]);
			children[1].traverseProjected(quad, collectedObjects, subdivisionPoints[1], subdivisionPoints[2],
					subdivisionPoints[4], subdivisionPoints[5], subdivisionPoints[10], subdivisionPoints[11],
					subdivisionPoints[13], subdivisionPoints[14]);
			children[2].traverseProjected(quad, collectedObjects, subdivisionPoints[3], subdivisionPoints[4],
					subdivisionPoints[6], subdivisionPoints[7], subdivisionPoints[12], subdivisionPoints[13],
					subdivisionPoints[15], subdivisionPoints[16]);
			children[3].traverseProjected(quad, collectedObjects, subdivisionPoints[4], subdivisionPoints[5],
					subdivisionPoints[7], subdivisionPoints[8], subdivisionPoints[13], subdivisionPoints[14],
					subdivisionPoints[16], subdivisionPoints[17]);

			children[4].traverseProjected(quad, collectedObjects, subdivisionPoints[9], subdivisionPoints[10],
					subdivisionPoints[12], subdivisionPoints[13], subdivisionPoints[18], subdivisionPoints[19],
					subdivisionPoints[21], subdivisionPoints[22]);
			children[5].traverseProjected(quad, collectedObjects, subdivisionPoints[10], subdivisionPoints[11],
					subdivisionPoints[13], subdivisionPoints[14], subdivisionPoints[19], subdivisionPoints[20],
					subdivisionPoints[22], subdivisionPoints[23]);
			children[6].traverseProjected(quad, collectedObjects, subdivisionPoints[12], subdivisionPoints[13],
					subdivisionPoints[15], subdivisionPoints[16], subdivisionPoints[21], subdivisionPoints[22],
					subdivisionPoints[24], subdivisionPoints[25]);
			children[7].traverseProjected(quad, collectedObjects, subdivisionPoints[13], subdivisionPoints[14],
					subdivisionPoints[16], subdivisionPoints[17], subdivisionPoints[22], subdivisionPoints[23],
					subdivisionPoints[25], subdivisionPoints[26]);
		}
		else
		{
			// Every object of a leaf that passes the range tests is collected. Any finer test on
			// each object is left to the caller.
			collectedObjects.add(objects);
		}
	}
}
