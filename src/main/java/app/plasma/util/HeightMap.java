package app.plasma.util;

import app.model.LampNode;
import app.model.ObjectModel;
import app.plasma.world.HeliRenderLoop;

import java.util.List;
import java.util.Vector;

/**
 * The heights of the loaded airport: the ground level, the viewer's eye, the range of the terrain, how far the
 * camera may move, the ground grid and the boxes of the placed utility objects.
 */
public final class HeightMap {

	private static HeliRenderLoop renderLoop = null;
	private static TriangleGrid grid = null;
	/**
	 * Point2 boxes. reset and clear give a new Vector rather than emptying this one, so a list
	 * already got from getBoxes keeps the old boxes.
	 */
	private static Vector boxes = new Vector();
	private static float baseHeight = 0.0f;
	/**
	 * The defaults here must match those set in reset.
	 */
	private static float eyeHeight = 1.7f;
	private static float minHeight = 0.0f;
	private static float maxHeight = 1.7f;
	private static float maxDistance = 0.0f;
	private static float maxGroundDistance = 0.0f;
	/**
	 * reset leaves the offset alone, so it carries over to the next airport.
	 */
	private static float offset = 0.001f;

	private HeightMap() {
	}

	/**
	 * Registers the render loop whose airport the heights belong to.
	 *
	 * @param loop
	 *            the render loop
	 */
	public static void register(final HeliRenderLoop loop) {
		HeightMap.renderLoop = loop;
	}

	/**
	 * Sets the heights and distances of a new airport.
	 *
	 * @param base
	 *            the ground level
	 * @param eye
	 *            the height of the viewer's eye
	 * @param min
	 *            the lowest point of the terrain
	 * @param max
	 *            the highest point of the terrain, also the eye of the sky box projection
	 * @param distance
	 *            how far from the centre a camera may fly
	 * @param groundDistance
	 *            how far from the centre a camera may walk on the ground
	 */
	public static void configure(final float base, final float eye, final float min, final float max, final float distance, final float groundDistance) {
		HeightMap.baseHeight = base;
		HeightMap.eyeHeight = eye;
		HeightMap.minHeight = min;
		HeightMap.maxHeight = max;
		HeightMap.maxDistance = distance;
		HeightMap.maxGroundDistance = groundDistance;
	}

	/**
	 * Builds the ground grid from the collision triangles, planes and props of the airport.
	 */
	public static void build(final List triangles, final Vector planes, final Vector primitives) {
		// Built in a local and only then published, so heightAt never sees a grid that is half
		// built.
		final TriangleGrid triangleGrid = new TriangleGrid();
		triangleGrid.build(triangles, planes, primitives);
		HeightMap.grid = triangleGrid;
	}

	/**
	 * Forgets the previous airport before a new one is loaded.
	 */
	public static void reset() {
		HeightMap.grid = null;
		HeightMap.boxes = new Vector();
		HeightMap.baseHeight = 0.0f;
		HeightMap.eyeHeight = 1.7f;
		HeightMap.minHeight = 0.0f;
		HeightMap.maxHeight = 1.7f;
		HeightMap.maxDistance = 0.0f;
		HeightMap.maxGroundDistance = 0.0f;
	}

	/**
	 * Forgets the boxes of the utility objects of the flight.
	 */
	public static void clear() {
		// Only the boxes go; the grid and the heights stay.
		HeightMap.boxes = new Vector();
	}

	/**
	 * Adds the box of a utility object placed at a position.
	 *
	 * @param object
	 *            the utility object
	 * @param position
	 *            its position (x, y, z)
	 */
	public static void addBox(final ObjectModel object, final float[] position) {
		final float radius = object.getCollider().getRadius();
		// Arguments are minX, maxX, top, minZ, maxZ; the top is y plus the radius. E.g. radius 2
		// at (10, 0, 5) gives x 8..12, top 2, z 3..7.
		HeightMap.boxes.add(new Point2(position[0] - radius, position[0] + radius, position[1] + radius, position[2] - radius, position[2] + radius));
	}

	/**
	 * Gets the boxes of the placed utility objects.
	 *
	 * @return a Vector of Point2
	 */
	public static Vector getBoxes() {
		return HeightMap.boxes;
	}

	/**
	 * Gets the height of the ground at a point: the highest ground in the grid cell of the point, the ground level
	 * without a grid.
	 */
	public static float heightAt(final float x, final float z) {
		// The field is read once, so a reset between the null check and the call cannot leave it
		// null.
		final TriangleGrid triangleGrid = HeightMap.grid;
		if (triangleGrid == null) {
			return HeightMap.baseHeight;
		}
		return triangleGrid.heightAt(x, z);
	}

	/**
	 * Gets the collision triangles in the grid cell of a point.
	 *
	 * @return a Vector of CollisionTriangle, or null outside the grid
	 */
	public static Vector getTrianglesAt(final float x, final float z) {
		// The field is read once, as in heightAt.
		final TriangleGrid triangleGrid = HeightMap.grid;
		if (triangleGrid == null) {
			return null;
		}
		return triangleGrid.trianglesAt(x, z);
	}

	public static float getBaseHeight() {
		return HeightMap.baseHeight;
	}

	public static float getEyeHeight() {
		return HeightMap.eyeHeight;
	}

	public static float getMinHeight() {
		return HeightMap.minHeight;
	}

	public static float getMaxHeight() {
		return HeightMap.maxHeight;
	}

	public static float getMaxDistance() {
		return HeightMap.maxDistance;
	}

	public static float getMaxDistanceSquared() {
		// For comparing against squared distances without a square root.
		return HeightMap.maxDistance * HeightMap.maxDistance;
	}

	public static float getMaxGroundDistance() {
		return HeightMap.maxGroundDistance;
	}

	public static float getMaxGroundDistanceSquared() {
		return HeightMap.maxGroundDistance * HeightMap.maxGroundDistance;
	}

	/**
	 * Returns true when the airport is a 3D scene, in which cameras may follow the helicopter (a sky box airport is a
	 * photo seen from a fixed point).
	 */
	public static boolean isAvailable() {
		final LampNode airport;
		// False when no render loop is registered or it has no airport.
		return HeightMap.renderLoop != null && (airport = HeightMap.renderLoop.getAirport()) != null && "Scene3D".equals(airport.getSubtype());
	}

	/**
	 * Returns true when the airport has a ground grid the viewer can walk on.
	 */
	public static boolean hasGrid() {
		return HeightMap.grid != null;
	}

	/**
	 * Sets the height of the shadows over the ground.
	 */
	public static void setOffset(final float offset) {
		HeightMap.offset = offset;
	}

	public static float getOffset() {
		return HeightMap.offset;
	}
}
