package app.scene.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.openmali.vecmath2.Vector3f;

import app.model.ObjectModel;
import app.model.UtilityItem;
import app.paths.AppPaths;
import app.plasma.util.HeightMap;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.TestEngine;

public class UtilityJobTest {

    @Test
    public void aPlacedUtilityObjectStandsOnTheGroundWhereItWasPut() throws Exception {
        HeliRenderLoop engine = TestEngine.start();
        assertTrue(engine.loadAirport(AppPaths.getAirportFile("Field"), "SkyBox", null, 80));
        // Counted before the utility is added, so the check further down proves that exactly one
        // ground box came with it.
        int boxes = HeightMap.getBoxes().size();
        engine.addPendingUtility(new UtilityItem(AppPaths.getObjectFile("Box"), "Box", 3f, 0.5f, -8f));
        engine.loadPendingEntities();

        ObjectModel box = null;
        // Keeps the last ObjectModel in the list. The test expects the newly placed box to be that
        // one.
        for (int i = 0; i < engine.getHelicopters().size(); i++) {
            if (engine.getHelicopters().get(i) instanceof ObjectModel) {
                box = (ObjectModel) engine.getHelicopters().get(i);
            }
        }
        assertNotNull(box);
        assertEquals("Box", box.getType());
        assertEquals(boxes + 1, HeightMap.getBoxes().size());

        // The parent and the collider position are read only after the engine has run frames
        // following the load.
        Thread.sleep(1000L);
        TestEngine.awaitFrames(2);
        assertSame(engine.getRootBranch(), box.getParent());
        Vector3f position = box.getCollider().getPosition();
        assertEquals(3f, position.getX(), 1e-3f);
        assertEquals(-8f, position.getZ(), 1e-3f);
        // its bottom on the ground
        assertEquals(HeightMap.getBaseHeight(), position.getY() + box.getCollider().getOffsetY(), 0.02f);
        Vector3f mesh = box.getModel().getTransformGroup().getTransform().getTranslation();
        assertEquals(position.getY(), mesh.getY(), 1e-3f);
        // The config line keeps the x and z as given and the y the box was actually put at.
        assertEquals("Box.obj,3.0," + position.getY() + ",-8.0", box.getInfo().getConfigLine());
    }
}
