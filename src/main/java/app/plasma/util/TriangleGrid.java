/*
 * Splits the horizontal x-z plane into four quadrants around the origin, each divided into cells
 * that widen with distance from the axes. For each cell it records a surface height and the
 * collision triangles that may touch it. build fills everything in one pass: it grows the extents
 * from non-passable triangles, sizes each quadrant, samples upward planes and stored triangles at
 * cell corners, and takes each cell's height as the highest of its four corners. heightAt and
 * trianglesAt then map a point to its quadrant and cell with the same square-root formula used
 * while building. Until build has run every cell count is zero, so heightAt returns 0 and
 * trianglesAt returns null.
 */
package app.plasma.util;

import app.physics.rope.Plane2;
import app.physics.rope.CollisionTriangle;
import app.physics.rope.Primitive;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.openmali.FastMath;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;

/**
 * Along each half-axis, cell n covers distances from the axis between 4 + n(n+1)*0.6 and 4 +
 * (n+1)(n+2)*0.6, except that cell 0 starts at the axis itself. So cell 0 spans 0 to 5.2, cell 1
 * spans 5.2 to 7.6 and cell 2 spans 7.6 to 11.2, and from cell 1 on each cell is 1.2 wider than
 * the one before. For a distance d above 4 the index is floor((sqrt(1 + 4(d - 4)/0.6) - 1)/2), the
 * inverse of the boundary formula; any d up to 4 gives cell 0.
 */
public final class TriangleGrid {

    /** Heights for each segment of each quadrant. */
    private float[][] heightsPP;
    /**
     * The suffix letters give the quadrant as the signs of x then z, as heightAt chooses them: P
     * for zero or more, N for negative, so heightsNP holds cells with x below 0 and z at or above
     * 0. Each array is indexed [x cell][z cell] and is filled by fillCellHeights during build.
     */
    private float[][] heightsNP;
    private float[][] heightsPN;
    private float[][] heightsNN;

    /** Vertex heights for each quadrant. */
    private float[][] vertexHeightsPP;
    /**
     * Corner samples with one more entry than there are cells along each axis; entry [i][j] is the
     * corner at the near-to-origin edges of cell i and cell j, shared by neighbouring cells. They
     * are set back to null at the end of build.
     */
    private float[][] vertexHeightsNP;
    private float[][] vertexHeightsPN;
    private float[][] vertexHeightsNN;

    /** Maximum cell height over all quadrants. */
    private float maxHeight;

    /** Occupancy arrays for triangles. */
    private Vector[][] cellsPP;
    /**
     * Each entry is a Vector of CollisionTriangle objects that passed one of insertTriangle's
     * tests for that cell; a triangle whose bounding square spans several cells or quadrants is
     * added to each of them.
     */
    private Vector[][] cellsNP;
    private Vector[][] cellsPN;
    private Vector[][] cellsNN;

    /** Planar coordinate extrema. */
    private float minX;
    /**
     * Extents of non-passable triangle vertices in x and z. build starts them at -4 and 4, so
     * every quadrant gets at least one cell even when no triangles are given.
     */
    private float maxX;
    private float minZ;
    private float maxZ;

    /** Cell counts per quadrant axis. */
    private int cellCountPosX;
    /**
     * Cells along each half-axis, at least 1 after build; the positive-x count sizes the x
     * dimension of both the PP and PN arrays, and likewise for the others.
     */
    private int cellCountPosZ;
    private int cellCountNegX;
    private int cellCountNegZ;

    /** Scratch point. */
    private Tuple3f scratchPoint;

    /**
     * Constructor.
     */
    public TriangleGrid() {

        // Allocate scratch storage.
        this.scratchPoint = new Tuple3f();
    }

    /**
     * Returns the stored height of the cell holding (x, z), which is that cell's highest corner
     * sample, or maxHeight when the point lies beyond the built grid. Example x = 6, z = -1: x is
     * at least 0 and z is negative, so the PN branch runs; (6 - 4)/0.6 = 3.33, sqrt(1 + 13.33) =
     * 3.79, and (3.79 - 1)/2 = 1.39 gives x cell 1, while z above -4 gives z cell 0, so
     * heightsPN[1][0] is returned if the counts allow it.
     */
    public final float heightAt(final float x, final float z) {

        // Zero counts as positive on both axes, so points lying on an axis use the P cells.
        if ((x >= 0.0f) && (z >= 0.0f)) {

            // Get the appropriate cell indices.
            int sX = 0;
            // Cell 0 reaches from the axis to 5.2, so any distance up to 4 is cell 0 without using
            // the formula.
            if (x > 4.0f) {
                sX = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(x - 4.0f) / 0.6f)));
            }
            int sY = 0;
            if (z > 4.0f) {
                sY = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(z - 4.0f) / 0.6f)));
            }
            // An index at or past the count means the point lies outside the extents seen in
            // build. Returning the overall maximum means such a point is never reported lower than
            // any cell.
            if ((sX < this.cellCountPosX) && (sY < this.cellCountPosZ)) {
                return this.heightsPP[sX][sY];
            } else {
                return this.maxHeight;
            }

        } else if ((x >= 0.0f) && (z < 0.0f)) {

            // Get the appropriate cell indices.
            int sX = 0;
            if (x > 4.0f) {
                sX = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(x - 4.0f) / 0.6f)));
            }
            int sY = 0;
            // On the negative side the same formula runs on the distance |z + 4| past -4, so z =
            // -5 maps to cell 0 and z = -6 maps to cell 1.
            if (z < -4.0f) {
                sY = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(z + 4.0f) / 0.6f)));
            }
            if ((sX < this.cellCountPosX) && (sY < this.cellCountNegZ)) {
                return this.heightsPN[sX][sY];
            } else {
                return this.maxHeight;
            }

        } else if ((x < 0.0f) && (z >= 0.0f)) {

            // Get the appropriate cell indices.
            int sX = 0;
            if (x < -4.0f) {
                sX = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(x + 4.0f) / 0.6f)));
            }
            int sY = 0;
            if (z > 4.0f) {
                sY = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(z - 4.0f) / 0.6f)));
            }

            if ((sX < this.cellCountNegX) && (sY < this.cellCountPosZ)) {
                return this.heightsNP[sX][sY];
            } else {
                return this.maxHeight;
            }

        } else {

            // Get the appropriate cell indices.
            int sX = 0;
            if (x < -4.0f) {
                sX = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(x + 4.0f) / 0.6f)));
            }
            int sY = 0;
            if (z < -4.0f) {
                sY = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(z + 4.0f) / 0.6f)));
            }

            if ((sX < this.cellCountNegX) && (sY < this.cellCountNegZ)) {
                return this.heightsNN[sX][sY];
            } else {
                return this.maxHeight;
            }
        }
    }

    /**
     * Returns a vector of all triangles in the specified point's cell.
     *
     * @param x  the x-coordinate
     * @param z  the z-coordinate
     * @return a vector of triangles
     */
    public final Vector trianglesAt(final float x, final float z) {

        // Uses the same quadrant and cell choice as heightAt, but returns the stored Vector itself
        // rather than a copy, so changes made by the caller alter the grid.
        if ((x >= 0.0f) && (z >= 0.0f)) {

            // Get the appropriate cell indices.
            int sX = 0;
            if (x > 4.0f) {
                sX = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(x - 4.0f) / 0.6f)));
            }
            int sY = 0;
            if (z > 4.0f) {
                sY = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(z - 4.0f) / 0.6f)));
            }
            // Unlike heightAt there is no fallback, so callers get null for any point beyond the
            // extents.
            if ((sX < this.cellCountPosX) && (sY < this.cellCountPosZ)) {
                return this.cellsPP[sX][sY];
            } else {
                return null;
            }

        } else if ((x >= 0.0f) && (z < 0.0f)) {

            // Get the appropriate cell indices.
            int sX = 0;
            if (x > 4.0f) {
                sX = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(x - 4.0f) / 0.6f)));
            }
            int sY = 0;
            if (z < -4.0f) {
                sY = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(z + 4.0f) / 0.6f)));
            }
            if ((sX < this.cellCountPosX) && (sY < this.cellCountNegZ)) {
                return this.cellsPN[sX][sY];
            } else {
                return null;
            }

        } else if ((x < 0.0f) && (z >= 0.0f)) {

            // Get the appropriate cell indices.
            int sX = 0;
            if (x < -4.0f) {
                sX = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(x + 4.0f) / 0.6f)));
            }
            int sY = 0;
            if (z > 4.0f) {
                sY = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(z - 4.0f) / 0.6f)));
            }

            if ((sX < this.cellCountNegX) && (sY < this.cellCountPosZ)) {
                return this.cellsNP[sX][sY];
            } else {
                return null;
            }

        } else {

            // Get the appropriate cell indices.
            int sX = 0;
            if (x < -4.0f) {
                sX = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(x + 4.0f) / 0.6f)));
            }
            int sY = 0;
            if (z < -4.0f) {
                sY = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(z + 4.0f) / 0.6f)));
            }

            if ((sX < this.cellCountNegX) && (sY < this.cellCountNegZ)) {
                return this.cellsNN[sX][sY];
            } else {
                return null;
            }
        }
    }

    /**
     * Inserts a triangle into the grid.
     *
     * @param triangle  the triangle
     */
    private void insertTriangle(final CollisionTriangle triangle) {

        // Skip passable triangles.
        if (!triangle.isPassable()) {

            // Writes into the scratchPoint field, which every insertion shares. The square centred
            // on the centroid with side twice the bounding radius picks the quadrants and index
            // ranges to scan; the tests in the loops decide membership for each cell.
            triangle.getCentroid(this.scratchPoint);

            final float radius = triangle.getBoundingRadius();

            // Example: a centroid at x = 6 with radius 1 gives trLeft 5 and trRight 7; trFront and
            // trBack come from z in the same way.
            final float trLeft = this.scratchPoint.getX() - radius;
            final float trRight = trLeft + 2 * radius;
            final float trFront = this.scratchPoint.getZ() - radius;
            final float trBack = trFront + 2 * radius;

            // A square reaching past x = 0 on the positive side is handled here, and the trLeft <
            // 0 block below handles the negative side. A square that straddles the axis runs both
            // blocks and lands in both x halves.
            if (trRight > 0) {

                // Get the left and right cell extremities.
                int sX = 0;
                // A left edge within 4 starts at cell 0; in the example, trLeft 5 gives 1.67, then
                // sqrt 2.77, then 0.88, which is also cell 0.
                if (trLeft > 4.0f) {
                    sX = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(trLeft - 4.0f) / 0.6f)));
                }
                // fX is exclusive, one past the cell of the right edge. In the example, trRight 7
                // gives 3/0.6 = 5, sqrt(21) = 4.58 and then 1.79, which is cell 1, so fX = 2 and
                // cells 0 and 1 are scanned.
                int fX = 1 + (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(trRight - 4.0f) / 0.6f)));
                // Clamping keeps the loops inside the arrays, so parts of the square beyond the
                // outermost cell are not stored anywhere.
                if (fX > this.cellCountPosX) {
                    fX = this.cellCountPosX;
                }

                // The z axis is split the same way: the positive part is handled here and the
                // negative part below, so a square crossing z = 0 is tested against both PP and PN
                // cells.
                if (trBack > 0) {

                    // Get the front and back cell extremities.
                    int sY = 0;
                    if (trFront > 4.0f) {
                        sY = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(trFront - 4.0f) / 0.6f)));
                    }
                    int fY = 1 + (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(trBack - 4.0f) / 0.6f)));
                    if (fY > this.cellCountPosZ) {
                        fY = this.cellCountPosZ;
                    }

                    // Add the triangle to the tiles.
                    for (int i = sX; i < fX; i++) {
                        float lX = 0;
                        if (i > 0) {
                            // Cell i spans x from lX to rX; because cell 0 starts at the axis it
                            // also covers the central 0 to 4 band. For i = 1 the span is 5.2 to
                            // 7.6.
                            lX = 4.0f + i * (i + 1) * 0.6f;
                        }
                        final float rX = 4.0f + (i + 2) * (i + 1) * 0.6f;

                        for (int j = sY; j < fY; j++) {
                            float fZ = 0;
                            if (j > 0) {
                                fZ = 4.0f + j * (j + 1) * 0.6f;
                            }
                            final float bZ = 4.0f + (j + 2) * (j + 1) * 0.6f;

                            // The three tests run in turn and stop at the first that passes, so
                            // one call adds a triangle to a given cell at most once. The tests
                            // are: a vertex inside the cell rectangle, crossesArea for the
                            // rectangle, or maxHeightIn returning anything above -Float.MAX_VALUE.
                            if (triangle.hasVertexIn(lX, rX, fZ, bZ)) {
                                this.cellsPP[i][j].add(triangle);
                            } else if (triangle.crossesArea(lX, rX, fZ, bZ)) {
                                this.cellsPP[i][j].add(triangle);
                            } else if (triangle.maxHeightIn(lX, rX, fZ, bZ) > -Float.MAX_VALUE) {
                                this.cellsPP[i][j].add(triangle);
                            }
                        }
                    }
                }

                if (trFront < 0) {

                    // Get the front and back cell extremities.
                    int sY = 0;
                    // On the negative z side trBack (the larger z) is the edge nearer the axis and
                    // trFront is the farther one. So sY comes from trBack and fY from trFront,
                    // both measured as distance past -4.
                    if (trBack < -4.0f) {
                        sY = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(trBack + 4.0f) / 0.6f)));
                    }
                    int fY = 1 + (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(trFront + 4.0f) / 0.6f)));
                    if (fY > this.cellCountNegZ) {
                        fY = this.cellCountNegZ;
                    }

                    // Add the triangle to the tiles.
                    for (int i = sX; i < fX; i++) {
                        float lX = 0;
                        if (i > 0) {
                            lX = 4.0f + i * (i + 1) * 0.6f;
                        }
                        final float rX = 4.0f + (i + 2) * (i + 1) * 0.6f;

                        for (int j = sY; j < fY; j++) {
                            float fZ = 0;
                            if (j > 0) {
                                // Here fZ is the edge nearer z = 0 and bZ the farther one, so bZ
                                // is the smaller value. They are passed as (bZ, fZ), which keeps
                                // the lower bound before the upper bound as in the positive case;
                                // for j = 1, fZ = -5.2 and bZ = -7.6.
                                fZ = -4.0f - j * (j + 1) * 0.6f;
                            }
                            final float bZ = -4.0f - (j + 2) * (j + 1) * 0.6f;

                            if (triangle.hasVertexIn(lX, rX, bZ, fZ)) {
                                this.cellsPN[i][j].add(triangle);
                            } else if (triangle.crossesArea(lX, rX, bZ, fZ)) {
                                this.cellsPN[i][j].add(triangle);
                            } else if (triangle.maxHeightIn(lX, rX, bZ, fZ) > -Float.MAX_VALUE) {
                                this.cellsPN[i][j].add(triangle);
                            }
                        }
                    }
                }

            }

            if (trLeft < 0) {

                // Get the left and right cell extremities.
                int sX = 0;
                // Mirrored in x: trRight is the edge nearer the axis and trLeft the farther one.
                if (trRight < -4.0f) {
                    sX = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(trRight + 4.0f) / 0.6f)));
                }
                int fX = 1 + (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(trLeft + 4.0f) / 0.6f)));
                if (fX > this.cellCountNegX) {
                    fX = this.cellCountNegX;
                }

                if (trBack > 0) {

                    // Get the front and back cell extremities.
                    int sY = 0;
                    if (trFront > 4.0f) {
                        sY = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(trFront - 4.0f) / 0.6f)));
                    }
                    int fY = 1 + (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(trBack - 4.0f) / 0.6f)));
                    if (fY > this.cellCountPosZ) {
                        fY = this.cellCountPosZ;
                    }

                    // Add the triangle to the tiles.
                    for (int i = sX; i < fX; i++) {
                        float rX = 0;
                        if (i > 0) {
                            // In the negative x half rX is the near edge and lX the far one, so lX
                            // < rX still holds and the argument order matches the positive case;
                            // for i = 1, rX = -5.2 and lX = -7.6.
                            rX = -4.0f - i * (i + 1) * 0.6f;
                        }
                        final float lX = -4.0f - (i + 2) * (i + 1) * 0.6f;

                        for (int j = sY; j < fY; j++) {
                            float fZ = 0;
                            if (j > 0) {
                                fZ = 4.0f + j * (j + 1) * 0.6f;
                            }
                            final float bZ = 4.0f + (j + 2) * (j + 1) * 0.6f;

                            if (triangle.hasVertexIn(lX, rX, fZ, bZ)) {
                                this.cellsNP[i][j].add(triangle);
                            } else if (triangle.crossesArea(lX, rX, fZ, bZ)) {
                                this.cellsNP[i][j].add(triangle);
                            } else if (triangle.maxHeightIn(lX, rX, fZ, bZ) > -Float.MAX_VALUE) {
                                this.cellsNP[i][j].add(triangle);
                            }
                        }
                    }
                }

                if (trFront < 0) {

                    // Get the front and back cell extremities.
                    int sY = 0;
                    if (trBack < -4.0f) {
                        sY = (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(trBack + 4.0f) / 0.6f)));
                    }
                    int fY = 1 + (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(trFront + 4.0f) / 0.6f)));
                    if (fY > this.cellCountNegZ) {
                        fY = this.cellCountNegZ;
                    }

                    // Add the triangle to the tiles.
                    for (int i = sX; i < fX; i++) {
                        float rX = 0;
                        if (i > 0) {
                            rX = -4.0f - i * (i + 1) * 0.6f;
                        }
                        final float lX = -4.0f - (i + 2) * (i + 1) * 0.6f;

                        for (int j = sY; j < fY; j++) {
                            float fZ = 0;
                            if (j > 0) {
                                fZ = -4.0f - j * (j + 1) * 0.6f;
                            }
                            final float bZ = -4.0f - (j + 2) * (j + 1) * 0.6f;

                            if (triangle.hasVertexIn(lX, rX, bZ, fZ)) {
                                this.cellsNN[i][j].add(triangle);
                            } else if (triangle.crossesArea(lX, rX, bZ, fZ)) {
                                this.cellsNN[i][j].add(triangle);
                            } else if (triangle.maxHeightIn(lX, rX, bZ, fZ) > -Float.MAX_VALUE) {
                                this.cellsNN[i][j].add(triangle);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the whole grid from loose triangles, planes and the child triangles of primitives,
     * dropping any earlier contents first. The order of steps matters: extents come before cell
     * counts, counts before allocation, and plane and triangle sampling before cell heights are
     * taken from the corners. maxHeight is read only from the finished cell heights. The lists are
     * read with raw casts, so holding any other element type ends in a ClassCastException.
     */
    public final void build(List triangles,
                            final Vector planes,
                            final Vector primitives) {

        /*
         * Blank occupancy grids.
         */
        this.heightsPP = null;
        this.heightsPN = null;
        this.heightsNP = null;
        this.heightsNN = null;
        this.cellsPP = null;
        this.cellsPN = null;
        this.cellsNP = null;
        this.cellsNN = null;
        // The old arrays lose their references before new arrays of possibly different sizes are
        // allocated; System.gc only asks the JVM to collect them.
        System.gc();

        /*
         * Calculate coordinate extents.
         */
        this.minX = -4.0f;
        this.maxX =  4.0f;
        this.minZ = -4.0f;
        this.maxZ =  4.0f;
        for (int i = 0; i < triangles.size(); i++) {
            // Passable triangles do not widen the extents, which matches insertTriangle never
            // storing them.
            if (!((CollisionTriangle) triangles.get(i)).isPassable()) {
                this.expandBounds(((CollisionTriangle) triangles.get(i)).getVertexA().getX(), ((CollisionTriangle) triangles.get(i)).getVertexA().getZ());
                this.expandBounds(((CollisionTriangle) triangles.get(i)).getVertexB().getX(), ((CollisionTriangle) triangles.get(i)).getVertexB().getZ());
                this.expandBounds(((CollisionTriangle) triangles.get(i)).getVertexC().getX(), ((CollisionTriangle) triangles.get(i)).getVertexC().getZ());
            }
        }
        for (int i = 0; i < primitives.size(); i++) {
            // The child triangles of each primitive widen the extents in the same way as loose
            // triangles.
            final List children = ((Primitive) primitives.get(i)).getChildren();
            for (int j = 0; j < children.size(); j++) {
                if (!((CollisionTriangle) children.get(j)).isPassable()) {
                    this.expandBounds(((CollisionTriangle) children.get(j)).getVertexA().getX(), ((CollisionTriangle) children.get(j)).getVertexA().getZ());
                    this.expandBounds(((CollisionTriangle) children.get(j)).getVertexB().getX(), ((CollisionTriangle) children.get(j)).getVertexB().getZ());
                    this.expandBounds(((CollisionTriangle) children.get(j)).getVertexC().getX(), ((CollisionTriangle) children.get(j)).getVertexC().getZ());
                }
            }
        }

        /*
         * Calculate the cell counts for each quadrant.
         */
        this.cellCountPosX = 1 + (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(this.maxX - 4.0f) / 0.6f)));
        this.cellCountPosZ = 1 + (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(this.maxZ - 4.0f) / 0.6f)));
        // minX + 4 is zero or negative, so the absolute value gives the distance past -4.
        this.cellCountNegX = 1 + (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(this.minX + 4.0f) / 0.6f)));
        this.cellCountNegZ = 1 + (int) FastMath.floor(0.5f * (-1.0f + FastMath.sqrt(1.0f + 4.0f * Math.abs(this.minZ + 4.0f) / 0.6f)));

        /*
         * Allocate memory for the height grids.
         * The vertex grids have one extra row and column for the cell corners,
         * and start at the lowest float value.
         */
        this.vertexHeightsPP = new float[this.cellCountPosX+1][this.cellCountPosZ+1];
        this.vertexHeightsPN = new float[this.cellCountPosX+1][this.cellCountNegZ+1];
        this.vertexHeightsNP = new float[this.cellCountNegX+1][this.cellCountPosZ+1];
        this.vertexHeightsNN = new float[this.cellCountNegX+1][this.cellCountNegZ+1];

        this.heightsPP = new float[this.cellCountPosX][this.cellCountPosZ];
        this.heightsPN = new float[this.cellCountPosX][this.cellCountNegZ];
        this.heightsNP = new float[this.cellCountNegX][this.cellCountPosZ];
        this.heightsNN = new float[this.cellCountNegX][this.cellCountNegZ];

        // -Float.MAX_VALUE marks a corner that no surface has reached yet. Every later pass only
        // raises values, so the largest sample wins whatever the order of the passes.
        for (int i = 0; i <= this.cellCountPosX; i++) {
            for (int j = 0; j <= this.cellCountPosZ; j++) {
                this.vertexHeightsPP[i][j] = -Float.MAX_VALUE;
            }
        }

        for (int i = 0; i <= this.cellCountPosX; i++) {
            for (int j = 0; j <= this.cellCountNegZ; j++) {
                this.vertexHeightsPN[i][j] = -Float.MAX_VALUE;
            }
        }

        for (int i = 0; i <= this.cellCountNegX; i++) {
            for (int j = 0; j <= this.cellCountPosZ; j++) {
                this.vertexHeightsNP[i][j] = -Float.MAX_VALUE;
            }
        }

        for (int i = 0; i <= this.cellCountNegX; i++) {
            for (int j = 0; j <= this.cellCountNegZ; j++) {
                this.vertexHeightsNN[i][j] = -Float.MAX_VALUE;
            }
        }


        /*
         * Pass for upward-facing planes.
         */
        Plane2 plane;

        // Only planes whose normal has positive y are sampled. Each one is evaluated at every
        // corner of all four quadrants, because a plane is not bounded like a triangle.
        for (int i = 0; i < planes.size(); i++) {

            plane = (Plane2) planes.get(i);
            if (plane.getNormal().getY() > 0) {

                for (int j = 0; j <= this.cellCountPosX; j++) {
    
                    // Corner j lies at the axis for j = 0 and at 4 + j(j+1)*0.6 otherwise, so j =
                    // 1 gives 5.2 and j = 2 gives 7.6.
                    float x = 0;
                    if (j > 0) {
                        x = 4.0f + j * (j + 1) * 0.6f;
                    }
    
                    for (int k = 0; k <= this.cellCountPosZ; k++) {
    
                        float z = 0;
                        if (k > 0) {
                            z = 4.0f + k * (k + 1) * 0.6f;
                        }
    
                        // For a normal of (0, 1, 0) and an offset of 2, this is 2 at every corner.
                        final float y = surfaceHeight(plane, x, z);
                        if (y > this.vertexHeightsPP[j][k]) {
                            this.vertexHeightsPP[j][k] = y;
                        }
                    }

                    for (int k = 0; k <= this.cellCountNegZ; k++) {
    
                        float z = 0;
                        if (k > 0) {
                            // Negative-z corners mirror that distance, so k = 1 gives -5.2.
                            z = -4.0f - k * (k + 1) * 0.6f;
                        }
    
                        final float y = surfaceHeight(plane, x, z);
                        if (y > this.vertexHeightsPN[j][k]) {
                            this.vertexHeightsPN[j][k] = y;
                        }
                    }
                }

                for (int j = 0; j <= this.cellCountNegX; j++) {
    
                    float x = 0;
                    if (j > 0) {
                        x = -4.0f - j * (j + 1) * 0.6f;
                    }
    
                    for (int k = 0; k <= this.cellCountPosZ; k++) {
    
                        float z = 0;
                        if (k > 0) {
                            z = 4.0f + k * (k + 1) * 0.6f;
                        }
    
                        final float y = surfaceHeight(plane, x, z);
                        if (y > this.vertexHeightsNP[j][k]) {
                            this.vertexHeightsNP[j][k] = y;
                        }
                    }

                    for (int k = 0; k <= this.cellCountNegZ; k++) {
    
                        float z = 0;
                        if (k > 0) {
                            z = -4.0f - k * (k + 1) * 0.6f;
                        }
    
                        final float y = surfaceHeight(plane, x, z);
                        if (y > this.vertexHeightsNN[j][k]) {
                            this.vertexHeightsNN[j][k] = y;
                        }
                    }
                }
            }
        }

        /*
         * Allocate memory for triangle occupancy grids.
         */
        this.cellsPP = new Vector[this.cellCountPosX][this.cellCountPosZ];
        this.cellsPN = new Vector[this.cellCountPosX][this.cellCountNegZ];
        this.cellsNP = new Vector[this.cellCountNegX][this.cellCountPosZ];
        this.cellsNN = new Vector[this.cellCountNegX][this.cellCountNegZ];

        for (int i = 0; i < this.cellCountPosX; i++) {

            // Allocate memory for the positive z vectors.
            for (int j = 0; j < this.cellCountPosZ; j++) {
                this.cellsPP[i][j] = new Vector();
            }

            // Allocate memory for the negative z vectors.
            for (int j = 0; j < this.cellCountNegZ; j++) {
                this.cellsPN[i][j] = new Vector();
            }
        }

        for (int i = 0; i < this.cellCountNegX; i++) {

            // Allocate memory for the positive z vectors.
            for (int j = 0; j < this.cellCountPosZ; j++) {
                this.cellsNP[i][j] = new Vector();
            }

            // Allocate memory for the negative z vectors.
            for (int j = 0; j < this.cellCountNegZ; j++) {
                this.cellsNN[i][j] = new Vector();
            }
        }

        /*
         * Add triangles to the grid, tile by tile.
         */

        // Pass for triangles.
        for (final CollisionTriangle t : (List<CollisionTriangle>) triangles) {
            // Passable triangles are skipped inside insertTriangle itself.
            this.insertTriangle(t);
        }

        // Pass for primitives.
        for (Primitive p : (List<Primitive>) primitives) {
            for (final CollisionTriangle t : (List<CollisionTriangle>) p.getChildren()) {
                this.insertTriangle(t);
            }
        }

        /*
         * Fill the vertex heights for each quadrant.
         */
        this.fillVertexHeights();

        /*
         * Fill the cell heights for each quadrant.
         */
        this.fillCellHeights();

        // Get the maximum height.
        this.maxHeight = this.heightsPP[0][0];
        for (int i = 0; i < this.cellCountPosX; i++) {
            for (int j = 0; j < this.cellCountPosZ; j++) {
                if (this.heightsPP[i][j] > this.maxHeight) {
                    this.maxHeight = this.heightsPP[i][j];
                }
            }
        }

        for (int i = 0; i < this.cellCountPosX; i++) {
            for (int j = 0; j < this.cellCountNegZ; j++) {
                if (this.heightsPN[i][j] > this.maxHeight) {
                    this.maxHeight = this.heightsPN[i][j];
                }
            }
        }

        for (int i = 0; i < this.cellCountNegX; i++) {
            for (int j = 0; j < this.cellCountPosZ; j++) {
                if (this.heightsNP[i][j] > this.maxHeight) {
                    this.maxHeight = this.heightsNP[i][j];
                }
            }
        }

        for (int i = 0; i < this.cellCountNegX; i++) {
            for (int j = 0; j < this.cellCountNegZ; j++) {
                if (this.heightsNN[i][j] > this.maxHeight) {
                    this.maxHeight = this.heightsNN[i][j];
                }
            }
        }

        /*
         * Dereference unneeded memory.
         */
        this.vertexHeightsPP = null;
        this.vertexHeightsPN = null;
        this.vertexHeightsNP = null;
        this.vertexHeightsNN = null;

        System.gc();
    }

    /**
     * Widens the extents to include one point. Extents never shrink within a build, and a point
     * inside the starting square from -4 to 4 changes nothing.
     */
    private void expandBounds(final float xPos, final float zPos) {

        if (xPos > this.maxX) {
            this.maxX = xPos;
        }
        if (xPos < this.minX) {
            this.minX = xPos;
        }

        if (zPos > this.maxZ) {
            this.maxZ = zPos;
        }
        if (zPos < this.minZ) {
            this.minZ = zPos;
        }
    }


    /**
     * For every cell, evaluates each non-passable triangle in the cell's list at the cell's four
     * corners and raises the matching corner samples. Neighbouring cells share corner entries, so
     * a triangle stored in one cell can still raise a neighbour's corner and, through it, the
     * neighbour's cell height. Only the values at the corners are taken; nothing between them is
     * sampled.
     */
    private void fillVertexHeights() {

        int i;
        int j;

        float l;
        float r;
        float f;
        float b;

        float y;

        CollisionTriangle t;

        for (i = 0; i < this.cellCountPosX; i++) {

            l = 0;
            if (i > 0) {
                l = 4.0f + i * (i + 1) * 0.6f;
            }
            r = 4.0f + (i + 2) * (i + 1) * 0.6f;

            for (j = 0; j < this.cellCountPosZ; j++) {

                f = 0;
                if (j > 0) {
                    f = 4.0f + j * (j + 1) * 0.6f;
                }
                b = 4.0f + (j + 2) * (j + 1) * 0.6f;

                for (final Iterator iter = this.cellsPP[i][j].iterator(); iter.hasNext(); ) {
                    t = (CollisionTriangle) iter.next();

                    // Apply the equation of a plane to find the height.
                    if (!t.isPassable()) {

                        // Corner (l, f) is entry [i][j], (l, b) is [i][j + 1], (r, f) is [i +
                        // 1][j] and (r, b) is [i + 1][j + 1].
                        y = t.heightAt(l, f);
                        if (y > this.vertexHeightsPP[i][j]) {
                            this.vertexHeightsPP[i][j] = y;
                        }

                        y = t.heightAt(l, b);
                        if (y > this.vertexHeightsPP[i][j + 1]) {
                            this.vertexHeightsPP[i][j + 1] = y;
                        }

                        y = t.heightAt(r, f);
                        if (y > this.vertexHeightsPP[i + 1][j]) {
                            this.vertexHeightsPP[i + 1][j] = y;
                        }

                        y = t.heightAt(r, b);
                        if (y > this.vertexHeightsPP[i + 1][j + 1]) {
                            this.vertexHeightsPP[i + 1][j + 1] = y;
                        }
                    }
                }
            }

            for (j = 0; j < this.cellCountNegZ; j++) {

                f = 0;
                if (j > 0) {
                    // In negative-z cells f is the edge nearer the axis, so f still maps to index
                    // j and b to j + 1.
                    f = -4.0f - j * (j + 1) * 0.6f;
                }
                b = -4.0f - (j + 2) * (j + 1) * 0.6f;

                for (final Iterator iter = this.cellsPN[i][j].iterator(); iter.hasNext(); ) {
                    t = (CollisionTriangle) iter.next();

                    // Apply the equation of a plane to find the height.
                    if (!t.isPassable()) {

                        y = t.heightAt(l, f);
                        if (y > this.vertexHeightsPN[i][j]) {
                            this.vertexHeightsPN[i][j] = y;
                        }

                        y = t.heightAt(l, b);
                        if (y > this.vertexHeightsPN[i][j + 1]) {
                            this.vertexHeightsPN[i][j + 1] = y;
                        }

                        y = t.heightAt(r, f);
                        if (y > this.vertexHeightsPN[i + 1][j]) {
                            this.vertexHeightsPN[i + 1][j] = y;
                        }

                        y = t.heightAt(r, b);
                        if (y > this.vertexHeightsPN[i + 1][j + 1]) {
                            this.vertexHeightsPN[i + 1][j + 1] = y;
                        }
                    }
                }
            }
        }

        for (i = 0; i < this.cellCountNegX; i++) {

            l = 0;
            if (i > 0) {
                // In negative-x cells l is the near edge and r the far one, which keeps index i at
                // the near edge as in the plane pass.
                l = -4.0f - i * (i + 1) * 0.6f;
            }
            r = -4.0f - (i + 2) * (i + 1) * 0.6f;

            for (j = 0; j < this.cellCountPosZ; j++) {

                f = 0;
                if (j > 0) {
                    f = 4.0f + j * (j + 1) * 0.6f;
                }
                b = 4.0f + (j + 2) * (j + 1) * 0.6f;

                for (final Iterator iter = this.cellsNP[i][j].iterator(); iter.hasNext(); ) {
                    t = (CollisionTriangle) iter.next();

                    // Apply the equation of a plane to find the height.
                    if (!t.isPassable()) {

                        y = t.heightAt(l, f);
                        if (y > this.vertexHeightsNP[i][j]) {
                            this.vertexHeightsNP[i][j] = y;
                        }

                        y = t.heightAt(l, b);
                        if (y > this.vertexHeightsNP[i][j + 1]) {
                            this.vertexHeightsNP[i][j + 1] = y;
                        }

                        y = t.heightAt(r, f);
                        if (y > this.vertexHeightsNP[i + 1][j]) {
                            this.vertexHeightsNP[i + 1][j] = y;
                        }

                        y = t.heightAt(r, b);
                        if (y > this.vertexHeightsNP[i + 1][j + 1]) {
                            this.vertexHeightsNP[i + 1][j + 1] = y;
                        }
                    }
                }
            }

            for (j = 0; j < this.cellCountNegZ; j++) {

                f = 0;
                if (j > 0) {
                    f = -4.0f - j * (j + 1) * 0.6f;
                }
                b = -4.0f - (j + 2) * (j + 1) * 0.6f;

                for (final Iterator iter = this.cellsNN[i][j].iterator(); iter.hasNext(); ) {
                    t = (CollisionTriangle) iter.next();

                    // Apply the equation of a plane to find the height.
                    if (!t.isPassable()) {

                        y = t.heightAt(l, f);
                        if (y > this.vertexHeightsNN[i][j]) {
                            this.vertexHeightsNN[i][j] = y;
                        }

                        y = t.heightAt(l, b);
                        if (y > this.vertexHeightsNN[i][j + 1]) {
                            this.vertexHeightsNN[i][j + 1] = y;
                        }

                        y = t.heightAt(r, f);
                        if (y > this.vertexHeightsNN[i + 1][j]) {
                            this.vertexHeightsNN[i + 1][j] = y;
                        }

                        y = t.heightAt(r, b);
                        if (y > this.vertexHeightsNN[i + 1][j + 1]) {
                            this.vertexHeightsNN[i + 1][j + 1] = y;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets each cell's height to the largest of its four corner samples, so a cell is at least as
     * high as any upward plane or stored triangle sampled at its corners. If all four corners are
     * still -Float.MAX_VALUE, the cell keeps that value.
     */
    private void fillCellHeights() {

        int i;
        int j;

        for (i = 0; i < this.cellCountPosX; i++) {
            for (j = 0; j < this.cellCountPosZ; j++) {

                // Starts from corner [i][j], then compares [i][j + 1], [i + 1][j] and [i + 1][j +
                // 1] in turn.
                this.heightsPP[i][j] = this.vertexHeightsPP[i][j];

                if (this.vertexHeightsPP[i][j + 1] > this.heightsPP[i][j]) {
                    this.heightsPP[i][j] = this.vertexHeightsPP[i][j + 1];
                }
                if (this.vertexHeightsPP[i + 1][j] > this.heightsPP[i][j]) {
                    this.heightsPP[i][j] = this.vertexHeightsPP[i + 1][j];
                }
                if (this.vertexHeightsPP[i + 1][j + 1] > this.heightsPP[i][j]) {
                    this.heightsPP[i][j] = this.vertexHeightsPP[i + 1][j + 1];
                }
            }

            for (j = 0; j < this.cellCountNegZ; j++) {

                this.heightsPN[i][j] = this.vertexHeightsPN[i][j];

                if (this.vertexHeightsPN[i][j + 1] > this.heightsPN[i][j]) {
                    this.heightsPN[i][j] = this.vertexHeightsPN[i][j + 1];
                }
                if (this.vertexHeightsPN[i + 1][j] > this.heightsPN[i][j]) {
                    this.heightsPN[i][j] = this.vertexHeightsPN[i + 1][j];
                }
                if (this.vertexHeightsPN[i + 1][j + 1] > this.heightsPN[i][j]) {
                    this.heightsPN[i][j] = this.vertexHeightsPN[i + 1][j + 1];
                }
            }
        }

        for (i = 0; i < this.cellCountNegX; i++) {
            for (j = 0; j < this.cellCountPosZ; j++) {

                this.heightsNP[i][j] = this.vertexHeightsNP[i][j];

                if (this.vertexHeightsNP[i][j + 1] > this.heightsNP[i][j]) {
                    this.heightsNP[i][j] = this.vertexHeightsNP[i][j + 1];
                }
                if (this.vertexHeightsNP[i + 1][j] > this.heightsNP[i][j]) {
                    this.heightsNP[i][j] = this.vertexHeightsNP[i + 1][j];
                }
                if (this.vertexHeightsNP[i + 1][j + 1] > this.heightsNP[i][j]) {
                    this.heightsNP[i][j] = this.vertexHeightsNP[i + 1][j + 1];
                }
            }

            for (j = 0; j < this.cellCountNegZ; j++) {

                this.heightsNN[i][j] = this.vertexHeightsNN[i][j];

                if (this.vertexHeightsNN[i][j + 1] > this.heightsNN[i][j]) {
                    this.heightsNN[i][j] = this.vertexHeightsNN[i][j + 1];
                }
                if (this.vertexHeightsNN[i + 1][j] > this.heightsNN[i][j]) {
                    this.heightsNN[i][j] = this.vertexHeightsNN[i + 1][j];
                }
                if (this.vertexHeightsNN[i + 1][j + 1] > this.heightsNN[i][j]) {
                    this.heightsNN[i][j] = this.vertexHeightsNN[i + 1][j + 1];
                }
            }
        }
    }


    /**
     * Returns the height of a plane at an x-coordinate and z-coordinate.
     *
     * @param plane  the plane
     * @param xPos   the x-coordinate
     * @param zPos   the z-coordinate
     * @return the height, or the lowest float value for a vertical plane
     */
    private static float surfaceHeight(final Plane2 plane,
                                       final float   xPos,
                                       final float   zPos)
    {
        final Vector3f normal;
        final float  shift;
        final float  yPos;

        normal = plane.getNormal();

        // A normal y near zero would make the division below unbounded, so near-vertical planes
        // return the lowest float, which never raises a corner sample.
        if (Math.abs(normal.getY()) < 1E-9) {
            return -Float.MAX_VALUE;
        }
        shift  = plane.getOffset();
        // Solves normal·(x, y, z) = offset for y. Example: a normal of (0.6, 0.8, 0) with offset 0
        // at x = 4 gives (0 - 2.4 - 0)/0.8 = -3.
        yPos   = (shift - xPos * normal.getX() - zPos * normal.getZ()) / normal.getY();
        return yPos;
    }
}
