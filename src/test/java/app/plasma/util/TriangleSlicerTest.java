package app.plasma.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;
import org.openmali.vecmath2.Point3f;

public class TriangleSlicerTest {

    /**
     * Fan from vertex 0, summing |u × v| / 2 per triangle. This holds for convex planar polygons.
     */
    private static float area(Vector polygon) {
        float sum = 0f;
        Point3f a = (Point3f) polygon.get(0);
        for (int i = 1; i + 1 < polygon.size(); i++) {
            Point3f b = (Point3f) polygon.get(i);
            Point3f c = (Point3f) polygon.get(i + 1);
            float ux = b.getX() - a.getX(), uy = b.getY() - a.getY(), uz = b.getZ() - a.getZ();
            float vx = c.getX() - a.getX(), vy = c.getY() - a.getY(), vz = c.getZ() - a.getZ();
            float cx = uy * vz - uz * vy, cy = uz * vx - ux * vz, cz = ux * vy - uy * vx;
            sum += 0.5f * (float) Math.sqrt(cx * cx + cy * cy + cz * cz);
        }
        return sum;
    }

    @Test
    public void splitsAGroundTriangleWhereItCrossesTheEdgeOfTwoSkyBoxFaces() {
        TriangleSlicer slicer = new TriangleSlicer();

        // in front of the eye: seen on the +z face only
        assertEquals(1, slicer.slice(new Point3f(-1f, 0f, 10f), new Point3f(1f, 0f, 10f), new Point3f(0f, 0f, 12f), 1.7f));

        // across the diagonal x = z between the +z and the +x face
        int pieces = slicer.slice(new Point3f(5f, 0f, 10f), new Point3f(15f, 0f, 10f), new Point3f(10f, 0f, 20f), 1.7f);
        assertTrue(pieces > 1);
        float total = 0f;
        for (int i = 0; i < pieces; i++) {
            Vector piece = TriangleSlicer.getPiece(i);
            total += area(piece);
            for (int j = 0; j < piece.size(); j++) {
                Point3f p = (Point3f) piece.get(j);
                // Every piece stays on the ground plane y = 0.
                assertEquals(0f, p.getY(), 1e-4f);
            }
        }
        // The triangle has base 10 and height 10 in x-z, so its area is 50. The pieces must cover
        // it without loss or overlap.
        assertEquals(50f, total, 0.01f);
    }
}
