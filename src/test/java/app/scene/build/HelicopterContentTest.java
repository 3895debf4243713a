package app.scene.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import app.mesh.ModelWrapper;
import app.paths.AppPaths;
import app.resources.ModelCache;
import app.resources.PathResolver;
import app.settings.XmlConfig;

public class HelicopterContentTest {

    private static final String[] ROTORS = {"Mainrotor", "Main2rotor", "Main3rotor", "Main4rotor", "Main5rotor", "Main6rotor", "Tailrotor"};

    @Test
    public void everyFlightModelKindHasAHelicopterWhoseRotorsAreAllPlaced() {
        Set kinds = new HashSet();
        String[] names = new File(AppPaths.getHelicopterDir()).list();
        for (int i = 0; i < names.length; i++) {
            String file = AppPaths.getHelicopterFile(names[i]);
            String path = PathResolver.getModelPath(file);
            assertNotNull(file, path);
            XmlConfig config = new XmlConfig(path);
            kinds.add(config.getString("PhysicalModelName"));
            assertTrue(file, config.getFloatArray("RotorRevPerMin", ",", true).length > 0);

            ModelWrapper model = new ModelWrapper(ModelCache.getInstance().loadModel(AppPaths.getHelicopterDir() + file));
            int rotors = 0;
            for (int j = 0; j < ROTORS.length; j++) {
                if (model.getShapes(ROTORS[j]).size() > 0) {
                    rotors++;
                    assertEquals(file + " " + ROTORS[j], 3, config.getFloatArray(ROTORS[j] + "Position", ",", true).length);
                    assertEquals(file + " " + ROTORS[j], 3, config.getFloatArray(ROTORS[j] + "TurnAxis", ",", true).length);
                    assertEquals(file + " " + ROTORS[j], 3, config.getFloatArray(ROTORS[j] + "Angle", ",", true).length);
                }
            }
            assertTrue(file, rotors > 0);
            if (model.getShapes("Tailrotor").size() > 0) {
                assertTrue(file, config.getFloat("TailFrequencyRatio", true, 0f) > 0f);
            }
        }
        Set expected = new HashSet();
        String[] all = {"Helicopter_V1_1", "KoaxHelicopter_V1_1", "QuadroCopter_V1_1", "TriCopter_V1_1", "HexaCopter_V1_1"};
        for (int i = 0; i < all.length; i++) {
            expected.add(all[i]);
        }
        assertEquals(expected, kinds);
        // RotorModel falls back to the default rotor disc
        assertNotNull(ModelCache.getInstance().loadModel(AppPaths.getDefaultModelRoot() + "Rotor.obj"));
    }
}
