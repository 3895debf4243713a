package app.plasma.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.model.Helicopter;
import app.paths.AppPaths;
import app.plasma.world.CameraMode;
import app.plasma.world.EngineSceneTest;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.PauseManager;
import app.plasma.world.PluginLoader;
import app.plasma.world.TestEngine;
import app.settings.SceneSettings;
import app.ui.menu.CurveCatalog;

import org.junit.Test;

/**
 * The camera follows the selected helicopter, zooms, freezes and cycles the helicopter's position on the screen.
 */
public class CameraTest {

	@Test
	public void followsTheSelectedHelicopterZoomsFreezesAndTilts() throws Exception {
		final HeliRenderLoop engine = TestEngine.start();
		final Helicopter helicopter = EngineSceneTest.flyTrainer(engine);
		// The camera follows the selected helicopter, so it must be this one.
		assertSame(helicopter, PluginLoader.getInstance().getSelected());
		final OrbitCamera camera = OrbitCamera.getInstance();
		// Paused so the physics leaves the set positions alone while frames still render.
		PauseManager.getInstance().pause();
		try {
			helicopter.getCollider().setPosition(5.0f, 1.0f, -5.0f);
			TestEngine.awaitFrames(3);
			// Yaw is atan2(dx, dz) from the camera to the helicopter. With the camera at the
			// origin that is atan2(5, -5) ≈ 2.356.
			assertEquals((float) Math.atan2(5.0f - camera.getCameraPos().getX(), -5.0f - camera.getCameraPos().getZ()), camera.getYaw(), 0.01f);

			// Mode 2 holds the yaw, so it must stay exactly unchanged after the move.
			CameraMode.getInstance().setMode(2);
			TestEngine.awaitFrames(2);
			final float frozen = camera.getYaw();
			helicopter.getCollider().setPosition(-5.0f, 1.0f, -5.0f);
			TestEngine.awaitFrames(3);
			assertEquals(frozen, camera.getYaw(), 0.0f);
			// Cleared, the camera follows again and turns towards (-5, -5).
			CameraMode.getInstance().clear();
			TestEngine.awaitFrames(3);
			assertEquals((float) Math.atan2(-5.0f - camera.getCameraPos().getX(), -5.0f - camera.getCameraPos().getZ()), camera.getYaw(), 0.01f);

			final float fieldOfView = engine.getView().getFieldOfView();
			camera.zoomIn(5.0f);
			// zoomIn takes degrees and the field of view is in radians: 5° ≈ 0.0873 rad.
			assertEquals(fieldOfView - 5.0f * 3.1415927f / 180.0f, engine.getView().getFieldOfView(), 1e-4f);
			camera.zoomOut(5.0f);
			assertEquals(fieldOfView, engine.getView().getFieldOfView(), 1e-4f);

			final float[] pitch = new float[3];
			for (int level = 0; level < 3; level++) {
				camera.setTiltLevel(level);
				TestEngine.awaitFrames(2);
				assertEquals(level, camera.getTiltLevel());
				// Pitch is read back as asin(-m12) of the view transform.
				pitch[level] = (float) Math.asin(-engine.getView().getTransform().getMatrix4f().get(1, 2));
			}
			// Tilt levels are 1/15 rad apart: level 1 is 0.0667 lower and level 2 is 0.1333 lower.
			assertEquals(0.06666667f, pitch[0] - pitch[1], 1e-3f);
			assertEquals(0.13333334f, pitch[0] - pitch[2], 1e-3f);
			camera.setTiltLevel(0);
		} finally {
			PauseManager.getInstance().resume();
			helicopter.reset(true);
		}
	}

	@Test
	public void followsTheHelicopterOnTheScene3DVariantOfTheField() throws Exception {
		final HeliRenderLoop engine = TestEngine.start();
		// SkyBox is loaded first so that switching to Scene3D below is a real change.
		assertTrue(engine.loadAirport(AppPaths.getAirportFile("Field"), "SkyBox", null, 80));
		// the variants that Select airport offers for the field
		final String[] variants = new CurveCatalog(AppPaths.getAirportDir(), ".xml", false, true).getEntries()[0].getVariants();
		// Entry 0 must be the field, and its variant 1 must be Scene3D.
		assertEquals("Scene3D", variants[1]);
		assertTrue(engine.loadAirport(AppPaths.getAirportFile("Field"), variants[1], null, 80));
		final Helicopter helicopter = EngineSceneTest.flyTrainer(engine);
		final SceneSettings settings = new SceneSettings();
		settings.setBoolean("FollowEnabled", true);
		HeliRenderLoop.applySettings(settings);
		PauseManager.getInstance().pause();
		try {
			helicopter.getCollider().setPosition(20.0f, 3.0f, 10.0f);
			TestEngine.awaitFrames(3);
			// the chase camera stands 5 m behind the helicopter, which heads along x
			final float dx = OrbitCamera.getInstance().getCameraPos().getX() - 20.0f;
			final float dz = OrbitCamera.getInstance().getCameraPos().getZ() - 10.0f;
			// The camera stands 5 m away and all of it along -x, so dz is near 0.
			assertEquals(5.0f, (float) Math.sqrt(dx * dx + dz * dz), 0.05f);
			assertEquals(-5.0f, dx, 0.1f);
		} finally {
			// Default settings and SkyBox are restored so later tests start from the same scene.
			HeliRenderLoop.applySettings(new SceneSettings());
			engine.loadAirport(AppPaths.getAirportFile("Field"), "SkyBox", null, 80);
			PauseManager.getInstance().resume();
			helicopter.reset(true);
		}
	}
}
