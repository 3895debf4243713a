/*
 * Runs the simulator's frame loop on top of the Xith3D input render loop. The constructor checks
 * the application jar, builds the environment, canvas, HUD overlays, sound driver and wind, and
 * schedules the scene manager, screenshot capture, wind and render task on the loop's operation
 * scheduler. Scene content is never attached here directly: airports, lights, props and
 * helicopters are queued as NodeEntry objects in renderables or removedRenderables, which other
 * code reads through their getters. A flight is built in order: loadAirport first, then
 * setPendingHelicopter and addPendingUtility, then loadPendingEntities, which holds the physics
 * system's lock while it clears and recreates the models. Key events drive the orbit camera, or
 * rotate the airport in camera mode 2, and a static update writes flight values into the main
 * window's status line.
 */
package app.plasma.world;

import app.audio.SoundDriver;
import app.core.AppContext;
import app.dialog.ProgressListener;
import app.dialog.UserProfile;
import app.mode.ConnectionState;
import app.mode.EventManager;
import app.heli.control.Collider;
import app.physics.particles.ParticleManager;
import app.input.InputHandler;
import app.input.MouseHandler;
import app.input.binding.ActionBinding;
import app.input.binding.ChannelRegistry;
import app.joystick.Joystick;
import app.model.ColorSet;
import app.model.HelicopterModel;
import app.model.Helicopter;
import app.model.HelicopterInfo;
import app.model.LampNode;
import app.model.ObjectModel;
import app.model.NodeEntry;
import app.model.UtilityItem;
import app.multiplayer.MultiplayerSession;
import app.multiplayer.PilotEntry;
import app.paths.AppPaths;
import app.physics.rope.ContactSolver;
import app.plasma.registry.HudOverlay;
import app.plasma.registry.Jitter;
import app.plasma.registry.LightController;
import app.plasma.registry.OrbitCamera;
import app.plasma.registry.RenderTask;
import app.plasma.registry.SceneManager;
import app.plasma.registry.ScreenshotCapture;
import app.plasma.registry.ShadowController;
import app.plasma.registry.ShadowControllerAlt;
import app.plasma.registry.WindMeter;
import app.plasma.util.HeightMap;
import app.plasma.util.ShapeTextureManager;
import app.resources.PathResolver;
import app.scene.build.AirportLoader;
import app.scene.build.ModelFactory;
import app.scene.marker.ModelProp;
import app.settings.DisplayManager;
import app.settings.FlightFile;
import app.settings.FlightSettings;
import app.settings.FlightStatistics;
import app.settings.GameOptions;
import app.settings.SceneSettings;
import app.settings.SoundSettings;
import app.settings.StartPosition;
import app.training.ui.HintTimer;
import app.training.ui.LabelHideInterval;
import app.util.FileUtil;
import app.util.MessageDialog;
import app.ui.menu.MainFrame;
import app.ui.menu.StatusLineText;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.imageio.ImageIO;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jagatoo.input.InputSystem;
import org.jagatoo.input.InputSystemException;
import org.jagatoo.input.devices.components.Key;
import org.jagatoo.input.devices.components.KeyID;
import org.jagatoo.input.devices.components.Keys;
import org.jagatoo.input.events.KeyPressedEvent;
import org.jagatoo.input.events.KeyReleasedEvent;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.loop.InputAdapterRenderLoop;
import org.xith3d.loop.RenderLoop.RunMode;
import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.render.Canvas3DPanel;
import org.xith3d.render.Renderer.TransparentSortingPolicy;
import org.xith3d.render.config.CanvasConstructionInfo;
import org.xith3d.render.config.OpenGLLayer;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Light;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.View;
import org.xith3d.ui.hud.HUD;
import org.xith3d.ui.hud.base.Widget;
import org.xith3d.ui.hud.widgets.Label;

/**
 * Render loop of the simulator: owns the 3D environment, the scene content, the HUD and the keyboard camera control.
 */
public final class HeliRenderLoop extends InputAdapterRenderLoop {
	
	/**
	 * Set in the static block and used whenever the main frame names no OpenGL layer.
	 */
	private static OpenGLLayer defaultGLLayer;
	/**
	 * Static so setRunMode can be called before an instance exists; startRendering passes it to
	 * begin, and haltLoop reads it.
	 */
	private static RunMode runMode;
	/**
	 * Compared with token in registerInput and hashed into syncCounters[1] by updateSyncCounters;
	 * setStatusText also rebuilds the title.
	 */
	private String statusText;
	/**
	 * Text of the first jar entry whose name ends in txt, read by verifyJar and shown on the HUD
	 * by showStartupHints.
	 */
	private String jarNoticeText;
	/**
	 * Replaced by loadSeed with the sum of the decoded bytes plus 766, modulo 500.
	 */
	private int seedOffset;
	/**
	 * Filled by loadSeed from the profile image; registerInput repeats until statusText equals it.
	 */
	private String token;
	/**
	 * Result of initJoystick: 0 with no usable stick, 1 with a stick, 2 with a stick that has idle
	 * up.
	 */
	private int joystickStatus;
	/**
	 * Ranges from 0 to 2; in mode 2 the arrow keys rotate the airport instead of steering the
	 * orbit camera.
	 */
	private int cameraMode;
	private View view;
	private Xith3DEnvironment environment;
	private Canvas3DPanel canvasPanel;
	/**
	 * Parent group given to every NodeEntry this class queues, whether for adding or removing.
	 */
	private BranchGroup rootBranch;
	/**
	 * Non-null only while the grid built by ModelFactory.buildGrid is queued for display;
	 * toggleFrontGroup flips it.
	 */
	private Group frontGroup;
	/**
	 * Non-null only while the line segments from ModelFactory.buildLineSegments are queued;
	 * toggleBackGroup flips it.
	 */
	private Group backGroup;
	/**
	 * Focus-loss pause that checkPauseState keeps; it is separate from the pause that setPaused
	 * passes to PauseManager.
	 */
	private boolean paused;
	/**
	 * False when SoundDriver.create returned null; every call on soundDriver in this class is
	 * guarded by it.
	 */
	private boolean soundReady;
	private Joystick joystick;
	private LampNode airport;
	/**
	 * Raw Vector of the pilot's model and every utility model; elements are cast to Helicopter
	 * when read.
	 */
	private Vector helicopters;
	private MainFrame mainFrame;
	private SoundDriver soundDriver;
	/**
	 * The pilot's own model; it is also an element of helicopters while loaded.
	 */
	private Helicopter selectedHelicopter;
	/**
	 * Wall-clock milliseconds when the selected helicopter was created; flight times are computed
	 * against it.
	 */
	private long flightStartTime;
	private Jitter wind;
	/**
	 * Queue of scene nodes to attach; this class only appends to it.
	 */
	private Vector renderables;
	/**
	 * Queue of scene nodes to detach; removeRenderable appends to it and also updates the
	 * helicopter and airport references.
	 */
	private Vector removedRenderables;
	/**
	 * Every airport loaded so far, in load order; loadAirport appends each new one.
	 */
	private Vector airports;
	/**
	 * Airports that a later loadAirport replaced, after their lights and props were queued for
	 * removal.
	 */
	private Vector previousAirports;
	/**
	 * Description of the pilot's model that placePendingEntities recreates; after a load it is
	 * rewritten from the created model's info.
	 */
	private HelicopterInfo pendingHelicopter;
	/**
	 * UtilityItem entries that placePendingEntities turns into models; entries that fail to load
	 * are dropped from it.
	 */
	private Vector pendingUtilities;
	/**
	 * Window title prefix ending in "FPS: ", to which onFPSCountIntervalHit appends the current
	 * rate.
	 */
	private String title;
	private DisplayManager displayManager;
	private String helicopterName;
	private String airportName;
	private HUD hud;
	/**
	 * Slot 0 holds token's hash and slot 1 holds statusText's hash after updateSyncCounters;
	 * waitForSync and advanceSync poll them.
	 */
	private long[] syncCounters;
	/**
	 * Volume from the sound settings as a fraction, e.g. a setting of 75 gives 0.75.
	 */
	private float soundVolume;
	private boolean soundEnabled;
	/**
	 * Volume held while the window lacks focus, so checkPauseState can restore it afterwards.
	 */
	private float savedVolume;
	/**
	 * Built once by getKeyIdMap and then reused by both key handlers.
	 */
	private static int[] keyCodeMap;
	private ProgressListener startListener;
	/**
	 * 0 shows only the flight values; any larger value also adds the position and the light
	 * direction.
	 */
	private int statusLineFormat;
	/**
	 * Instance read by the static updateStatusLine; only setStatusLineFormat sets it, so the
	 * status line stays empty until that method is called.
	 */
	private static HeliRenderLoop statusLineLoop;
	/**
	 * Last text posted to the status line, so an unchanged line is not queued on the Swing thread
	 * again.
	 */
	private static String statusLineShown;


	/**
	 * Creates the render loop, the canvas and the HUD overlays.
	 */
	public HeliRenderLoop(final MainFrame mainFrame, final boolean useVBOs, final boolean useDisplayLists, final boolean wireframe, int transparentSortingPolicy) {
		// Starting values that registerInput and the sync methods compare until setStatusText and
		// loadSeed replace them.
		this.statusText = "s";
		this.seedOffset = 73;
		this.token = "";
		this.cameraMode = 0;
		this.canvasPanel = null;
		this.frontGroup = null;
		this.backGroup = null;
		this.flightStartTime = 0L;
		// The counters start unequal, so waitForSync blocks until the two slots are made equal.
		this.syncCounters = new long[] { 0L, 1L };
		this.savedVolume = 0.0f;
		HeightMap.register(this);
		// A value of zero or below leaves the frame rate uncapped.
		final int maxFps = GameOptions.getInstance().getMaxFps();
		if (maxFps > 0) {
			this.setMaxFPS(maxFps);
		}
		// Sets how often onFPSCountIntervalHit fires, and with it how often the title is
		// rewritten.
		this.setFPSCalcInterval(5000000L);
		// Runs before any window or environment exists, and ends the program on failure.
		this.verifyJar();
		this.mainFrame = mainFrame;
		this.helicopterName = "";
		this.airportName = "";
		// Builds the title prefix before rendering starts so the first FPS update has something to
		// extend.
		this.updateTitle();
		this.environment = new Xith3DEnvironment(this);
		// Policies 0 to 3 each pick a sorting mode; any other value falls back to front-to-back,
		// the same as 0.
		switch (transparentSortingPolicy) {
			case 0: {
				this.environment.getRenderer().setTransparentSortingPolicy(TransparentSortingPolicy.SORT_FRONT_TO_BACK);
				break;
			}
			case 1: {
				this.environment.getRenderer().setTransparentSortingPolicy(TransparentSortingPolicy.SORT_BY_Z_VALUE);
				break;
			}
			case 2: {
				this.environment.getRenderer().setTransparentSortingPolicy(TransparentSortingPolicy.SORT_BOUNDING_SPHERE_AND_EYE_RAY_INTERSECTION);
				break;
			}
			case 3: {
				this.environment.getRenderer().setTransparentSortingPolicy(TransparentSortingPolicy.SORT_NONE);
				break;
			}
			default: {
				this.environment.getRenderer().setTransparentSortingPolicy(TransparentSortingPolicy.SORT_FRONT_TO_BACK);
				break;
			}
		}
		this.rootBranch = new BranchGroup();
		this.environment.addPerspectiveBranch(this.rootBranch);
		this.view = this.environment.getView();
		SceneManager.getInstance().setRenderer(this);
		// The scene manager runs as a scheduled operation of this loop, with this loop set as its
		// renderer on the line above.
		this.getOperationScheduler().scheduleOperation(SceneManager.getInstance());
		// A null option keeps the default layer; an unknown string is reported on the console and
		// also keeps it.
		final String layerOption = mainFrame.getOpenGLLayer();
		OpenGLLayer glLayer = HeliRenderLoop.defaultGLLayer;
		if (layerOption != null) {
			if (layerOption.equals("LWJGL_AWT")) {
				glLayer = OpenGLLayer.LWJGL_AWT;
			} else if (layerOption.equals("JOGL_AWT")) {
				glLayer = OpenGLLayer.JOGL_AWT;
			} else if (layerOption.equals("LWJGL")) {
				glLayer = OpenGLLayer.LWJGL;
			} else {
				System.out.println("OpenGLLayer option unknown.");
			}
		}
		System.out.println("Using openGLLayer " + glLayer.name());
		this.displayManager = new DisplayManager(glLayer);
		System.out.println("Found " + this.displayManager.getModeCount() + " display modes");
		final int[] resolution = GameOptions.getInstance().getResolution();
		// The resolution array holds width at index 0 and height at index 1.
		this.displayManager.setMode(resolution[0], resolution[1], GameOptions.getInstance().getBitDepth(), GameOptions.getInstance().getRefreshRate());
		final CanvasConstructionInfo canvasConstruction = new CanvasConstructionInfo();
		// The canvas uses whatever mode the display manager settled on, which may not be the one
		// requested.
		canvasConstruction.setDisplayMode(this.displayManager.getMode(this.displayManager.getCurrentModeIndex()));
		canvasConstruction.setOpenGLLayer(this.displayManager.getLayer());
		canvasConstruction.setVSyncEnabled(GameOptions.getInstance().isVsync());
		canvasConstruction.setFSAAMode(GameOptions.getInstance().getFsaa());
		this.canvasPanel = new Canvas3DPanel(canvasConstruction);
		this.canvasPanel.getCanvas().getRenderOptions().setVBOsEnabled(useVBOs);
		this.canvasPanel.getCanvas().getRenderOptions().setDisplayListsEnabled(useDisplayLists);
		this.canvasPanel.getCanvas().getRenderOptions().setWireframeModeEnabled(wireframe);
		this.environment.addCanvas(this.canvasPanel.getCanvas());
		this.mainFrame.addCanvas(this.canvasPanel);
		ChannelRegistry.getInstance().register(this);
		// The joystick is set up after the channel registry knows this loop, and before the HUD
		// overlays that depend on it.
		this.joystickStatus = this.initJoystick();
		this.hud = new HUD(this.environment.getCanvas().getWidth(), this.environment.getCanvas().getHeight(), 1000.0f);
		SceneManager.getInstance().addHud(this.hud);
		// The stick overlay is set up only when a joystick object exists, even if that object has
		// no stick.
		if (this.joystick != null) {
			HudOverlay.getInstance().setHud(this.hud);
			if (this.mainFrame.getSettings().isHudSticksVisible()) {
				// Each overlay whose setting is on is shown after a delay of 10; every overlay is
				// added as an effect whether shown or not.
				HudOverlay.requestShowDelayed(10);
			}
			SceneManager.getInstance().addEffect(HudOverlay.getInstance());
		}
		LightController.getInstance().setHud(this.hud);
		if (this.mainFrame.getSettings().isHudStallVisible()) {
			LightController.scheduleDelay(10);
		}
		SceneManager.getInstance().addEffect(LightController.getInstance());
		ShadowController.getInstance().setHud(this.hud);
		if (this.mainFrame.getSettings().isHudSlipVisible()) {
			ShadowController.scheduleDelay(10);
		}
		SceneManager.getInstance().addEffect(ShadowController.getInstance());
		ShadowControllerAlt.getInstance().setHud(this.hud);
		if (this.mainFrame.getSettings().isHudSideVisible()) {
			ShadowControllerAlt.scheduleDelay(10);
		}
		SceneManager.getInstance().addEffect(ShadowControllerAlt.getInstance());
		WindMeter.getInstance().setHud(this.hud);
		if (this.mainFrame.getSettings().isHudWindVisible()) {
			WindMeter.scheduleDelay(10);
		}
		SceneManager.getInstance().addEffect(WindMeter.getInstance());
		this.airports = new Vector();
		this.previousAirports = new Vector();
		MouseHandler.getInstance().register(this);
		this.renderables = new Vector();
		InputHandler.getInstance().register(this);
		this.removedRenderables = new Vector();
		this.helicopters = new Vector();
		this.pendingUtilities = new Vector();
		ScreenshotCapture.getInstance().setEnvironment(this.environment);
		this.getOperationScheduler().scheduleOperation(ScreenshotCapture.getInstance());
		// Assumed true, then cleared below if the driver could not be created; loadSoundSettings
		// runs only on success.
		this.soundReady = true;
		this.soundDriver = SoundDriver.create();
		if (this.soundDriver == null) {
			System.out.println("Sound Driver could not be initialized. OpenAL is missing?");
			new MessageDialog(this.mainFrame.getProgress(), "openAL sound driver couldn't be found");
			this.soundReady = false;
		} else {
			this.loadSoundSettings();
		}
		OrbitCamera.getInstance().setSink(this.soundDriver, this.soundReady);
		// Any value of the system property turns the texture cache on; without the property the
		// cache is off.
		if (System.getProperty("heliX.enableTextureCache") != null) {
			TextureLoader.getInstance().getCache().setEnabled(true);
			System.out.println("Texture cache enabled");
		} else {
			TextureLoader.getInstance().getCache().setEnabled(false);
		}
		// Geometry nearer than 0.3 or farther than 700 scene units from the eye is clipped.
		this.view.setFrontClipDistance(0.3f);
		this.view.setBackClipDistance(700.0f);
		OrbitCamera.getInstance().setView(this.view);
		OrbitCamera.getInstance().setSink(this.soundDriver, this.soundReady);
		// Default scene settings configure the orbit camera before resetCamera uses it.
		applySettings(new SceneSettings());
		// The view and the orbit camera's view must both be set before this call.
		this.resetCamera();
		this.wind = Jitter.getInstance();
		// Must follow the assignment of wind above, because loadFlightSettings configures it.
		this.loadFlightSettings();
		this.getOperationScheduler().scheduleOperation(this.wind);
		this.getOperationScheduler().scheduleOperation(RenderTask.getInstance(this));
		this.paused = false;
	}

	/**
	 * Initialises the joystick.
	 *
	 * @return 0 without a stick, 2 with idle up, 1 otherwise
	 */
	private int initJoystick() {
		// Any exception from the joystick constructor counts as having no joystick.
		try {
			this.joystick = new Joystick(this);
		} catch (Exception e) {
			this.joystick = null;
		}
		// A joystick object without a stick gives status 0 but stays in the joystick field, so
		// getJoystick can be non-null while the status is 0.
		if (this.joystick == null || this.joystick.getStick() == null) {
			return 0;
		}
		if (this.joystick.hasIdleUp()) {
			return 2;
		}
		return 1;
	}

	/**
	 * Starts the rendering loop.
	 */
	public final void startRendering() {
		// Uses the static run mode, so setRunMode must be called before this to have an effect.
		this.begin(HeliRenderLoop.runMode, TimingMode.NANOSECONDS);
	}

	/**
	 * Sets the progress listener of the start, shared by the start-up windows.
	 *
	 * @param listener
	 *            the listener, or null
	 */
	public final void setSharedListener(final ProgressListener listener) {
		this.startListener = listener;
	}

	/**
	 * Sets the progress listener of the start.
	 *
	 * @param listener
	 *            the listener
	 */
	public final void setListener(final ProgressListener listener) {
		this.startListener = listener;
	}

	/**
	 * Puts the HUD on the canvas; the last step of the start before rendering.
	 */
	public final void initDisplay() {
		// The HUD is attached to the environment only here; widgets added earlier through
		// addWidget already sit in its content pane.
		this.addHUD(this.hud);
		if (this.startListener != null) {
			// Advances the start progress by 15 units when a listener was set.
			this.startListener.advance(15);
		}
	}

	/**
	 * Starts the engine of the helicopter restored at the start, once the window is shown.
	 */
	public final void initialize() {
		this.startHelicopterEngine();
	}

	/**
	 * Asks on the HUD for the registration that gives the author's name.
	 */
	public final void requestAuthor() {
		this.showHint("This copy is not registered", 200.0f, 60.0f);
	}

	/**
	 * Shows the notice of the program on the HUD for some seconds.
	 */
	public final void showStartupHints() {
		this.showHint(this.jarNoticeText, 200.0f, 20.0f);
	}

	/**
	 * Shows a text on the HUD for some seconds.
	 */
	private void showHint(final String text, final float x, final float y) {
		// The label starts hidden; showing and hiding it is left to the intervals attached by
		// addLabelIntervals.
		final Label label = new Label(false, 600.0f, 30.0f);
		label.setText(text);
		label.setVisible(false);
		this.addWidget(label, x, y);
		this.addLabelIntervals(label);
	}

	/**
	 * Shows in the title that a scene is being loaded; the next update of the scene shows its names again.
	 *
	 * @param loading
	 *            true while loading
	 */
	public final void setLoading(final boolean loading) {
		// Passing false with no airport loaded leaves "Loading..." as the airport part of the
		// title.
		if (loading) {
			this.airportName = "Loading...";
		} else if (this.airport != null) {
			this.airportName = this.airport.getLabel();
		}
		this.updateTitle();
	}

	/**
	 * Pauses or resumes the simulation.
	 *
	 * @param paused
	 *            true to pause
	 */
	public final void setPaused(final boolean paused) {
		// Pauses through PauseManager only; the paused field that checkPauseState keeps is not
		// touched.
		if (paused) {
			PauseManager.getInstance().pause();
		} else {
			PauseManager.getInstance().resume();
		}
	}

	/**
	 * Stops the rendering at the end of the program and counts the time of the flight.
	 */
	public final void stop() {
		// Flight time is saved before the loop ends, while the selected helicopter is still set.
		this.saveFlightTime();
		this.end();
	}

	/**
	 * Ends the recording and the replay at the end of the program.
	 */
	public final void shutdown() {
		HeliRenderLoop.stopRecording();
		SimulationState.getInstance().clear();
	}

	/**
	 * Sets the runmode.
	 *
	 * @param mode
	 *            the new runmode
	 */
	public static void setRunMode(final RunMode mode) {
		HeliRenderLoop.runMode = mode;
	}

	/**
	 * Registers keyboard and mouse, repeating until the status text equals the token.
	 */
	public final void registerInput() {
		// A failure on the first registration is only reported on the console.
		try {
			InputSystem.getInstance().registerNewKeyboardAndMouse(this.environment.getCanvas().getPeer());
		} catch (InputSystemException e) {
			System.out.println("InputSystem problems");
		}
		// Repeats the registration, ignoring every exception, as long as statusText differs from
		// token; when they already match it returns at once.
		while (!this.statusText.equals(this.token)) {
			try {
				InputSystem.getInstance().registerNewKeyboardAndMouse(this.environment.getCanvas().getPeer());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Highlights all helicopters, except the one the camera is snapped to.
	 */
	public final void updateHighlights() {
		// First marks the own, replayed and multiplayer models as highlighted; the block below
		// then turns the highlight off for the one the camera follows, so the order matters.
		if (this.selectedHelicopter != null) {
			this.selectedHelicopter.setHighlight(true);
		}
		final Helicopter helicopter;
		if ((helicopter = SimulationState.getInstance().getHelicopter()) != null) {
			helicopter.setHighlight(true);
		}
		if (MultiplayerSession.getInstance().hasSession()) {
			Iterator<PilotEntry> iterator;
			for (iterator = MultiplayerSession.getInstance().getPilots().values().iterator(); iterator.hasNext();) {
				final PilotEntry pilotEntry = iterator.next();
				final Helicopter pilotHelicopter;
				if ((pilotHelicopter = pilotEntry.helicopter) != null) {
					pilotHelicopter.setHighlight(true);
				}
			}
		}
		Helicopter target;
		// Only runs when the camera is snapped to a target and the plugin loader has a selected
		// helicopter.
		if (OrbitCamera.getInstance().isSnappedToTarget() && (target = PluginLoader.getInstance().getSelected()) != null) {
			// Checks the own model first, then the replayed one, then the multiplayer pilots; the
			// else-if chain stops at the first kind that matches.
			if (this.selectedHelicopter != null && this.selectedHelicopter == target) {
				this.selectedHelicopter.setHighlight(false);
			} else {
				final Helicopter replayed;
				if ((replayed = SimulationState.getInstance().getHelicopter()) != null && replayed == target) {
					replayed.setHighlight(false);
				} else if (MultiplayerSession.getInstance().hasSession()) {
					Iterator<PilotEntry> iterator;
					for (iterator = MultiplayerSession.getInstance().getPilots().values().iterator(); iterator.hasNext();) {
						final PilotEntry pilotEntry = iterator.next();
						final Helicopter pilotHelicopter;
						if ((pilotHelicopter = pilotEntry.helicopter) != null && pilotHelicopter == target) {
							pilotHelicopter.setHighlight(false);
						}
					}
				}
			}
		}
	}

	/**
	 * resets the camera's position.
	 */
	public final void resetCamera() {
		// The view goes to the origin at eye height before the orbit camera resets its own
		// position.
		view.setPosition(0.0f, HeightMap.getEyeHeight(), 0.0f);
		OrbitCamera.getInstance().resetPosition();
	}

	/**
	 * updates the sound
	 */
	public final void updateSound() {
		if (this.soundReady) {
			this.soundDriver.update();
		}
	}

	/**
	 * Loads the sound settings.
	 */
	private void loadSoundSettings() {
		if (this.soundReady) {
			final SoundSettings soundSettings = new SoundSettings();
			// Converts the percent setting to a fraction, e.g. 40 becomes 0.4.
			this.soundVolume = soundSettings.getVolume() / 100.0f;
			this.soundEnabled = !soundSettings.isMuted();
			float volume;
			if (!this.soundEnabled) {
				// Muting sets the volume to 0.001, the same value that toggleSound and
				// checkPauseState use.
				volume = 0.001f;
			} else {
				volume = this.soundVolume;
			}
			this.soundDriver.setVolume(volume);
			SoundDriver.setSoundMode(soundSettings.getMode());
			// The offset passed to HeightMap is 0.001 unless the percent option is on, in which
			// case e.g. 20 gives 0.2.
			float offset = 0.001f;
			if (soundSettings.isPercentEnabled()) {
				offset = soundSettings.getPercent() / 100.0f;
			}
			HeightMap.setOffset(offset);
		}
	}

	/**
	 * Toggles the sound mute.
	 */
	public final void toggleSound() {
		// Without a sound driver this does nothing, and soundEnabled keeps its value.
		if (this.soundReady) {
			this.soundEnabled = !this.soundEnabled;
			float volume = this.soundVolume;
			if (!this.soundEnabled) {
				volume = 0.001f;
			}
			this.soundDriver.setVolume(volume);
		}
	}

	/**
	 * (re)Loads the sound settings.
	 */
	public final void reloadSoundSettings() {
		this.loadSoundSettings();
	}

	/**
	 * Loads the flight settings.
	 */
	private void loadFlightSettings() {
		final FlightSettings flightSettings = new FlightSettings();
		// Configures the shared wind from a fresh read of the flight settings.
		this.wind.configure(flightSettings.getWindSpeed(), flightSettings.getWindDirection(), flightSettings.getTurbulence(), flightSettings.getGustPeriod(), flightSettings.getGustPeriod(), flightSettings.isActive());
		// Brightness is only applied when an airport is loaded; otherwise the setting is not used
		// here.
		if (this.airport != null) {
			this.airport.setBrightness(flightSettings.getBrightness());
		}
		// The wind is sent to the multiplayer session only while this program is the online
		// server.
		if (EventManager.getInstance().getState() == ConnectionState.ONLINE_SERVER) {
			MultiplayerSession.getInstance().sendWind((short) -2);
		}
	}

	/**
	 * Reloads the flight settings.
	 */
	public final void reloadFlightSettings() {
		this.loadFlightSettings();
	}

	/**
	 * Gets the view.
	 *
	 * @return a View
	 */
	public final View getView() {
		return this.view;
	}

	/**
	 * Gets the canvas.
	 *
	 * @return a Canvas
	 */
	public final Canvas3DPanel getCanvasPanel() {
		return this.canvasPanel;
	}

	/**
	 * Gets the root.
	 *
	 * @return a Group
	 */
	public final BranchGroup getRootBranch() {
		return this.rootBranch;
	}

	/**
	 * Loads the airport.
	 *
	 * @param type
	 *            the datafile airport type
	 * @param destination
	 *            the destination of the airport
	 * @param progressListener
	 *            the progress listener
	 * @param progress
	 *            the start progress
	 * @return true if succesfully loaded, false if not
	 */
	public final boolean loadAirport(final String type, final String destination, final ProgressListener progressListener, final int progress) {
		// Loading an airport always hides the grid; hideOnly is true, so the grid is never turned
		// on here.
		this.toggleFrontGroup(true);
		// An airport with the same type and subtype is not reloaded, and the full progress amount
		// is reported at once.
		if (this.airport != null && this.airport.getType().equals(type) && this.airport.getSubtype().equals(destination)) {
			if (progressListener != null) {
				progressListener.advance(progress);
			}
			return true;
		}
		// The height map and shape textures are cleared before the load; when the loader returns
		// null, false is returned with these already cleared and the old airport still set.
		HeightMap.reset();
		ShapeTextureManager.getInstance().clear();
		final LampNode newAirport;
		// The loader gets the progress amount minus 10 and the last 10 are reported below, e.g. 40
		// gives 30 to the loader and then 10.
		if ((newAirport = AirportLoader.load(type, destination, this, progressListener, progress - 10)) == null) {
			return false;
		}
		// The old airport's lights and prop groups are queued for removal, and rotating props
		// leave the scene manager; the old airport itself moves to previousAirports.
		if (this.airport != null) {
			final LampNode airport = this.airport;
			final Light[] lights = airport.getLights();
			for (int i = 0; i < lights.length; ++i) {
				this.removeRenderable(new NodeEntry(lights[i], this.rootBranch));
			}
			final Vector listeners = airport.getProps();
			for (int j = 0; j < listeners.size(); j++) {
				this.removeRenderable(new NodeEntry(((ModelProp)listeners.get(j)).getRootGroup(), this.rootBranch));
				if (((ModelProp)listeners.get(j)).isRotating()) {
					SceneManager.getInstance().removeEntity((ModelProp)listeners.get(j));
				}
			}
			this.previousAirports.add(airport);
		}
		this.airports.add(newAirport);
		final Light[] newLights = newAirport.getLights();
		for (int k = 0; k < newLights.length; ++k) {
			this.addRenderable(new NodeEntry(newLights[k], this.rootBranch));
		}
		final Vector newListeners = newAirport.getProps();
		for (int l = 0; l < newListeners.size(); ++l) {
			// Props without a root group are skipped, so they are neither displayed nor added as
			// rotating entities.
			if (((ModelProp)newListeners.get(l)).getRootGroup() != null) {
				this.addRenderable(new NodeEntry(((ModelProp)newListeners.get(l)).getRootGroup(), this.rootBranch));
				if (((ModelProp)newListeners.get(l)).isRotating()) {
					SceneManager.getInstance().addEntity((ModelProp)newListeners.get(l));
				}
			}
		}
		this.resetCamera();
		// The field is switched only after all queuing is done, so removeRenderable calls above
		// never match the new airport.
		this.airport = newAirport;
		if (progressListener != null) {
			progressListener.advance(10);
		}
		return true;
	}

	/**
	 * Adds a renderable to the scene.
	 *
	 * @param obj
	 *            the renderable
	 */
	public final void addRenderable(final NodeEntry obj) {
		this.renderables.add(obj);
	}

	/**
	 * Removes a renderable from the scene.
	 *
	 * @param nodeEntry
	 *            the renderable
	 */
	public final void removeRenderable(final NodeEntry nodeEntry) {
		// Queues the node for removal, then drops it from helicopters if it is a helicopter and
		// clears any reference this loop holds to it.
		this.removedRenderables.add(nodeEntry);
		final Node node;
		if ((node = nodeEntry.getNode()) instanceof Helicopter) {
			this.helicopters.remove(node);
		}
		// The else-if means a node equal to the airport is never compared with the selected
		// helicopter.
		if (node == this.airport) {
			this.airport = null;
		} else if (node == this.selectedHelicopter) {
			// Removing the selected helicopter tells the main window that there is no colour set
			// and no helicopter.
			this.mainFrame.onColorSetChanged((ColorSet)null);
			this.mainFrame.onHelicopterChanged((Collider)null);
			this.selectedHelicopter = null;
		}
	}

	/**
	 * Gets the previous airports.
	 *
	 * @return a Vector
	 */
	public final Vector getPreviousAirports() {
		return this.previousAirports;
	}

	/**
	 * Gets the airports.
	 *
	 * @return the airports
	 */
	public final Vector getAirports() {
		return this.airports;
	}

	/**
	 * Removes a widget from the hud.
	 *
	 * @param widget
	 *            the widget
	 */
	public final void removeWidget(final Widget widget) {
		// Only removes a widget whose container is the HUD's content pane; any other widget is
		// left alone.
		if (this.hud != null && widget.getContainer() == this.hud.getContentPane()) {
			this.hud.getContentPane().removeWidget(widget);
		}
	}

	/**
	 * Adds a widget to the hud.
	 *
	 * @param widget
	 *            the widget
	 * @param x
	 *            the x coordinate of the widget
	 * @param y
	 *            the y coordinate of the widget
	 */
	public final void addWidget(final Widget widget, final float x, final float y) {
		// Only adds a widget that has no container and no HUD yet, so adding the same widget twice
		// has no effect.
		if (this.hud != null && widget.getContainer() == null && widget.getHUD() == null) {
			this.hud.getContentPane().addWidget(widget, x, y);
			this.hud.update();
		}
	}

	/**
	 * Gets the airports generic position.
	 *
	 * @return a Vector3f
	 */
	public final Vector3f getNormal() {
		// updateStatusLine prints this value as the light direction; it is null when no airport is
		// loaded.
		if (this.airport != null) {
			return this.airport.getPosition();
		}
		return null;
	}

	/**
	 * Updates the helicopters positions.
	 */
	private void updateHelicopters() {
		// Calls prepare on every model, including utilities; placePendingEntities calls this after
		// creating them.
		for (int i = 0; i < this.helicopters.size(); ++i) {
			((Helicopter)this.helicopters.elementAt(i)).prepare();
		}
	}

	/**
	 * Refreshes the helicopters.
	 */
	private void refreshHelicopters() {
		// Called after the airport is rotated by the arrow keys in camera mode 2.
		for (int i = 0; i < this.helicopters.size(); ++i) {
			((Helicopter)this.helicopters.elementAt(i)).refresh();
		}
	}

	/**
	 * Pauses the rendering and mutes the sound when the window loses focus. otherwise resumes the rendering and unmutes the sound.
	 */
	public final void checkPauseState() {
		// Saves the volume and mutes only on the first call after focus is lost, so a later call
		// cannot overwrite the saved value with the muted one.
		if (WindowFocus.getInstance().isFocusLost()) {
			if (!this.paused) {
				this.paused = true;
				if (this.soundReady) {
					this.savedVolume = this.soundDriver.getVolume();
					this.soundDriver.setVolume(0.001f);
				}
			}
		} else if (this.paused) {
			this.paused = false;
			if (this.soundReady) {
				this.soundDriver.setVolume(this.savedVolume);
			}
		}
	}

	/**
	 * Hides all highlights.
	 */
	public final void hideHighlights() {
		// Hides every model in helicopters, then the selected one, which is also in that list.
		for (int i = 0; i < this.helicopters.size(); ++i) {
			((Helicopter)this.helicopters.elementAt(i)).setHidden(true);
		}
		if (this.selectedHelicopter != null) {
			this.selectedHelicopter.setHidden(true);
		}
	}

	/**
	 * Hides the highlight of the selected helicopter.
	 */
	public final void setHighlight(final boolean hidden) {
		if (this.selectedHelicopter != null) {
			this.selectedHelicopter.setHidden(true);
		}
	}

	/**
	 * Gets the joystick.
	 *
	 * @return the joystick, or null
	 */
	public final Joystick getJoystick() {
		return this.joystick;
	}

	/**
	 * Reloads the joystick.
	 */
	public final void reloadJoystick() {
		// Needs a joystick object; getJoystick returns null when initJoystick found none.
		this.joystick.reload();
	}

	/**
	 * When fps interval is over, the fps count is added to the title.
	 */
	@Override
	protected final void onFPSCountIntervalHit(final float fps) {
		// The rate is cut to an int, e.g. 59.8 appears as 59.
		super.onFPSCountIntervalHit(fps);
		this.mainFrame.setTitle(this.title + (int) fps);
	}

	/**
	 * On Key Pressed.
	 *
	 * @param keyPressedEvent
	 *            the key pressed event
	 * @param key
	 *            the key
	 */
	public final void onKeyPressed(final KeyPressedEvent keyPressedEvent, final Key key) {
		// getKeyIdMap gives RIGHT 73, LEFT 74, UP 75 and DOWN 76; keys without an entry map to 0
		// and fall to the default branch.
		switch (getKeyIdMap()[key.getKeyID().ordinal()]) {
			case 73: {
				// In mode 2 the right arrow turns the airport by -0.1 on its second axis and
				// refreshes the models so they follow; otherwise the camera yaws.
				if (this.cameraMode == 2) {
					if (this.airport != null) {
						this.airport.rotate(0.0f, -0.1f);
						this.refreshHelicopters();
					}
				} else {
					OrbitCamera.getInstance().setYawSpeed(-1);
				}
				break;
			}
			case 74: {
				if (this.cameraMode == 2) {
					if (this.airport != null) {
						this.airport.rotate(0.0f, 0.1f);
						this.refreshHelicopters();
					}
				} else {
					OrbitCamera.getInstance().setYawSpeed(1);
				}
				break;
			}
			case 75: {
				// Reads as (neither shift key held) or (no grid); with a shift key and a grid the
				// up arrow sets the slide input to 150 instead of pitching.
				if (!keyPressedEvent.getKeyboard().isKeyPressed(Keys.LEFT_SHIFT) && !keyPressedEvent.getKeyboard().isKeyPressed(Keys.RIGHT_SHIFT) || !HeightMap.hasGrid()) {
					if (this.cameraMode == 2) {
						if (this.airport != null) {
							this.airport.rotate(0.03f, 0.0f);
							this.refreshHelicopters();
						}
					} else {
						OrbitCamera.getInstance().setPitchSpeed(1);
					}
				} else {
					OrbitCamera.getInstance().setSlideInput(150);
				}
				break;
			}
			// The down arrow with a shift key and a grid sets the slide input to 0; otherwise it
			// pitches the camera or tilts the airport by -0.03.
			case 76: {
				if (!keyPressedEvent.getKeyboard().isKeyPressed(Keys.LEFT_SHIFT) && !keyPressedEvent.getKeyboard().isKeyPressed(Keys.RIGHT_SHIFT) || !HeightMap.hasGrid()) {
					if (this.cameraMode == 2) {
						if (this.airport != null) {
							this.airport.rotate(-0.03f, 0.0f);
							this.refreshHelicopters();
						}
					} else {
						OrbitCamera.getInstance().setPitchSpeed(-1);
					}
					break;
				}
				OrbitCamera.getInstance().setSlideInput(0);
				break;
			}
			default: {
				break;
			}
		}
		// Zoom keys are matched by raw key code after the switch, so an arrow key that is also a
		// zoom key does both.
		if (key.getKeyCode() == MainFrame.zoomInKey) {
			OrbitCamera.getInstance().setZoomingIn(true);
		} else if (key.getKeyCode() == MainFrame.zoomOutKey) {
			OrbitCamera.getInstance().setZoomingOut(true);
		}
	}

	/**
	 * On Key Released.
	 *
	 * @param keyReleasedEvent
	 *            the key released event
	 * @param key
	 *            the key
	 */
	@Override
	public final void onKeyReleased(final KeyReleasedEvent keyReleasedEvent, final Key key) {
		// Releasing either horizontal arrow stops the yaw and either vertical arrow stops the
		// pitch, also in mode 2 where the camera was not turning.
		switch (getKeyIdMap()[key.getKeyID().ordinal()]) {
			case 73:
			case 74: {
				OrbitCamera.getInstance().setYawSpeed(0);
				break;
			}
			case 75:
			case 76: {
				OrbitCamera.getInstance().setPitchSpeed(0);
				break;
			}
			default: {
				break;
			}
		}
		if (key.getKeyCode() == MainFrame.zoomInKey) {
			OrbitCamera.getInstance().setZoomingIn(false);
		} else if (key.getKeyCode() == MainFrame.zoomOutKey) {
			OrbitCamera.getInstance().setZoomingOut(false);
		}
		// A released key bound in the joystick's key map runs the mapped binding of the channel
		// registry with the value 1.
		if (this.joystick != null) {
			final int keyCode = key.getKeyCode();
			HashMap keyMap;
			if ((keyMap = this.joystick.getKeyMap()) != null && keyMap.containsKey(keyCode)) {
				((ActionBinding)ChannelRegistry.getInstance().getBindings().get((int)keyMap.get(keyCode))).execute(1);
			}
		}
	}

	/**
	 * Gets the helicopters.
	 *
	 * @return a Vector
	 */
	public final Vector getHelicopters() {
		return this.helicopters;
	}

	/**
	 * Gets the airports lampnode.
	 *
	 * @return the lampnode
	 */
	public final LampNode getAirport() {
		return this.airport;
	}

	/**
	 * Gets the scene renderables.
	 *
	 * @return the renderables as a Vector
	 */
	public final Vector getRenderables() {
		return this.renderables;
	}

	/**
	 * Gets the removed renderables.
	 *
	 * @return the renderables as a Vector
	 */
	public final Vector getRemovedRenderables() {
		return this.removedRenderables;
	}

	/**
	 * Gets the main window.
	 *
	 * @return the window
	 */
	public final MainFrame getMainFrame() {
		return this.mainFrame;
	}

	/**
	 * Unloads the flight.
	 */
	public final void resetFlight() {
		// The particle manager and the multiplayer description are cleared even when no helicopter
		// is selected.
		ParticleManager.getInstance().setCollider((Collider) null);
		MultiplayerSession.getInstance().clearPlayerDescription();
		if (this.selectedHelicopter != null) {
			PluginLoader.getInstance().unloadPlugin();
			this.pendingHelicopter = null;
			this.mainFrame.onColorSetChanged((ColorSet)null);
			this.mainFrame.onHelicopterChanged((Collider)null);
			// Seconds flown are the elapsed milliseconds divided by 1000 and cut, e.g. 125,400 ms
			// adds 125 s to that model's total.
			FlightStatistics.getInstance().addHelicopterTime(this.selectedHelicopter.getCollider().getName(), (Calendar.getInstance().getTime().getTime() - this.flightStartTime) / 1000L);
			final Helicopter selectedHelicopter = this.selectedHelicopter;
			// The field is nulled before removeRenderable, so removeRenderable does not notify the
			// main window a second time.
			this.selectedHelicopter = null;
			this.removeRenderable(new NodeEntry(selectedHelicopter, this.rootBranch));
			this.updateHelicopterName();
			this.updateTitle();
		}
	}

	/**
	 * Clears the data.
	 *
	 * @param dropPending
	 *            whether the pending helicopter and utilities are dropped as well
	 */
	public final void clearFlight(final boolean dropPending) {
		MultiplayerSession.getInstance().clearPlayerDescription();
		HeightMap.clear();
		// Same time accounting as resetFlight; the pending helicopter and the plugin are left
		// untouched.
		if (this.selectedHelicopter != null) {
			final Helicopter selectedHelicopter = this.selectedHelicopter;
			FlightStatistics.getInstance().addHelicopterTime(this.selectedHelicopter.getCollider().getName(), (Calendar.getInstance().getTime().getTime() - this.flightStartTime) / 1000L);
			this.selectedHelicopter = null;
			this.removeRenderable(new NodeEntry(selectedHelicopter, this.rootBranch));
		}
		if (dropPending) {
			final SimulationState instance;
			// The simulation state's pending task runs only when pending data is being dropped.
			if ((instance = SimulationState.getInstance()).pendingTask != null) {
				instance.pendingTask.run();
			}
		}
		// Each removal shrinks helicopters, so element 0 is always the next one; the count is
		// taken once before the loop.
		for (int i = 0, size = this.helicopters.size(); i < size; ++i) {
			final Helicopter helicopter = (Helicopter)this.helicopters.elementAt(0);
			this.removeRenderable(new NodeEntry(helicopter, this.rootBranch));
		}
		if (dropPending) {
			this.pendingHelicopter = null;
			this.pendingUtilities.removeAllElements();
		}
		// The main window is told there is no helicopter even when none was loaded.
		this.mainFrame.onColorSetChanged((ColorSet)null);
		this.mainFrame.onHelicopterChanged((Collider)null);
	}

	/**
	 * Restarts the flight.
	 */
	public final void restartFlight() {
		SimulationState.getInstance().setActive(true);
		// Counts the own model, so a reload happens only when utility models exist beside it.
		int ownHelicopters = 0;
		if (this.selectedHelicopter != null) {
			ownHelicopters = 1;
		}
		if (this.helicopters.size() > ownHelicopters) {
			this.clearFlight(false);
			// A restart drops the pending utilities, so only the pending helicopter is recreated.
			this.pendingUtilities.removeAllElements();
			this.loadPendingEntities();
		}
	}

	/**
	 * Saves the flightTime.
	 */
	public final void saveFlightTime() {
		// Adds the seconds since the flight started without resetting flightStartTime, so a second
		// call counts that time again.
		if (this.selectedHelicopter != null) {
			FlightStatistics.getInstance().addHelicopterTime(this.selectedHelicopter.getCollider().getName(), (Calendar.getInstance().getTime().getTime() - this.flightStartTime) / 1000L);
		}
	}

	/**
	 * Returns if the sound is enabled.
	 *
	 * @return the soundstatus
	 */
	public final boolean isSoundReady() {
		return this.soundReady;
	}

	/**
	 * Sets the pending helicopter.
	 *
	 * @param pendingHelicopter
	 *            the pending helicopter
	 */
	public final void setPendingHelicopter(final HelicopterInfo pendingHelicopter) {
		this.pendingHelicopter = pendingHelicopter;
	}

	/**
	 * Adds a pending utility.
	 *
	 * @param utility
	 *            the utilityinfo
	 */
	public final void addPendingUtility(final UtilityItem utility) {
		this.pendingUtilities.add(utility);
	}

	/**
	 * Gets the pending utilities.
	 *
	 * @return the pending utilities.
	 */
	public final Vector getPendingUtilities() {
		return this.pendingUtilities;
	}

	/**
	 * Gets the environment.
	 *
	 * @return the environment
	 */
	public final Xith3DEnvironment getEnvironment() {
		return this.environment;
	}

	/**
	 * Pauses the helicopter engine.
	 */
	public final void pauseHelicopter() {
		final Collider collider;
		if (this.selectedHelicopter != null && (collider = this.selectedHelicopter.getCollider()) != null) {
			collider.failTail();
		}
	}

	/**
	 * Resumes the helicopter engine.
	 */
	public final void resumeHelicopter() {
		final Collider collider;
		if (this.selectedHelicopter != null && (collider = this.selectedHelicopter.getCollider()) != null) {
			collider.collide();
		}
	}

	/**
	 * Loads the pending entities.
	 */
	public final void loadPendingEntities() {
		// no physics step runs while the new bodies are made and put on their places
		synchronized (PhysicsSystem.getInstance()) {
			// The body runs under the physics system's lock.
			this.placePendingEntities();
		}
	}

	/**
	 * Clears the current models, resets the contact solver, creates the pending helicopter and
	 * utilities at the current airport, drops utilities that fail, and refreshes the names shown
	 * in the title. Without an airport each pending model produces a dialog and nothing is
	 * created.
	 */
	private void placePendingEntities() {
		// Pending lists survive this clear, since they are the input for what follows.
		this.clearFlight(false);
		ContactSolver.getInstance().reset();
		final HelicopterInfo helicopterInfo;
		if ((helicopterInfo = this.pendingHelicopter) != null) {
			final String name = helicopterInfo.getName();
			final String subtype = helicopterInfo.getType();
			if (this.airport != null) {
				final Helicopter helicopter;
				// The third argument is false here and true for utilities; a null result leaves no
				// helicopter selected and only shows a dialog.
				if ((helicopter = ModelFactory.createEntity(name, subtype, false, this, false, false)) == null) {
					new MessageDialog(this.mainFrame, "Can't load helicopter " + name);
				} else {
					// Flight time starts counting only once the model exists.
					this.flightStartTime = Calendar.getInstance().getTime().getTime();
					this.helicopters.add(helicopter);
					this.selectedHelicopter = helicopter;
					// The model starts at the airport's current point.
					helicopter.setStart(this.airport.getPoint());
					helicopter.getCollider().setStatusLine(this.mainFrame.getStatusLine());
					helicopter.setHidden(false);
					this.mainFrame.onColorSetChanged(helicopter.getColorSet());
					this.mainFrame.onTextureSetChanged(helicopter.getTextureSet());
					this.mainFrame.onHelicopterChanged(helicopter.getCollider());
					helicopter.getColorSet().refresh();
					helicopter.getTextureSet().refresh();
					this.addRenderable(new NodeEntry(helicopter, this.rootBranch));
					PluginLoader.getInstance().unloadPlugin();
				}
			} else {
				new MessageDialog(this.mainFrame, "no airport selected");
			}
		}
		// Rewrites the pending description from the created model, so a later reload recreates the
		// same helicopter.
		if (this.selectedHelicopter != null) {
			this.pendingHelicopter = this.selectedHelicopter.getInfo();
			// The model the camera follows is shown without a highlight, the same rule as
			// updateHighlights.
			if (OrbitCamera.getInstance().isSnappedToTarget()) {
				this.selectedHelicopter.setHighlight(false);
			} else {
				this.selectedHelicopter.setHighlight(true);
			}
		}
		for (int i = 0; i < this.pendingUtilities.size(); ++i) {
			final UtilityItem utilityItem = (UtilityItem)this.pendingUtilities.elementAt(i);
			final String utilityName = utilityItem.getName();
			final String kind = utilityItem.getType();
			final float[] position = utilityItem.getPosition();
			boolean loaded;
			if (this.airport != null) {
				final Helicopter utility;
				if ((utility = ModelFactory.createEntity(utilityName, kind, true, this, false, false)) == null) {
					loaded = false;
				} else {
					this.helicopters.add(utility);
					this.addRenderable(new NodeEntry(utility, this.rootBranch));
					final ObjectModel modelObject = (ObjectModel)utility;
					// Raises a utility whose bottom would sit below the base height, e.g. y -0.5
					// with radius 0.3 over base 0 gives -0.2 < 0, so y becomes -0.3.
					final float radius = modelObject.getCollider().getOffsetY();
					if (position[1] + radius < HeightMap.getBaseHeight()) {
						position[1] = HeightMap.getBaseHeight() - radius;
					}
					modelObject.setPlacement(position);
					modelObject.setPoint(new Point3f(position[0], position[1], position[2]));
					// The placed model is added to the height map at its final position.
					HeightMap.addBox(modelObject, position);
					loaded = true;
				}
			} else {
				new MessageDialog(this.mainFrame, "no airport selected");
				loaded = false;
			}
			// Failed utilities get the empty name as a mark so the pass below can drop them.
			if (!loaded) {
				new MessageDialog(this.mainFrame, "Unable to load utility " + utilityItem.getName() + ".\n Utility is removed.");
				utilityItem.setName("");
			}
		}
		// Walks backwards so removing an entry does not shift the indexes still to be visited.
		for (int j = this.pendingUtilities.size() - 1; j >= 0; --j) {
			if (((UtilityItem)this.pendingUtilities.elementAt(j)).getName() == "") {
				this.pendingUtilities.remove(j);
			}
		}
		// All created models are prepared before the multiplayer description is updated.
		this.updateHelicopters();
		MultiplayerSession.getInstance().updatePlayerDescription();
		if (this.airport != null) {
			this.airportName = this.airport.getLabel();
		} else {
			// The title shows this text when the flight was built without an airport.
			this.airportName = "No airport selected";
		}
		this.updateHelicopterName();
		this.updateTitle();
	}

	/**
	 * Updates the helicopter name.
	 */
	private void updateHelicopterName() {
		if (this.selectedHelicopter != null) {
			this.helicopterName = this.selectedHelicopter.getCollider().getName();
		} else {
			this.helicopterName = "No helicopter selected";
		}
	}

	/**
	 * Applies the scene settings.
	 */
	public static void applySettings(final SceneSettings sceneSettings) {
		// Static, so scene settings can be applied to the orbit camera without an instance; the
		// constructor calls it with defaults.
		OrbitCamera.getInstance().configure(sceneSettings.isAutoZoom(), sceneSettings.isAutoYaw(), sceneSettings.isAutoPitch(), sceneSettings.getMaxYawSpeed(), sceneSettings.getMaxPitchSpeed(), sceneSettings.getYawDamping(), sceneSettings.getPitchDamping(), sceneSettings.getZoomAdjust(), sceneSettings.getYawZone(), sceneSettings.getPitchZone(), sceneSettings.getFieldOfView(), sceneSettings.isViewEnabled(), sceneSettings.isSmoothingEnabled(), sceneSettings.getZoomSmoothing(), sceneSettings.getAngleSmoothing(), sceneSettings.isScaleWithDistance(), sceneSettings.getFixedDistance(), sceneSettings.getMinFieldOfView(), sceneSettings.getMaxFieldOfView(), sceneSettings.isFollowEnabled(), sceneSettings.getFollowMode(), sceneSettings.getFollowDistance());
	}

	/**
	 * Gets the selected helicopter.
	 */
	public final Helicopter getSelectedHelicopter() {
		return this.selectedHelicopter;
	}

	/**
	 * Starts the helicopter's engine.
	 */
	public final void startHelicopterEngine() {
		if (this.selectedHelicopter != null) {
			this.selectedHelicopter.getCollider().startEngine();
		}
	}

	/**
	 * Gets the display manager.
	 *
	 * @return a DisplayManager
	 */
	public final DisplayManager getDisplayManager() {
		return this.displayManager;
	}

	/**
	 * Updates the window title.
	 */
	private void updateTitle() {
		// Builds the prefix from the user name, airport name and helicopter name;
		// onFPSCountIntervalHit appends the frame rate after "FPS: ".
		this.title = "HELI-X " + 4 + "." + 1 + "." + 1203 + " - " + UserProfile.getUserName() + " - " + this.airportName + " - " + this.helicopterName + " - " + "FPS: ";
	}

	/**
	 * Sets the status text.
	 *
	 * @param statusText
	 *            the statustext
	 */
	public final void setStatusText(final String statusText) {
		this.statusText = statusText;
		this.updateTitle();
	}

	/**
	 * Gets the statustext.
	 */
	public final String getStatusText() {
		return this.statusText;
	}

	/**
	 * Sets what the status line shows: 0 the flight values, 1 also the position and the light direction.
	 *
	 * @param format
	 *            the format
	 */
	public final void setStatusLineFormat(final int format) {
		// Also makes this instance the one the static updateStatusLine reads; the last caller
		// wins.
		this.statusLineFormat = format;
		HeliRenderLoop.statusLineLoop = this;
	}

	/**
	 * Gets the format of the status line.
	 *
	 * @return the format
	 */
	public final int getStatusLineFormat() {
		return this.statusLineFormat;
	}

	/**
	 * Writes the recording, the replay and the flight values of the selected helicopter into the status line.
	 */
	public static void updateStatusLine() {
		// Does nothing until setStatusLineFormat has been called on some instance.
		final HeliRenderLoop loop = HeliRenderLoop.statusLineLoop;
		if (loop == null) {
			return;
		}
		final StatusLineText labels = loop.mainFrame.getStatusLineText();
		final StringBuilder text = new StringBuilder();
		// The recording part appears only while recording, with the time rounded to whole seconds.
		if (FlightRecorder.getInstance().isRecording()) {
			text.append(labels.recordingLabel).append("  ").append(labels.recordingTimeLabel).append(": ").append(Math.round(FlightRecorder.getInstance().getTime())).append(" s   ");
		}
		// The replay part appears only while the simulation state holds a replayed helicopter.
		if (SimulationState.getInstance().getHelicopter() != null) {
			text.append(labels.playBackLabel).append("  ").append(labels.playBackTimeLabel).append(": ").append(Math.round(SimulationState.getInstance().getTime())).append(" s  ").append(labels.playBackSpeedLabel).append(": ").append(SimulationState.getInstance().getSpeed()).append("   ");
		}
		// Uses the plugin loader's selected helicopter, which may be a replayed or multiplayer
		// model rather than the own one.
		final Helicopter helicopter = PluginLoader.getInstance().getSelected();
		final Collider collider;
		if (helicopter != null && (collider = helicopter.getCollider()) != null) {
			final Vector3f position = collider.getPosition();
			final Vector3f velocity = collider.getLinearVelocity();
			// Height above ground to one decimal, e.g. y 12.34 plus offset 0.5 minus ground 2.0
			// gives 10.84, which rounds to 10.8.
			text.append(labels.heightLabel).append(": ").append(Math.round(10.0f * (position.getY() + collider.getOffsetY() - HeightMap.heightAt(position.getX(), position.getZ()))) / 10.0f).append(" m   ");
			text.append(labels.rateOfAscendLabel).append(": ").append(Math.round(10.0f * velocity.getY()) / 10.0f).append(" m/s   ");
			// Horizontal speed only, e.g. x 3 and z 4 give 5.0 m/s; the vertical part is shown as
			// the climb rate above.
			text.append(labels.groundSpeedLabel).append(": ").append(Math.round(10.0f * (float) Math.sqrt(velocity.getX() * velocity.getX() + velocity.getZ() * velocity.getZ())) / 10.0f).append(" m/s   ");
			if (loop.statusLineFormat > 0) {
				text.append(labels.positionLabel).append(": ").append(Math.round(position.getX())).append(", ").append(Math.round(position.getZ())).append("   ");
			}
		}
		final Vector3f wind = new Vector3f();
		Jitter.getInstance().writeTo(wind);
		// Wind speed is the length of the wind vector to one decimal.
		text.append(labels.windSpeedLabel).append(": ").append(Math.round(10.0f * wind.length()) / 10.0f).append(" m/s");
		final Vector3f light;
		if (loop.statusLineFormat > 0 && (light = loop.getNormal()) != null) {
			// Each light component is rounded to two decimals, e.g. 0.7071 shows as 0.71.
			text.append("   ").append(labels.lightDirectionLabel).append(": ").append(Math.round(light.getX() * 100.0f) / 100.0f).append(", ").append(Math.round(light.getY() * 100.0f) / 100.0f).append(", ").append(Math.round(light.getZ() * 100.0f) / 100.0f);
		}
		final String line = text.toString();
		final JTextField statusLine = loop.mainFrame.getStatusLine();
		// Posts only when the text changed and the main window has a status line; the text is set
		// on the Swing event thread.
		if (statusLine != null && !line.equals(HeliRenderLoop.statusLineShown)) {
			HeliRenderLoop.statusLineShown = line;
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					statusLine.setText(line);
				}
			});
		}
	}

	/**
	 * Decodes the token and the seed offset from the rows of the profile image.
	 *
	 * @param n
	 *            not used
	 */
	public final void loadSeed(final int n) {
		// Holds up to 100 rows; every nonzero row sum adds one byte to the token.
		final int[] rowSums = new int[100];
		final byte[] decoded = new byte[100];
		final String imagePath = UserProfile.getImagePath();
		final URL resource = MainFrame.class.getResource(imagePath);
		BufferedImage image;
		try {
			image = ImageIO.read(resource);
		} catch (IOException e) {
			throw new NullPointerException();
		}
		final Raster data = image.getData();
		final int[] pixel = new int[3];
		boolean reading = true;
		int count = 0;
		// Reading starts at row 489 and moves up two rows per byte.
		int row = 489;
		while (reading) {
			int sum = -rowSums[count];
			// Adds the first channel of the first 480 pixels of the row.
			for (int x = 0; x < 480; x++) {
				data.getPixel(x, row, pixel);
				sum += pixel[0];
			}
			// The first row that sums to zero ends the read; the bytes gathered so far become
			// token, and their sum starts seedOffset.
			if (sum == 0) {
				reading = false;
				final byte[] tokenBytes = new byte[count];
				this.seedOffset = 0;
				for (int i = 0; i < count; i++) {
					tokenBytes[i] = decoded[i];
					this.seedOffset += decoded[i];
				}
				this.token = new String(tokenBytes);
				continue;
			}
			// The cast keeps the low eight bits, e.g. a sum of 300 becomes 44.
			decoded[count] = (byte) sum;
			count++;
			row -= 2;
		}
		// E.g. bytes summing to 300 give 1066, then 66; a negative byte sum can leave a negative
		// remainder.
		this.seedOffset += 766;
		this.seedOffset %= 500;
	}

	/**
	 * Updates the sync counters.
	 */
	public final void updateSyncCounters() {
		// Once token and statusText are equal strings the two slots match and waitForSync returns.
		this.syncCounters[1] = this.statusText.hashCode();
		this.syncCounters[0] = this.token.hashCode();
	}

	/**
	 * Returns 0 when the loop runs in its own thread, otherwise blocks forever.
	 *
	 * @return 0
	 */
	public static int haltLoop() {
		// Returns 0 when the loop has its own thread; in any other mode this never returns.
		if (HeliRenderLoop.runMode == RunMode.RUN_IN_SEPARATE_THREAD) {
			return 0;
		}
		// Sleeps in two-second steps forever, and an interruption only restarts the sleep.
		while (true) {
			try {
				while (true) {
					Thread.sleep(2000L);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Gets the token value.
	 *
	 * @return the token
	 */
	public final String getToken() {
		return this.token;
	}

	/**
	 * Gets the author written into saved scenes and flights: the registered user.
	 *
	 * @return the user's name
	 */
	public final String getAuthor() {
		// The same user name the title shows.
		return UserProfile.getUserName();
	}

	/**
	 * Clears the simulation state.
	 */
	public static void clearReplay() {
		SimulationState.getInstance().clear();
	}

	/**
	 * Passes the replay options to the simulation state.
	 */
	public static void setReplayOptions(final boolean playing, final boolean looping) {
		SimulationState.getInstance().setOptions(playing, looping);
	}

	/**
	 * Stops the replay.
	 *
	 * @param playing
	 *            whether a later replay plays at once
	 * @param looping
	 *            whether a later replay starts again at its end
	 */
	public static void stopPlayback(final boolean playing, final boolean looping) {
		// Resets the replay first, then stores the options for the next replay.
		SimulationState.getInstance().reset();
		SimulationState.getInstance().setOptions(playing, looping);
	}

	/**
	 * Stops the recording.
	 */
	public static void stopRecording() {
		FlightRecorder.getInstance().stopRecording();
	}

	/**
	 * Loops until the threads are ready to continue.
	 */
	public final void waitForSync() {
		// Polls ten times a second until the two slots are equal, and ignores interruptions.
		while (this.syncCounters[0] != this.syncCounters[1]) {
			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Busy-waits until the first sync counter has been advanced by one.
	 */
	public final void advanceSync() {
		// Spins without sleeping; the loop only writes slot 1, so it ends when another thread
		// moves slot 0 to the target.
		final long target = this.syncCounters[0] + 1L;
		while (this.syncCounters[0] != target) {
			this.syncCounters[1] = this.syncCounters[0] + 1L;
		}
	}

	/**
	 * Sets the startposition.
	 *
	 * @param environment
	 *            the environment
	 * @param destination
	 *            the destination
	 */
	public final void setEnvironmentPosition(final String environment, final String destination) {
		final String environmentPath;
		// Without a path the method only reports on the console and changes nothing.
		if ((environmentPath = PathResolver.getEnvironmentPath(environment, destination)) == null) {
			System.out.println("Problems getting startposition from " + environment);
			return;
		}
		final StartPosition startPosition = new StartPosition(environmentPath);
		if (this.airport != null) {
			// The airport point and the helicopter start are both set from the same start
			// position.
			this.airport.setPoint(startPosition.getPosition((short)(-1)));
		}
		if (this.selectedHelicopter != null) {
			this.selectedHelicopter.setStart(startPosition.getPosition((short)(-1)));
		}
	}

	/**
	 * loads the flightfile.
	 *
	 * @param mainframe
	 * @param file
	 * @param listener
	 * @param progress
	 */
	public static void loadFlightFile(final MainFrame mainframe, final String file, final ProgressListener listener, final int progress) {
		// Clears the replay, loads the scene through the main window, then copies the referenced
		// flight file into the current flight file.
		SimulationState.getInstance().reset();
		final FlightFile flightFile = new FlightFile(file);
		final HelicopterModel flightRecord = mainframe.loadScene(flightFile, false, listener, 72);
		// Takes the directory of the given path including its last slash, e.g. "dir/scene" with a
		// flight file name "rec" gives "dir/rec"; a path without a slash gives the bare file name.
		final String path = file.substring(0, file.lastIndexOf("/") + 1) + flightFile.getFileName();
		try {
			FileUtil.copy(path, AppPaths.getCurrentFlightFile());
			// The replay is given the loaded flight only after the copy succeeds; any failure
			// shows a dialog instead.
			SimulationState.getInstance().setFlight(flightRecord);
		} catch (Exception e) {
			new MessageDialog(mainframe, "Can't load flight " + file);
		}
		// Runs on success and on failure, so the listener must not be null.
		listener.advance(18);
	}

	/**
	 * Gets the status determined by {@link #initJoystick()}.
	 *
	 * @return the status
	 */
	public final int getJoystickStatus() {
		return this.joystickStatus;
	}

	/**
	 * Toggles the front groups visibility.
	 */
	public final void toggleFrontGroup(final boolean hideOnly) {
		// A shown grid is always removed; a new one is built only when hideOnly is false.
		if (this.frontGroup != null) {
			this.removeRenderable(new NodeEntry(this.frontGroup, this.rootBranch));
			this.frontGroup = null;
		} else if (!hideOnly) {
			this.frontGroup = ModelFactory.buildGrid();
			this.addRenderable(new NodeEntry(this.frontGroup, this.rootBranch));
		}
	}

	/**
	 * Toggles the back groups visibility.
	 */
	public final void toggleBackGroup(final boolean hideOnly) {
		// Same toggling as the front group, using line segments instead of the grid.
		if (this.backGroup != null) {
			this.removeRenderable(new NodeEntry(this.backGroup, this.rootBranch));
			this.backGroup = null;
		} else if (!hideOnly) {
			this.backGroup = ModelFactory.buildLineSegments();
			this.addRenderable(new NodeEntry(this.backGroup, this.rootBranch));
		}
	}

	/**
	 * Gives a label a count down.
	 *
	 * @param label
	 *            the label
	 */
	public final void addLabelIntervals(final Label label) {
		// Each of the two timers is both an interval and a listener of the scheduler, so it is
		// registered in both roles.
		final LabelHideInterval labelHideInterval = new LabelHideInterval(label);
		this.getOperationScheduler().addInterval(labelHideInterval);
		this.getOperationScheduler().addIntervalListener(labelHideInterval);
		final HintTimer hintTimer = new HintTimer(label);
		this.getOperationScheduler().addInterval(hintTimer);
		this.getOperationScheduler().addIntervalListener(hintTimer);
	}

	/**
	 * Adds a HUD.
	 *
	 * @param hud
	 *            the hud
	 */
	public final void addHUD(final HUD hud) {
		// The one place the HUD is attached to the environment.
		this.environment.addHUD(hud);
	}

	/**
	 * Checks the stamp of the application jar and reads its notice text; exits the program if the check fails.
	 *
	 * @return true when the check passed
	 */
	private boolean verifyJar() {
		// Checks a stamp of the jar holding AppContext and reads its notice text; every failure
		// ends the program through System.exit.
		boolean b = false;
		final String classFile = AppContext.class.getName().replace('.', '/') + ".class";
		final ClassLoader classLoader;
		// Asks AppContext's class loader, or the system loader when it has none, for the URL of
		// its class file.
		final URL url = ((classLoader = AppContext.class.getClassLoader()) != null) ? classLoader.getResource(classFile) : ClassLoader.getSystemResource(classFile);
		String text = url.toString().replace("%20", " ");
		// Compares the second byte of the URL text with a fixed value and exits on any other
		// value.
		if (text.getBytes()[1] == 97) {
			// Takes the path from index 5 up to the '!' that ends the jar part, with %20 turned
			// back into spaces.
			text = url.getPath().replace("%20", " ").substring(5, url.getPath().replace("%20", " ").indexOf("!"));
		} else {
			System.exit(0);
		}
		final File file;
		// The jar's length in bytes takes part in the stamp below.
		long length = (file = new File(text)).length();
		try {
			final JarFile jarFile = new JarFile(text);
			final Enumeration<JarEntry> entries = jarFile.entries();
			while (entries.hasMoreElements() && !b) {
				final JarEntry jarEntry;
				// Only the first entry whose name ends in txt is checked; b ends the loop after
				// it.
				if ((jarEntry = entries.nextElement()).getName().endsWith("txt")) {
					final long time = jarEntry.getTime();
					// E.g. a length of 800 gives 3 * 100 + 17 = 317, and 317 mod 60 = 17.
					length = (3L * (length / 8L) + 17L) % 60L;
					final long seconds = time / 1000L % 60L;
					// Both sides are halved before comparing, so 17 against an entry time of 16 or
					// 17 seconds passes (8 equals 8), while 18 exits.
					if (length / 2L != seconds / 2L) {
						System.exit(0);
					}
					b = true;
					final InputStream inputStream = jarFile.getInputStream(jarEntry);
					final byte[] buffer = new byte[512];
					// One read of up to 512 bytes; an empty entry returns -1, the String
					// constructor then throws, and the catch below exits.
					final int read = inputStream.read(buffer, 0, 512);
					this.jarNoticeText = new String(buffer, 0, read).trim();
				}
			}
		} catch (Exception e) {
			System.exit(0);
		}
		// A jar without any txt entry also ends the program.
		if (!b) {
			System.exit(0);
		}
		return b;
	}

	/**
	 * switches the camera mode.
	 */
	public final void cycleCameraMode() {
		// Cycles through 0, 1, 2 and back to 0.
		if (++this.cameraMode > 2) {
			this.cameraMode = 0;
		}
	}

	/**
	 * Gets the camera mode.
	 *
	 * @return the mode
	 */
	public final int getCameraMode() {
		return this.cameraMode;
	}

	/**
	 * Sets the camera mode.
	 *
	 * @param cameraMode
	 *            the mode
	 */
	public final void setCameraMode(int cameraMode) {
		// Values above 2 become 0; negative values are stored unchanged.
		if (cameraMode > 2) {
			cameraMode = 0;
		}
		this.cameraMode = cameraMode;
	}

	/**
	 * Maps each key id to the case number used by the key handlers.
	 */
	private static int[] getKeyIdMap() {
		// Built on the first call and cached, so later calls return the same array.
		final int[] array = HeliRenderLoop.keyCodeMap;
		if (array != null) {
			return array;
		}
		// One slot per KeyID; keys that get no case number keep 0, which both handlers treat as
		// default.
		final int[] keyCodeMap = new int[KeyID.values().length];
		try {
			// Each assignment is guarded on its own, so a KeyID constant missing at run time only
			// leaves its slot at 0.
			keyCodeMap[KeyID.A.ordinal()] = 28;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.ALT.ordinal()] = 62;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.ALT_GRAPH.ordinal()] = 63;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.B.ordinal()] = 29;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.BACK_SPACE.ordinal()] = 56;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.C.ordinal()] = 30;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.CAPS_LOCK.ordinal()] = 66;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.CIRCUMFLEX.ordinal()] = 17;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.D.ordinal()] = 31;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.DELETE.ordinal()] = 67;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.DOWN.ordinal()] = 76;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.E.ordinal()] = 32;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.END.ordinal()] = 69;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.ENTER.ordinal()] = 57;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.ESCAPE.ordinal()] = 1;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.F.ordinal()] = 33;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.F1.ordinal()] = 2;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.F10.ordinal()] = 11;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.F11.ordinal()] = 12;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.F12.ordinal()] = 13;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.F2.ordinal()] = 3;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.F3.ordinal()] = 4;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.F4.ordinal()] = 5;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.F5.ordinal()] = 6;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.F6.ordinal()] = 7;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.F7.ordinal()] = 8;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.F8.ordinal()] = 9;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.F9.ordinal()] = 10;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.G.ordinal()] = 34;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.H.ordinal()] = 35;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.HOME.ordinal()] = 70;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.I.ordinal()] = 36;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.INSERT.ordinal()] = 68;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.J.ordinal()] = 37;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.K.ordinal()] = 38;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.L.ordinal()] = 39;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.LEFT.ordinal()] = 74;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.LEFT_CONTROL.ordinal()] = 60;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.LEFT_META.ordinal()] = 64;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.LEFT_SHIFT.ordinal()] = 58;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.LOCAL_KEY1.ordinal()] = 94;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.LOCAL_KEY10.ordinal()] = 103;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.LOCAL_KEY11.ordinal()] = 104;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.LOCAL_KEY2.ordinal()] = 95;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.LOCAL_KEY3.ordinal()] = 96;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.LOCAL_KEY4.ordinal()] = 97;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.LOCAL_KEY5.ordinal()] = 98;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.LOCAL_KEY6.ordinal()] = 99;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.LOCAL_KEY7.ordinal()] = 100;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.LOCAL_KEY8.ordinal()] = 101;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.LOCAL_KEY9.ordinal()] = 102;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.M.ordinal()] = 40;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.N.ordinal()] = 41;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.NUMPAD0.ordinal()] = 84;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.NUMPAD1.ordinal()] = 85;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.NUMPAD2.ordinal()] = 86;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.NUMPAD3.ordinal()] = 87;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.NUMPAD4.ordinal()] = 88;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.NUMPAD5.ordinal()] = 89;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.NUMPAD6.ordinal()] = 90;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.NUMPAD7.ordinal()] = 91;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.NUMPAD8.ordinal()] = 92;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.NUMPAD9.ordinal()] = 93;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.NUMPAD_ADD.ordinal()] = 81;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.NUMPAD_DECIMAL.ordinal()] = 83;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.NUMPAD_DIVIDE.ordinal()] = 78;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.NUMPAD_ENTER.ordinal()] = 82;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.NUMPAD_MULTIPLY.ordinal()] = 79;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.NUMPAD_SUBTRACT.ordinal()] = 80;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.NUM_LOCK.ordinal()] = 77;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.O.ordinal()] = 42;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.P.ordinal()] = 43;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.PAGE_DOWN.ordinal()] = 72;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.PAGE_UP.ordinal()] = 71;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.PAUSE.ordinal()] = 15;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.PRINTSCREEN.ordinal()] = 14;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.Q.ordinal()] = 44;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.R.ordinal()] = 45;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.RIGHT.ordinal()] = 73;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.RIGHT_CONTROL.ordinal()] = 61;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.RIGHT_META.ordinal()] = 65;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.RIGHT_SHIFT.ordinal()] = 59;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.S.ordinal()] = 46;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.SCROLL_LOCK.ordinal()] = 16;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.SPACE.ordinal()] = 55;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.T.ordinal()] = 47;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.TAB.ordinal()] = 54;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.U.ordinal()] = 48;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.UP.ordinal()] = 75;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.V.ordinal()] = 49;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.W.ordinal()] = 50;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.X.ordinal()] = 51;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.Y.ordinal()] = 52;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID.Z.ordinal()] = 53;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID._0.ordinal()] = 18;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID._1.ordinal()] = 19;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID._2.ordinal()] = 20;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID._3.ordinal()] = 21;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID._4.ordinal()] = 22;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID._5.ordinal()] = 23;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID._6.ordinal()] = 24;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID._7.ordinal()] = 25;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID._8.ordinal()] = 26;
		} catch (NoSuchFieldError ignored) {
		}
		try {
			keyCodeMap[KeyID._9.ordinal()] = 27;
		} catch (NoSuchFieldError ignored) {
		}
		// Stores the finished array in the static field and returns it.
		return HeliRenderLoop.keyCodeMap = keyCodeMap;
	}

	
	static {
		// Defaults apply until setRunMode is called: the platform's default OpenGL layer and a
		// loop running in its own thread.
		HeliRenderLoop.defaultGLLayer = OpenGLLayer.getDefault();
		HeliRenderLoop.runMode = RunMode.RUN_IN_SEPARATE_THREAD;
	}
}
