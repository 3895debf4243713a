package app.plasma.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.core.AppContext;
import app.dialog.StatsDialog;
import app.heli.control.Collider;
import app.joystick.AxisSettings;
import app.mode.ConnectionState;
import app.mode.EventManager;
import app.model.Helicopter;
import app.model.HelicopterModel;
import app.paths.AppPaths;
import app.settings.FlightStatistics;
import app.settings.GameOptions;
import app.training.ui.ControlManager;
import app.ui.menu.FlightMenu;
import app.ui.menu.HeliViewMenu;
import app.ui.menu.MainMenu;
import app.ui.menu.MainFrame;
import app.ui.menu.StatusLineText;
import app.ui.menu.WindowDriver;

import java.awt.Component;
import java.awt.Container;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.openmali.vecmath2.Matrix3f;

/**
 * Recording a flight, saving it, loading it back and replaying it; the statistics of a flight.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FlightJobsTest {

	/**
	 * Methods run in name order: step2 replays the flight step1 saves under this name, and
	 * removeTheSavedFlight runs after all of them.
	 */
	private static final String NAME = "JobsFlight";

	@AfterClass
	public static void removeTheSavedFlight() {
		final File dir = new File(AppPaths.getFlightDir() + FlightJobsTest.NAME);
		final File[] files = dir.listFiles();
		// listFiles gives null when the folder is missing, as when step1 failed before saving.
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
		dir.delete();
		// Succeeds only if nothing else is left in the flight folder.
		new File(AppPaths.getFlightDir()).delete();
	}

	/**
	 * Each line holds 13 floats: time, x, y, z, then a 3 × 3 orientation, for example "0.01 99 1
	 * 99 1 0 0 0 1 0 0 0 1". A blank line or a double space gives the wrong count and fails.
	 */
	private static List<float[]> read(final String file) throws Exception {
		final List<float[]> samples = new ArrayList<float[]>();
		for (final String line : Files.readAllLines(new File(file).toPath())) {
			final String[] tokens = line.trim().split(" ");
			assertEquals(13, tokens.length);
			final float[] sample = new float[13];
			for (int i = 0; i < 13; i++) {
				sample[i] = Float.parseFloat(tokens[i]);
			}
			samples.add(sample);
		}
		return samples;
	}

	/**
	 * Matches x and z within 1 mm. The height is not compared.
	 */
	private static boolean isSample(final List<float[]> samples, final Collider collider) {
		for (final float[] sample : samples) {
			if (Math.abs(sample[1] - collider.getPosition().getX()) < 1e-3f && Math.abs(sample[3] - collider.getPosition().getZ()) < 1e-3f) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Breadth-first from root. index counts only components of the type, because seen++ runs only
	 * when isInstance holds. Throws when fewer are present.
	 */
	private static <T> T find(final Container root, final Class<T> type, final int index) {
		int seen = 0;
		final List<Component> open = new ArrayList<Component>();
		open.add(root);
		while (!open.isEmpty()) {
			final Component component = open.remove(0);
			if (type.isInstance(component) && seen++ == index) {
				return type.cast(component);
			}
			if (component instanceof Container) {
				for (final Component child : ((Container) component).getComponents()) {
					open.add(child);
				}
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Ends with find's AssertionError when no button has this text. The click runs on the event
	 * thread.
	 */
	private static void click(final Container root, final String text) throws Exception {
		for (int i = 0;; i++) {
			final AbstractButton button = FlightJobsTest.find(root, AbstractButton.class, i);
			if (text.equals(button.getText())) {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						button.doClick();
					}
				});
				return;
			}
		}
	}

	/**
	 * Polls for up to 200 × 100 ms = 20 s. A non-null title is read through a JDialog cast, so it
	 * only suits dialogs.
	 */
	private static <T extends Window> T await(final Class<T> type, final String title) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (final Window window : Window.getWindows()) {
				if (type.isInstance(window) && window.isShowing() && (title == null || title.equals(((JDialog) window).getTitle()))) {
					return type.cast(window);
				}
			}
			Thread.sleep(100L);
		}
		throw new AssertionError("no " + type.getSimpleName() + " opened");
	}

	private static MenuItem item(final Menu menu, final String key) {
		// Looks items up by their bundle text, so keys, not labels, appear in the tests.
		return WindowDriver.item(menu, AppContext.getInstance().getBundle().getString(key));
	}

	private static void choose(final MenuItem item) throws Exception {
		WindowDriver.choose(item);
		WindowDriver.settle();
	}

	/**
	 * @return the status line after some more frames
	 */
	private static String statusLine() throws Exception {
		TestEngine.awaitFrames(3);
		WindowDriver.settle();
		return TestEngine.frame().getStatusLine().getText();
	}

	@Test
	public void step1RecordStopAndSaveWithNameAndComment() throws Exception {
		final HeliRenderLoop engine = TestEngine.start();
		final Collider collider = EngineSceneTest.flyTrainer(engine).getCollider();
		// record(1) toggles: the same call below stops the recording.
		FlightRecorder.getInstance().record(1);
		assertTrue(FlightRecorder.getInstance().isRecording());
		final StatusLineText labels = TestEngine.frame().getStatusLineText();
		final String line = FlightJobsTest.statusLine();
		assertTrue(line, line.startsWith(labels.recordingLabel + "  " + labels.recordingTimeLabel + ": ") && line.contains(labels.windSpeedLabel + ": "));
		for (int i = 0; i < 20; i++) {
			// 20 positions 0.5 m apart along x at z = 3, 50 ms apart. This should give more than
			// 10 samples.
			collider.setPosition(i * 0.5f, collider.getPosition().getY(), 3.0f);
			Thread.sleep(50L);
		}
		FlightRecorder.getInstance().record(1);
		assertTrue(!FlightRecorder.getInstance().isRecording());
		assertTrue(FlightJobsTest.read(AppPaths.getCurrentFlightFile()).size() > 10);

		TestEngine.frame().saveFlight(FlightJobsTest.NAME, "round the field");
		final String dir = AppPaths.getFlightDir() + FlightJobsTest.NAME + "/";
		final String xml = new String(Files.readAllBytes(new File(dir + FlightJobsTest.NAME + ".xml").toPath()), "UTF-8");
		assertTrue(xml, xml.contains("round the field") && xml.contains(FlightJobsTest.NAME + ".fly"));
		// The saved .fly is a byte copy of the current flight file.
		assertEquals(new String(Files.readAllBytes(new File(AppPaths.getCurrentFlightFile()).toPath())),
				new String(Files.readAllBytes(new File(dir + FlightJobsTest.NAME + ".fly").toPath())));
	}

	@Test
	public void step2LoadTheSavedFlightAndPlayItBack() throws Exception {
		final MainFrame frame = TestEngine.frame();
		final List<float[]> saved = FlightJobsTest.read(AppPaths.getFlightDir() + FlightJobsTest.NAME + "/" + FlightJobsTest.NAME + ".fly");
		// A single sample at (99, 99), far from every saved one, so isSample passes only if the
		// replay plays the loaded flight.
		Files.write(new File(AppPaths.getCurrentFlightFile()).toPath(), "0.01 99 1 99 1 0 0 0 1 0 0 0 1\n".getBytes());
		final Menu menu = new FlightMenu(frame, TestEngine.start()).getMenu();
		// Private menu field read by name.
		final Field views = MainFrame.class.getDeclaredField("displayMenu");
		views.setAccessible(true);
		final Menu lookAt = (Menu) FlightJobsTest.item(((HeliViewMenu) views.get(frame)).getViewMenu(), "lookAt");
		final String[] replayItems = { "saveFlight", "playControl", "playStop" };
		// The replay items are disabled until a flight is loaded.
		for (int i = 0; i < replayItems.length; i++) {
			assertFalse(replayItems[i], FlightJobsTest.item(menu, replayItems[i]).isEnabled());
		}
		// Loading the saved .xml starts its replay.
		frame.loadSettings(AppPaths.getFlightDir() + FlightJobsTest.NAME + "/" + FlightJobsTest.NAME + ".xml", null, AppPaths.getFlightDir());
		final Helicopter replayed = SimulationState.getInstance().getHelicopter();
		assertNotNull("no replay", replayed);
		assertEquals(ConnectionState.VIDEO, EventManager.getInstance().getState());
		for (int i = 0; i < replayItems.length; i++) {
			assertTrue(replayItems[i], FlightJobsTest.item(menu, replayItems[i]).isEnabled());
		}
		assertTrue(FlightJobsTest.item(lookAt, "videoHeli").isEnabled());
		final StatusLineText labels = frame.getStatusLineText();
		final String line = FlightJobsTest.statusLine();
		assertTrue(line, line.startsWith(labels.playBackLabel + "  " + labels.playBackTimeLabel + ": ") && line.contains(labels.windSpeedLabel + ": "));
		float lastX = replayed.getCollider().getPosition().getX();
		int moves = 0;
		// Over 750 ms every position must be a recorded sample, and x must change at least twice.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(50L);
			assertTrue("not a recorded state", FlightJobsTest.isSample(saved, replayed.getCollider()));
			moves += replayed.getCollider().getPosition().getX() != lastX ? 1 : 0;
			lastX = replayed.getCollider().getPosition().getX();
		}
		assertTrue("the replay does not move", moves > 1);

		FlightJobsTest.choose(FlightJobsTest.item(menu, "playControl"));
		final JDialog control = FlightJobsTest.await(JDialog.class, AppContext.getInstance().getBundle().getString("playControl"));
		FlightJobsTest.click(control, ">>");
		// >> doubles the speed. << brings it back before the pause checks.
		assertEquals(2.0f, SimulationState.getInstance().getSpeed(), 0.0f);
		FlightJobsTest.click(control, "<<");
		FlightJobsTest.click(control, "||");
		Thread.sleep(100L);
		final float held = SimulationState.getInstance().getTime();
		Thread.sleep(200L);
		// Paused, the replay time holds exactly.
		assertEquals(held, SimulationState.getInstance().getTime(), 0.0f);
		FlightJobsTest.click(control, ">");
		Thread.sleep(200L);
		assertTrue(SimulationState.getInstance().getTime() > held);
		control.dispose();

		// saved during the replay: the replayed flight, which loads and replays the same path
		frame.saveFlight(FlightJobsTest.NAME, "again");
		// The replayed flight saves as many samples as step1 recorded.
		assertEquals(saved.size(), FlightJobsTest.read(AppPaths.getFlightDir() + FlightJobsTest.NAME + "/" + FlightJobsTest.NAME + ".fly").size());
		frame.loadSettings(AppPaths.getFlightDir() + FlightJobsTest.NAME + "/" + FlightJobsTest.NAME + ".xml", null, AppPaths.getFlightDir());
		Thread.sleep(100L);
		assertTrue("not a recorded state", FlightJobsTest.isSample(saved, SimulationState.getInstance().getHelicopter().getCollider()));

		FlightJobsTest.choose(FlightJobsTest.item(menu, "playStop"));
		// Stopping ends the replay and disables saving and the replay view.
		assertNull(SimulationState.getInstance().getHelicopter());
		assertEquals(ConnectionState.DEFAULT, EventManager.getInstance().getState());
		assertFalse(FlightJobsTest.item(menu, "saveFlight").isEnabled());
		assertFalse(FlightJobsTest.item(lookAt, "videoHeli").isEnabled());
		// The play key starts the loaded flight again, and a second press stops it.
		Playback.getInstance().play(1);
		assertNotNull("the play key does not replay the loaded flight", SimulationState.getInstance().getHelicopter());
		Playback.getInstance().play(1);
		assertNull(SimulationState.getInstance().getHelicopter());
	}

	@Test
	public void step2bAReplayDuringATrainingKeepsTheTrainingsRulesThenTheReplayModeShowsTheTracksSpeeds() throws Exception {
		final MainFrame frame = TestEngine.frame();
		final Menu file = new MainMenu(frame, TestEngine.start()).getMenu();
		final Menu menu = new FlightMenu(frame, TestEngine.start()).getMenu();
		final Field views = MainFrame.class.getDeclaredField("displayMenu");
		views.setAccessible(true);
		final Menu lookAt = (Menu) FlightJobsTest.item(((HeliViewMenu) views.get(frame)).getViewMenu(), "lookAt");
		// a track that climbs at 2 m/s and flies 5 m/s ahead
		final StringBuilder track = new StringBuilder();
		for (int i = 0; i < 100; i++) {
			// Per 0.1 s, x grows by 0.5 (5 m/s) and y by 0.2 (2 m/s). z is 0 and the orientation
			// is identity.
			track.append(i * 0.1f).append(' ').append(i * 0.5f).append(' ').append(1.0f + i * 0.2f).append(" 0 1 0 0 0 1 0 0 0 1\n");
		}
		Files.write(new File(AppPaths.getCurrentFlightFile()).toPath(), track.toString().getBytes());
		final String[] sceneItems = { "sceneSelection", "saveSveneAs", "utilitySelection" };
		final ControlManager trainer = ControlManager.getInstance();
		trainer.setRenderLoop(TestEngine.start());
		// A training started before the replay makes it TRAINING_WITH_OBJECTS with the scene items
		// disabled.
		trainer.setModeEnabled(ControlManager.MODE_BALLOONS, true);
		Playback.getInstance().play(1);
		assertNotNull("no replay", SimulationState.getInstance().getHelicopter());
		assertEquals(ConnectionState.TRAINING_WITH_OBJECTS, EventManager.getInstance().getState());
		for (int i = 0; i < sceneItems.length; i++) {
			assertFalse(sceneItems[i], FlightJobsTest.item(file, sceneItems[i]).isEnabled());
		}
		// Ending the training leaves the replay running in VIDEO.
		trainer.setModeEnabled(ControlManager.MODE_BALLOONS, false);
		assertEquals(ConnectionState.VIDEO, EventManager.getInstance().getState());
		// The status line shows the replayed helicopter's speeds once its view is chosen.
		FlightJobsTest.choose(FlightJobsTest.item(lookAt, "videoHeli"));
		final StatusLineText labels = frame.getStatusLineText();
		final String line = FlightJobsTest.statusLine();
		assertTrue(line, line.contains(labels.rateOfAscendLabel + ": 2.0 m/s") && line.contains(labels.groundSpeedLabel + ": 5.0 m/s"));
		FlightJobsTest.choose(FlightJobsTest.item(menu, "playStop"));
		assertNull(SimulationState.getInstance().getHelicopter());
		for (int i = 0; i < sceneItems.length; i++) {
			assertTrue(sceneItems[i], FlightJobsTest.item(file, sceneItems[i]).isEnabled());
		}
	}

	@Test
	public void step3StatisticsCountACrashAndAResetShowThemAndKeepThem() throws Exception {
		final HeliRenderLoop engine = TestEngine.start();
		final Collider collider = EngineSceneTest.flyTrainer(engine).getCollider();
		// The count persists between runs, so only differences from this baseline are checked.
		final long crashes = FlightStatistics.getInstance().getCrashCount();
		// With UseResetAsCrash the reset counts as one crash and the real crash as a second:
		// crashes + 2.
		GameOptions.getInstance().setBoolean("UseResetAsCrash", true);
		SimulationState.getInstance().setResetRequested(true);
		TestEngine.awaitFrames(3);
		collider.crash();
		TestEngine.awaitFrames(3);
		assertEquals(crashes + 2, FlightStatistics.getInstance().getCrashCount());
		// A further reset right after the crash adds nothing.
		SimulationState.getInstance().setResetRequested(true);
		TestEngine.awaitFrames(3);
		assertEquals(crashes + 2, FlightStatistics.getInstance().getCrashCount());
		final AxisSettings stick = new AxisSettings();
		collider.setInput(stick);
		stick.setPitch(1.0f);
		final float ground = collider.getPosition().getY();
		// Up to 100 × 50 ms = 5 s for the reset helicopter to climb 0.5 m.
		for (int i = 0; i < 100 && collider.getPosition().getY() < ground + 0.5f; i++) {
			Thread.sleep(50L);
		}
		assertTrue("the reset helicopter does not lift", collider.getPosition().getY() >= ground + 0.5f);
		// Saved so the helicopter table has rows.
		engine.saveFlightTime();

		final MainFrame frame = TestEngine.frame();
		// Built on the event thread. await then finds it once it shows.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				new StatsDialog(frame, false).setVisible(true);
			}
		});
		final StatsDialog dialog = FlightJobsTest.await(StatsDialog.class, null);
		// Indexes count tables breadth-first from 0, so they follow the dialog's layout.
		final JTable numbers = FlightJobsTest.find(dialog.getContentPane(), JTable.class, 1);
		final JTable helicopters = FlightJobsTest.find(dialog.getContentPane(), JTable.class, 2);
		assertEquals("" + (crashes + 2), numbers.getValueAt(0, 1));
		assertTrue(helicopters.getRowCount() > 0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The button in column 3 clears only the shown value. The statistics change on OK,
				// as the asserts around it show.
				numbers.editCellAt(0, 3);
				((AbstractButton) numbers.getEditorComponent()).doClick();
			}
		});
		assertEquals("0", numbers.getValueAt(0, 1));
		assertEquals(crashes + 2, FlightStatistics.getInstance().getCrashCount());
		FlightJobsTest.click(dialog, AppContext.getInstance().getBundle().getString("buttonOK"));
		assertEquals(0L, FlightStatistics.getInstance().getCrashCount());

		collider.crash();
		TestEngine.awaitFrames(3);
		FlightStatistics.getInstance().save();
		final Field instance = FlightStatistics.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the singleton makes getInstance read back the saved statistics, so 1 proves the
		// crash was stored.
		instance.set(null, null);
		assertEquals(1L, FlightStatistics.getInstance().getCrashCount());
		assertTrue(FlightStatistics.getInstance().getHelicopterCount() > 0);
	}

	@Test
	public void step4HelicoptersStandingOnFieldWithTheSticksCentredKeepTheirHeading() throws Exception {
		final HeliRenderLoop engine = TestEngine.start();
		final String[] names = { "Trainer", "Tri" };
		final Matrix3f axes = new Matrix3f();
		try {
			for (int i = 0; i < 4; i++) {
				// i = 0, 1 use SkyBox and i = 2, 3 use Scene3D, so each helicopter stands on both
				// variants.
				assertTrue(engine.loadAirport(AppPaths.getAirportFile("Field"), i < 2 ? "SkyBox" : "Scene3D", null, 80));
				PauseManager.getInstance().pause();
				Thread.sleep(100L);
				engine.setPendingHelicopter(new HelicopterModel(AppPaths.getHelicopterFile(names[i % 2]), false, false));
				engine.loadPendingEntities();
				PauseManager.getInstance().resume();
				final Collider collider = engine.getSelectedHelicopter().getCollider();
				final AxisSettings stick = new AxisSettings();
				collider.setInput(stick);
				// collective low: the rotor runs up, then the model stands
				stick.setPitch(-1.0f);
				// Two seconds of run-up before the first heading is taken.
				Thread.sleep(2000L);
				collider.copyOrientation(axes);
				// Heading in the horizontal plane from orientation elements m20 and m00. It may
				// drift at most 0.03 rad (≈ 1.7°) over 10 s.
				final double heading = Math.atan2(axes.m20(), axes.m00());
				Thread.sleep(10000L);
				collider.copyOrientation(axes);
				assertEquals(names[i % 2] + " " + i, heading, Math.atan2(axes.m20(), axes.m00()), 0.03);
			}
		} finally {
			// SkyBox restored for the tests that follow.
			engine.loadAirport(AppPaths.getAirportFile("Field"), "SkyBox", null, 80);
		}
	}
}
