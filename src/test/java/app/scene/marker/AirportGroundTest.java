package app.scene.marker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Vector;

import org.junit.Test;

import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;

import app.paths.AppPaths;
import app.physics.rope.CollisionTriangle;
import app.physics.rope.Plane2;
import app.plasma.util.HeightMap;
import app.settings.Settings;

public class AirportGroundTest {

    @Test
    public void aPropGivesItsCollisionTrianglesToTheGroundGrid() {
        ModelProp pylon = new ModelProp(null, 6f, 0f, -10f, 90f, false, false, AppPaths.getAirportDir() + "Field/Pylon.obj", true,
                1f, 0.5f, 0f, true, null, new HashMap(), new HashMap(), null, null, 0, "", false);
        // Bounds are computed here, before they are read.
        pylon.calculateBounds();
        // two boxes of twelve triangles
        assertEquals(24, pylon.getChildren().size());
        // Indices 0 and 4 come out 0.3 less than the prop's x of 6 and z of -10, at 5.7 and -10.3.
        float[] bounds = pylon.getBounds();
        assertEquals(5.7f, bounds[0], 1e-4f);
        assertEquals(2.0f, bounds[3], 1e-4f);
        assertEquals(-10.3f, bounds[4], 1e-4f);

        Vector planes = new Vector();
        // One flat plane, so the ground away from the prop is at height 0.
        planes.add(new Plane2(0f, 0f, 0f, 0f, 1f, 0f));
        Vector props = new Vector();
        props.add(pylon);
        // HeightMap is static. Reset it so the boxes and triangles of earlier tests do not leak
        // into this grid.
        HeightMap.reset();
        HeightMap.build(new Vector(), planes, props);
        assertEquals(0f, HeightMap.heightAt(0f, -5f), 1e-4f);
        // Over the prop the height is its top, 2.0, not the plane's 0.
        assertEquals(2.0f, HeightMap.heightAt(6f, -10f), 1e-4f);
        assertTrue(HeightMap.getTrianglesAt(6f, -10f).size() > 0);
    }

    @Test
    public void aPropWhoseModelCannotBeReadIsLeftOutEachTime() {
        // Both props share one model map, so the second construction sees whatever the first one
        // left there. It must still yield no root group.
        HashMap models = new HashMap();
        for (int i = 0; i < 2; i++) {
            ModelProp prop = new ModelProp(null, 0f, 0f, 0f, 0f, false, false, AppPaths.getAirportDir() + "Field/Missing.obj", true,
                    1f, 0.5f, 0f, true, null, models, new HashMap(), null, null, 0, "", false);
            assertNull(prop.getRootGroup());
        }
    }

    @Test
    public void aFieldPatchSpansItsHeightOnTheGroundAndItsSidesFaceOutward() {
        HeightMap.reset();
        // Shadows are switched off only while the patch is built and restored at once, so the
        // setting does not leak into other tests.
        boolean shadows = Settings.getInstance().isShadowsEnabled();
        Settings.getInstance().setBoolean("ShadowsEnabled", false);
        FieldPatch patch = new FieldPatch(null, 3f, 4f, 0);
        Settings.getInstance().setBoolean("ShadowsEnabled", shadows);
        assertEquals(0f, patch.getBounds()[2], 1e-4f);
        assertEquals(0.3f, patch.getBounds()[3], 1e-4f);
        for (Object side : patch.getChildren()) {
            Point3f corner = ((CollisionTriangle) side).getVertexA();
            Vector3f normal = ((CollisionTriangle) side).getNormal();
            // The horizontal normal, dotted with the vector from the patch centre (3, 4) to a
            // corner, is positive: every side faces away from the centre.
            assertTrue(normal.getX() * (corner.getX() - 3f) + normal.getZ() * (corner.getZ() - 4f) > 0f);
        }
    }
}
