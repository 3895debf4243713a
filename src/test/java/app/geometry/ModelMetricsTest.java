package app.geometry;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import org.junit.Test;

import app.mesh.ModelWrapper;
import app.paths.AppPaths;
import app.resources.ModelCache;

public class ModelMetricsTest {

    @Test
    public void sizesTheRotorOfALoadedModelAndScalesByADeterminantPart() {
        ModelWrapper heli = new ModelWrapper(ModelCache.getInstance().loadModel(AppPaths.getHelicopterDir() + "Trainer/Trainer.obj"));

        Vector blades = heli.getShapes("Mainrotor");
        assertEquals(1, blades.size());
        // 1.4 is half of the part size 2.8 passed below, which is why the expected scale is 2.8 /
        // 1.4 = 2.0.
        assertEquals(1.4f, ModelMetrics.extent(blades), 1e-4f);

        // ScaleDeterminantPartName = Mainrotor, SizeOfScaleDeterminantPart = 2.8: the model is drawn twice as large
        assertEquals(2.0f, ModelMetrics.computeScale(heli.getShapes()[2], 2.8f), 1e-4f);

        heli.setScale(2.0f);
        float[] box = heli.getBoxes()[0];
        // Both bounds are the unscaled values times the scale 2: -0.2 × 2 = -0.4, and (0.25 +
        // 0.005) × 2 = 0.51.
        assertEquals(-0.2f * 2, box[2], 1e-4f);
        assertEquals((0.25f + 0.005f) * 2, box[3], 1e-4f);
    }
}
