package app.scene.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Switch;

import app.joystick.AxisSettings;
import app.model.Helicopter;
import app.model.HelicopterModel;
import app.model.SimObject;
import app.paths.AppPaths;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.TestEngine;

public class HelicopterJobTest {

    private static final String[] NAMES = {"Trainer", "Coax", "Quadro", "Tri", "Hexa"};
    private static final String[] MODELS = {"app.physics.helicopter.Helicopter", "app.physics.heli.HelicopterModel",
            "app.physics.heli2.HelicopterModel", "app.physics.heli3.Helicopter", "app.heli.model.FlightModel"};

    private static Helicopter load(HeliRenderLoop engine, String name) throws Exception {
        engine.setPendingHelicopter(new HelicopterModel(AppPaths.getHelicopterFile(name), false, false));
        engine.loadPendingEntities();
        TestEngine.awaitFrames(2);
        return engine.getSelectedHelicopter();
    }

    @Test
    public void eachKindIsCreatedWithItsFlightModelRotorsAndPaintAtTheStart() throws Exception {
        HeliRenderLoop engine = TestEngine.start();
        assertTrue(engine.loadAirport(AppPaths.getAirportFile("Field"), "SkyBox", null, 80));
        for (int i = 0; i < NAMES.length; i++) {
            Helicopter heli = load(engine, NAMES[i]);
            assertNotNull(NAMES[i], heli);
            assertEquals(MODELS[i], heli.getCollider().getClass().getName());
            assertEquals(NAMES[i], heli.getCollider().getName());
            assertSame(engine.getRootBranch(), heli.getParent());

            // on the start point, its lowest contact point on the ground
            float[] position = new float[3];
            heli.getPosition(position);
            assertEquals(0f, position[0], 0.05f);
            assertEquals(-5f, position[2], 0.05f);
            assertEquals(-heli.getCollider().getOffsetY(), position[1], 0.05f);

            // the rotor blades are animated: moved under a rotor switch
            Shape3D blade = (Shape3D) heli.getModel().getShapes("Mainrotor").get(0);
            assertTrue(blade.getParent().getParent() instanceof Switch);
        }
        Helicopter trainer = load(engine, "Trainer");
        assertEquals(1, trainer.getColorSet().getGroupCount());
        assertEquals(1, trainer.getTextureSet().getGroupCount());
        Shape3D body = (Shape3D) trainer.getModel().getShapes("Body").get(0);
        assertNotNull(body.getAppearance().getTexture());
        assertEquals(String.valueOf(trainer.getColorSet().getSelectedIndex(0)), ((HelicopterModel) trainer.getInfo()).getSkinName());
    }

    @Test
    public void theHelicopterFliesWithTheInputAsThePhysicsRuns() throws Exception {
        HeliRenderLoop engine = TestEngine.start();
        assertTrue(engine.loadAirport(AppPaths.getAirportFile("Field"), "SkyBox", null, 80));
        SimObject heli = (SimObject) load(engine, "Trainer");
        AxisSettings sticks = new AxisSettings();
        heli.getCollider().setInput(sticks);
        float ground = heli.getCollider().getPosition().getY();
        engine.startHelicopterEngine();

        // full collective: it lifts off, and its mesh follows its body
        sticks.setPitch(1f);
        long end = System.currentTimeMillis() + 15000L;
        while (heli.getCollider().getPosition().getY() < ground + 1f && System.currentTimeMillis() < end) {
            Thread.sleep(100L);
        }
        assertTrue(heli.getCollider().getPosition().getY() >= ground + 1f);
        assertTrue(heli.getSourceValue(1) > 0.5f);
        TestEngine.awaitFrames(2);
        Vector3f body = heli.getCollider().getPosition();
        Vector3f mesh = heli.getModel().getTransformGroup().getTransform().getTranslation();
        assertEquals(body.getY(), mesh.getY(), 0.5f);

        // collective down: it comes back down
        float top = heli.getCollider().getPosition().getY();
        sticks.setPitch(-1f);
        end = System.currentTimeMillis() + 15000L;
        while (heli.getCollider().getPosition().getY() > top - 0.5f && System.currentTimeMillis() < end) {
            Thread.sleep(100L);
        }
        assertTrue(heli.getCollider().getPosition().getY() <= top - 0.5f);
    }
}
