package app.plasma.world;

import app.core.AppContext;
import app.physics.particles.ParticleManager;
import app.plasma.registry.HudOverlay;
import app.plasma.registry.LightController;
import app.plasma.registry.OrbitCamera;
import app.plasma.registry.SceneManager;
import app.plasma.registry.ShadowController;
import app.plasma.registry.ShadowControllerAlt;
import app.plasma.registry.WindMeter;
import app.settings.ApplicationSettings;
import app.training.ui.ControlManager;
import app.ui.menu.HeliViewMenu;
import app.ui.menu.MainFrame;
import app.ui.menu.MainMenu;
import app.ui.menu.RecentItems;
import app.ui.menu.StatusLineText;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JTextField;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.agent.ByteBuddyAgent;
import net.bytebuddy.dynamic.loading.ClassReloadingStrategy;
import net.bytebuddy.implementation.FixedValue;
import net.bytebuddy.matcher.ElementMatchers;

import org.jagatoo.input.InputSystem;
import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.loop.opscheduler.ScheduledOperation;

import sun.reflect.ReflectionFactory;

/**
 * The engine in tests. The engine's constructor checks that it runs from the stamped release jar; for this test JVM
 * only, {@link #prepare()} redefines that check to pass, so that tests start behind it. {@link #start()} builds one
 * engine for all tests of the JVM, with the stand-in stick and a fresh user folder, in a main window that holds what
 * the engine uses (settings, status line, menus), with the managers and the simulation thread wired as the program's
 * start does, and runs it.
 * {@link #registerKeyboard()} registers the keyboard of the canvas as the engine's registerInput does, without its
 * loop.
 */
public final class TestEngine {

	private static boolean prepared = false;
	private static MainFrame frame = null;
	private static HeliRenderLoop engine = null;

	private TestEngine() {
	}

	/**
	 * Redefines the engine's jar check for this JVM; call it before the first engine is created.
	 */
	public static synchronized void prepare() {
		if (!TestEngine.prepared) {
			ByteBuddyAgent.install();
			new ByteBuddy().redefine(HeliRenderLoop.class).method(ElementMatchers.named("verifyJar")).intercept(FixedValue.value(true)).make()
					.load(HeliRenderLoop.class.getClassLoader(), ClassReloadingStrategy.fromInstalledAgent());
			TestEngine.prepared = true;
		}
	}

	/**
	 * Gets the running engine of this JVM, started on the first call with a fresh user folder.
	 *
	 * @return the engine
	 */
	public static synchronized HeliRenderLoop start() throws Exception {
		if (TestEngine.engine != null) {
			return TestEngine.engine;
		}
		if (System.getProperty("program.userdir") == null) {
			System.setProperty("program.userdir", new File(System.getProperty("java.io.tmpdir"), "engine-" + System.nanoTime()).getPath());
		}
		if (System.getProperty("jinput.plugins") == null) {
			System.setProperty("jinput.plugins", "net.java.games.input.standin.StandInEnvironment");
			System.setProperty("jinput.useDefaultPlugin", "false");
		}
		TestEngine.prepare();
		AppContext.initialize();
		final MainFrame mainFrame = TestEngine.newFrame();
		final ApplicationSettings settings = new ApplicationSettings();
		TestEngine.set(mainFrame, "settings", settings);
		TestEngine.set(mainFrame, "statusLineText", new StatusLineText());
		TestEngine.set(mainFrame, "statusLine", new JTextField());
		TestEngine.set(mainFrame, "helicopterHistory", new RecentItems(settings.getHelicopterHistory(), false));
		TestEngine.set(mainFrame, "airportHistory", new RecentItems(settings.getAirportHistory(), true));
		TestEngine.set(mainFrame, "hudArea", Float.valueOf(settings.getHudArea()));
		TestEngine.set(mainFrame, "hudXSticks", Float.valueOf(settings.getHudXSticks()));
		TestEngine.set(mainFrame, "hudYSticks", Float.valueOf(settings.getHudYSticks()));
		TestEngine.set(mainFrame, "stallArea", Float.valueOf(settings.getStallArea()));
		TestEngine.set(mainFrame, "hudXStall", Float.valueOf(settings.getHudXStall()));
		TestEngine.set(mainFrame, "hudYStall", Float.valueOf(settings.getHudYStall()));
		TestEngine.set(mainFrame, "slipArea", Float.valueOf(settings.getSlipArea()));
		TestEngine.set(mainFrame, "hudXSlip", Float.valueOf(settings.getHudXSlip()));
		TestEngine.set(mainFrame, "hudYSlip", Float.valueOf(settings.getHudYSlip()));
		TestEngine.set(mainFrame, "sideArea", Float.valueOf(settings.getSideArea()));
		TestEngine.set(mainFrame, "hudXSide", Float.valueOf(settings.getHudXSide()));
		TestEngine.set(mainFrame, "hudYSide", Float.valueOf(settings.getHudYSide()));
		TestEngine.set(mainFrame, "windArea", Float.valueOf(settings.getWindArea()));
		TestEngine.set(mainFrame, "hudXWind", Float.valueOf(settings.getHudXWind()));
		TestEngine.set(mainFrame, "hudYWind", Float.valueOf(settings.getHudYWind()));
		final HeliRenderLoop loop = new HeliRenderLoop(mainFrame, false, false, false, 0);
		TestEngine.set(mainFrame, "engine", loop);
		TestEngine.set(mainFrame, "fileMenu", new MainMenu(mainFrame, loop));
		final HeliViewMenu viewMenu = new HeliViewMenu(mainFrame, loop);
		TestEngine.set(mainFrame, "displayMenu", viewMenu);
		FlightRecorder.getInstance().setEngine(loop);
		app.scene.marker.FlightPath.getInstance().setEngine(loop);
		SoundSystem.getInstance().setEngine(loop);
		app.plasma.world.InputSystem.getInstance().setEngine(loop);
		PhysicsSystem.getInstance().setEngine(loop);
		PluginLoader.getInstance().setEngine(loop);
		ControlManager.getInstance().setRenderLoop(loop);
		ParticleManager.getInstance().setEngine(loop);
		PluginLoader.getInstance().addPlugin(HudOverlay.getInstance());
		PluginLoader.getInstance().addPlugin(SceneManager.getInstance());
		PluginLoader.getInstance().addPlugin(ParticleManager.getInstance());
		PluginLoader.getInstance().addPlugin(LightController.getInstance());
		PluginLoader.getInstance().addPlugin(ShadowController.getInstance());
		PluginLoader.getInstance().addPlugin(ShadowControllerAlt.getInstance());
		PluginLoader.getInstance().addPlugin(OrbitCamera.getInstance());
		HudOverlay.getInstance().setLayout(mainFrame);
		HudOverlay.getInstance().setDisplayMenu(viewMenu);
		LightController.getInstance().setFrame(mainFrame);
		LightController.getInstance().setDisplayMenu(viewMenu);
		ShadowController.getInstance().setFrame(mainFrame);
		ShadowController.getInstance().setDisplayMenu(viewMenu);
		ShadowControllerAlt.getInstance().setFrame(mainFrame);
		ShadowControllerAlt.getInstance().setDisplayMenu(viewMenu);
		WindMeter.getInstance().setFrame(mainFrame);
		WindMeter.getInstance().setDisplayMenu(viewMenu);
		PluginLoader.loadAll();
		loop.setStatusLineFormat(0);
		loop.initDisplay();
		loop.startRendering();
		new UpdateThread(mainFrame).start();
		TestEngine.frame = mainFrame;
		TestEngine.engine = loop;
		TestEngine.awaitFrames(3);
		return loop;
	}

	/**
	 * Gets the main window of the engine.
	 *
	 * @return the window
	 */
	public static synchronized MainFrame frame() throws Exception {
		TestEngine.start();
		return TestEngine.frame;
	}

	/**
	 * Registers the keyboard of the canvas, as the engine's registerInput does, without its loop.
	 */
	public static void registerKeyboard() throws Exception {
		InputSystem.getInstance().registerNewKeyboardAndMouse(TestEngine.start().getEnvironment().getCanvas().getPeer());
	}

	/**
	 * Waits until the render loop has run some more frames.
	 *
	 * @param frames
	 *            the number of frames
	 */
	public static void awaitFrames(final int frames) throws Exception {
		final CountDownLatch latch = new CountDownLatch(frames);
		TestEngine.start().getOperationScheduler().scheduleOperation(new ScheduledOperation() {
			private boolean alive = true;

			public boolean isPersistent() {
				return true;
			}

			public void setAlive(final boolean alive) {
				this.alive = alive;
			}

			public boolean isAlive() {
				return this.alive && latch.getCount() > 0;
			}

			public void update(final long gameTime, final long frameTime, final TimingMode timingMode) {
				latch.countDown();
			}
		});
		if (!latch.await(20L, TimeUnit.SECONDS)) {
			throw new AssertionError("the render loop does not run");
		}
	}

	/**
	 * Makes the main window without running its constructor (that starts the whole program): only the window's own
	 * construction runs.
	 */
	private static MainFrame newFrame() throws Exception {
		final Constructor<?> constructor = ReflectionFactory.getReflectionFactory().newConstructorForSerialization(MainFrame.class, JFrame.class.getDeclaredConstructor());
		return (MainFrame) constructor.newInstance();
	}

	private static void set(final Object target, final String name, final Object value) throws Exception {
		final Field field = MainFrame.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}
}
