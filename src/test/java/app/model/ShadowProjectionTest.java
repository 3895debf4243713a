package app.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.openmali.vecmath2.Matrix4f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.scenegraph.TransformGroup;

public class ShadowProjectionTest {

    private static float[] apply(Matrix4f m, float x, float y, float z) {
        float[] out = new float[3];
        for (int r = 0; r < 3; r++) {
            // Rows times (x, y, z, 1), so column 3 adds the translation as for a point.
            out[r] = m.get(r, 0) * x + m.get(r, 1) * y + m.get(r, 2) * z + m.get(r, 3);
        }
        return out;
    }

    @Test
    public void projectsAlongTheLightOntoTheGroundAndFollowsTheModel() {
        TransformGroup projection = new TransformGroup();
        TransformGroup placement = new TransformGroup();
        // The ground plane is y = 0.5 and the light direction is (1, -2, 0): two down for each one
        // along x.
        AxisTransform shadow = new AxisTransform(projection, placement, null, (byte) 2, (byte) 0, 0.5f, new Vector3f(1f, -2f, 0f));

        // a point 2.5 m over the plane y = 0.5 falls 1.25 m along x with the light
        float[] p = apply(projection.getTransform().getMatrix4f(), 0f, 3f, 1f);
        assertEquals(1.25f, p[0], 1e-5f);
        assertEquals(0.5f, p[1], 1e-5f);
        assertEquals(1f, p[2], 1e-5f);

        TransformGroup model = new TransformGroup(4f, 2f, -1f);
        // The placement takes the model's x and z (4 and -1); its height is not checked here.
        shadow.setTransformFrom(model);
        assertEquals(4f, placement.getTransform().getTranslation().getX(), 0f);
        assertEquals(-1f, placement.getTransform().getTranslation().getZ(), 0f);
    }
}
