package app.plasma.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.audio.SoundDriver;
import app.dialog.ProgressListener;
import app.heli.control.Collider;
import app.input.AxisProvider;
import app.model.Helicopter;
import app.model.HelicopterModel;
import app.model.LampNode;
import app.model.ObjectModel;
import app.model.UtilityItem;
import app.paths.AppPaths;
import app.physics.rope.ContactSolver;
import app.plasma.util.HeightMap;
import app.scene.marker.ModelProp;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.openmali.vecmath2.Point3f;

/**
 * Loading an airport, adding a helicopter that flies with its input, placing a utility object, pausing.
 */
public class EngineSceneTest {

	/** Sets the stick of a helicopter: collective on the pitch axis. */
	private static final class Stick implements AxisProvider {
		/**
		 * Only the pitch axis is kept. The other axes read 0 and ignore what is set.
		 */
		private float collective;

		public float getPitch() {
			return this.collective;
		}

		public float getYaw() {
			return 0.0f;
		}

		public float getRoll() {
			return 0.0f;
		}

		public float getNick() {
			return 0.0f;
		}

		public void setPitch(final float pitch) {
			this.collective = pitch;
		}

		public void setYaw(final float yaw) {
		}

		public void setRoll(final float roll) {
		}

		public void setNick(final float nick) {
		}

		public void poll() {
		}
	}

	/**
	 * Sums every advance, so the test can compare it with the total passed to loadAirport.
	 */
	private static final class Progress implements ProgressListener {
		private int total;

		public void advance(final int amount) {
			this.total += amount;
		}
	}

	/**
	 * Loads the field and the trainer while the simulation is paused, as the main window does.
	 */
	public static Helicopter flyTrainer(final HeliRenderLoop engine) throws Exception {
		// The field is loaded only when no airport is current yet.
		if (engine.getAirport() == null) {
			assertTrue(engine.loadAirport(AppPaths.getAirportFile("Field"), "SkyBox", null, 80));
		}
		// Entities are loaded only between pause and resume. Every loading test here keeps that
		// order.
		PauseManager.getInstance().pause();
		Thread.sleep(100L);
		engine.setPendingHelicopter(new HelicopterModel(AppPaths.getHelicopterFile("Trainer"), false, false));
		engine.loadPendingEntities();
		PauseManager.getInstance().resume();
		// Three frames, so the helicopter is in the scene before it is returned.
		TestEngine.awaitFrames(3);
		return engine.getSelectedHelicopter();
	}

	/**
	 * Index 1 of the position is the height.
	 */
	private static float height(final Helicopter helicopter) {
		final float[] position = new float[3];
		helicopter.getPosition(position);
		return position[1];
	}

	@Test
	public void loadsTheAirportWithGroundStartPropsAndCollisionDataAndReplacesIt() throws Exception {
		final HeliRenderLoop engine = TestEngine.start();
		final Progress progress = new Progress();
		assertTrue(engine.loadAirport(AppPaths.getAirportFile("Field"), "SkyBox", progress, 80));
		final LampNode field = engine.getAirport();
		// The progress total equals the 80 passed to loadAirport.
		assertEquals(80, progress.total);
		assertEquals("Field", field.getLabel());
		assertEquals(0.0f, HeightMap.getBaseHeight(), 0.0f);
		assertEquals(1.7f, HeightMap.getEyeHeight(), 1e-5f);
		assertEquals(-5.0f, field.getPoint().getZ(), 1e-5f);
		assertFalse(ContactSolver.getInstance().getPlanes().isEmpty());
		assertEquals(2, field.getProps().size());
		// The airport is attached on the render loop, so frames must pass before checking its
		// parent.
		TestEngine.awaitFrames(3);
		assertSame(engine.getRootBranch(), field.getParent());
		assertNotNull(((ModelProp) field.getProps().get(0)).getRootGroup().getParent());

		// getAirportDir is concatenated without a separator, so it must end in one.
		final File copy = new File(AppPaths.getAirportDir() + "EngineTestField");
		copy.mkdirs();
		final File[] files = new File(AppPaths.getAirportDir() + "Field").listFiles();
		for (int i = 0; i < files.length; i++) {
			// The copy's main file takes the folder's name, as Field.xml does in Field.
			final String name = files[i].getName().equals("Field.xml") ? "EngineTestField.xml" : files[i].getName();
			Files.copy(files[i].toPath(), new File(copy, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		try {
			assertTrue(engine.loadAirport(AppPaths.getAirportFile("EngineTestField"), "SkyBox", null, 80));
			final LampNode other = engine.getAirport();
			assertNotSame(field, other);
			TestEngine.awaitFrames(3);
			assertSame(engine.getRootBranch(), other.getParent());
			// The replaced airport is detached from the scene.
			assertEquals(null, field.getParent());
			// Field is current again for later tests.
			assertTrue(engine.loadAirport(AppPaths.getAirportFile("Field"), "SkyBox", null, 80));
		} finally {
			// Files go first, since File.delete fails on a directory that is not empty.
			final File[] copied = copy.listFiles();
			for (int i = 0; i < copied.length; i++) {
				copied[i].delete();
			}
			copy.delete();
		}
	}

	@Test
	public void addsAHelicopterAtTheStartThatFliesWithItsInputAndPausesWithTheSimulation() throws Exception {
		final HeliRenderLoop engine = TestEngine.start();
		final Helicopter helicopter = flyTrainer(engine);
		assertNotNull(helicopter);
		assertTrue(engine.getHelicopters().contains(helicopter));
		final Collider collider = helicopter.getCollider();
		assertNotNull(collider);
		assertNotNull(helicopter.getColorSet());
		final Point3f start = engine.getAirport().getPoint();
		assertEquals(start.getX(), collider.getPosition().getX(), 1e-3f);
		assertEquals(start.getZ(), collider.getPosition().getZ(), 1e-3f);
		assertSame(helicopter, PluginLoader.getInstance().getSelected());

		final Stick stick = new Stick();
		collider.setInput(stick);
		engine.initialize();
		final float ground = height(helicopter);
		stick.setPitch(1.0f);
		// Gives up after 15 s so a helicopter that never climbs fails instead of hanging.
		final long end = System.currentTimeMillis() + 15000L;
		while (height(helicopter) < ground + 0.5f && System.currentTimeMillis() < end) {
			Thread.sleep(50L);
		}
		assertTrue("the helicopter does not climb: " + ground + " -> " + height(helicopter), height(helicopter) >= ground + 0.5f);

		PauseManager.getInstance().pause();
		// The 100 ms lets a running step end. After that the height must not change at all for 500
		// ms.
		Thread.sleep(100L);
		final float paused = height(helicopter);
		Thread.sleep(500L);
		assertEquals(paused, height(helicopter), 0.0f);
		PauseManager.getInstance().resume();
		Thread.sleep(500L);
		// The collective is still full, so the helicopter moves again after resume.
		assertTrue(height(helicopter) != paused);

		// Stick and helicopter are reset so later tests start on the ground.
		stick.setPitch(0.0f);
		helicopter.reset(true);
	}

	@Test
	public void placesAUtilityObjectThatStandsOnTheGround() throws Exception {
		final HeliRenderLoop engine = TestEngine.start();
		flyTrainer(engine);
		PauseManager.getInstance().pause();
		Thread.sleep(100L);
		engine.addPendingUtility(new UtilityItem(AppPaths.getObjectFile("Box"), "Box", 3.0f, HeightMap.getBaseHeight(), -8.0f));
		engine.loadPendingEntities();
		PauseManager.getInstance().resume();
		ObjectModel box = null;
		// Utilities are kept in the helicopter list. The last ObjectModel found is taken.
		for (int i = 0; i < engine.getHelicopters().size(); i++) {
			if (engine.getHelicopters().get(i) instanceof ObjectModel) {
				box = (ObjectModel) engine.getHelicopters().get(i);
			}
		}
		assertNotNull(box);
		assertFalse(HeightMap.getBoxes().isEmpty());
		TestEngine.awaitFrames(3);
		assertSame(engine.getRootBranch(), box.getParent());
		// One second for the box to settle on the ground.
		Thread.sleep(1000L);
		final Collider collider = box.getCollider();
		assertEquals(3.0f, collider.getPosition().getX(), 0.2f);
		assertEquals(-8.0f, collider.getPosition().getZ(), 0.2f);
		// The box's position plus its y offset is its base, which must rest on the base height.
		assertEquals(HeightMap.getBaseHeight(), collider.getPosition().getY() + collider.getOffsetY(), 0.2f);
		PauseManager.getInstance().pause();
		// Empties the pending utilities and loads while paused, so later tests start without the
		// box.
		engine.getPendingUtilities().removeAllElements();
		engine.loadPendingEntities();
		PauseManager.getInstance().resume();
	}

	@Test
	public void playsTheSoundAtItsVolumeUnlessMuted() throws Exception {
		final HeliRenderLoop engine = TestEngine.start();
		// The private field is read by name, so renaming it breaks this test.
		final Field driver = HeliRenderLoop.class.getDeclaredField("soundDriver");
		driver.setAccessible(true);
		final File settings = new File(AppPaths.getDataDirectory() + "SoundSettings.xml");
		engine.reloadSoundSettings();
		// Without a settings file the volume is 1.
		assertEquals(1.0f, ((SoundDriver) driver.get(engine)).getVolume(), 0.0f);
		settings.getParentFile().mkdirs();
		Files.write(settings.toPath(), "<Settings><Muted>true</Muted></Settings>".getBytes("UTF-8"));
		engine.reloadSoundSettings();
		// Deleted before the assertion, so a failing check does not leave the muted file behind.
		settings.delete();
		// Muted gives 0.001, not 0.
		assertEquals(0.001f, ((SoundDriver) driver.get(engine)).getVolume(), 0.0f);
		// Reloaded without the file, which brings the volume back to 1.
		engine.reloadSoundSettings();
	}
}
