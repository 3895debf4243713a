/*
 * Builds and runs the simulator's main window, and holds the state that is saved when the program
 * exits. The constructor runs the whole startup in a fixed order. It reads the settings into
 * fields, creates the render loop and hands it to the singleton managers and plugins, and builds
 * the menus. It then restores the last airport and helicopter, shows the window, starts rendering,
 * builds the file catalogs and stores, and finally starts the update thread. After startup, the
 * menus call the load and save methods, which route their work to the render loop. The HUD layout
 * values stay in fields, change through setters, and are written back only by confirmQuit.
 * confirmQuit saves everything and ends the process.
 */
package app.ui.menu;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.MenuBar;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.net.URL;
import java.util.Calendar;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.render.Canvas3DPanel;

import app.core.AppContext;
import app.curves.CurveConfigurable;
import app.dialog.ConfigPromptDialog;
import app.dialog.ConfirmDialog;
import app.dialog.LanguageDialog;
import app.dialog.LoadingDialog;
import app.dialog.ProgressListener;
import app.dialog.SplashProgress;
import app.dialog.SplashScreen;
import app.dialog.StatsDialog;
import app.model.LampNode;
import app.model.ColorSet;
import app.model.Environment;
import app.model.Helicopter;
import app.model.HelicopterInfo;
import app.model.HelicopterModel;
import app.model.TextureSet;
import app.model.UtilityItem;
import app.multiplayer.MultiplayerSession;
import app.mode.ConnectionState;
import app.mode.EventManager;
import app.paths.AppPaths;
import app.heli.control.Collider;
import app.physics.particles.ParticleManager;
import app.plasma.registry.HudOverlay;
import app.plasma.registry.LightController;
import app.plasma.registry.OrbitCamera;
import app.plasma.registry.SceneManager;
import app.plasma.registry.ShadowController;
import app.plasma.registry.ShadowControllerAlt;
import app.plasma.registry.WindMeter;
import app.plasma.world.FlightRecorder;
import app.scene.marker.FlightPath;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.InputSystem;
import app.plasma.world.PhysicsSystem;
import app.plasma.world.PluginLoader;
import app.plasma.world.PauseManager;
import app.plasma.world.SoundSystem;
import app.plasma.world.UpdateThread;
import app.settings.AppSettings;
import app.settings.ApplicationSettings;
import app.settings.Diagnostics;
import app.settings.FlightFile;
import app.settings.FlightStatistics;
import app.settings.GameOptions;
import app.settings.SceneFile;
import app.settings.SetupCheck;
import app.settings.WindowBounds;
import app.settings.XmlSettings;
import app.training.ui.ControlManager;
import app.ui.config.ControllerConfigDialog;
import app.ui.objects.ObjectPlacementDialog;
import app.util.FileUtil;
import app.util.MessageDialog;

/**
 * Serves as the main window, as the AWT window and resize listener for itself, and as the
 * CurveConfigurable passed to other components.
 */
public class MainFrame
extends JFrame
implements CurveConfigurable, ComponentListener, WindowListener {

   /**
    * Lowercasing os.name before the prefix test lets a value such as "Mac OS X" match. The
    * constructor registers the reflective quit and about handlers only when this is true.
    */
   public static boolean isMacOs = System.getProperty("os.name").toLowerCase().startsWith("mac os x");
   public static boolean isLinux = System.getProperty("os.name").toLowerCase().startsWith("linux");
   /**
    * The zoom keys are static so other code can read them without a frame reference. The
    * constructor loads them from the settings and confirmQuit writes them back.
    */
   public static int zoomInKey;
   public static int zoomOutKey;
   private MenuBar menuBar;
   private ToolsMenu toolsMenu;
   private MainMenu fileMenu;
   private FlightMenu flightMenu;
   private HeliViewMenu displayMenu;
   private SimulationMenu simulationMenu;
   private SettingsMenu settingsMenu;
   private WindowMenu windowMenu;
   private HelpMenu helpMenu;
   private NetworkMenu networkMenu;
   /**
    * Each of the five HUD displays (sticks, stall, slip, side, wind) has an area value and an x/y
    * position. The constructor loads them from the settings, the setters below change them, and
    * confirmQuit writes all fifteen back.
    */
   private float hudArea;
   private float hudXSticks;
   private float hudYSticks;
   private float stallArea;
   private float hudXStall;
   private float hudYStall;
   private float slipArea;
   private float hudXSlip;
   private float hudYSlip;
   private float sideArea;
   private float hudXSide;
   private float hudYSide;
   private float windArea;
   private float hudXWind;
   private float hudYWind;
   /**
    * The status line sits in the South region only while it is visible, and it is removed from the
    * frame when hidden. Its visibility flag is the state that setStatusVisible and confirmQuit
    * read.
    */
   private JTextField statusLine;
   private HeliRenderLoop engine;
   private boolean loaded;
   private boolean useVbo;
   private boolean useDisplayList;
   private boolean wireframe;
   /**
    * Static copy of the GameOptions debug flag, readable through isDebugMode without a frame
    * instance.
    */
   private static boolean debugMode;
   /**
    * The dialog's "don't show again" box clears this flag, and confirmQuit saves the flag so the
    * choice lasts across runs.
    */
   private boolean askQuitConfirmation = true;
   private boolean askDisconnectConfirmation = true;
   public static boolean showDefaultWarning = false;
   private String openGLLayer;
   private int transparentSorting;
   private String defaultController = null;
   private String defaultIPName = null;
   /**
    * startApplication creates the splash before the frame exists, and the constructor takes its
    * progress tracker from it. The field is set back to null once startup finishes.
    */
   private static SplashScreen splash = null;
   private SplashProgress progress;
   private ApplicationSettings settings;
   private StatusLineText statusLineText;
   private String vBarPath;
   /**
    * Both recent-item lists start from the history stored in the settings and grow as helicopters
    * or airports are loaded. confirmQuit writes them back under their history keys.
    */
   private RecentItems helicopterHistory;
   private RecentItems airportHistory;
   /**
    * Stays null until the last steps of the constructor, which is why enableInput and disableInput
    * check it before use.
    */
   private UpdateThread updater;
   /**
    * The six catalogs are built after the window is already visible, so their getters return null
    * while the constructor is still running.
    */
   private CurveCatalog helicopterFiles;
   private CurveCatalog airportFiles;
   private CurveCatalog sceneFiles;
   private CurveCatalog objectFiles;
   private CurveCatalog flightFiles;
   private CurveCatalog curveFiles;
   /**
    * Each store is read from its own file in the constructor and saved by confirmQuit.
    */
   private NameFilterSettings helicopterStore;
   private NameFilterSettings airportStore;
   private NameFilterSettings sceneStore;
   private NameFilterSettings flightStore;
   private NameFilterSettings recordStore;
   /**
    * Taken at construction. confirmQuit subtracts it from the current time to count seconds of
    * use; for example, 90500 ms divided by 1000 gives 90, because the integer division drops the
    * remainder.
    */
   private Calendar startTime = Calendar.getInstance();


   /**
    * Startup runs in order: context and startup check, settings, render loop and managers,
    * plugins, menus, restored scene, visible window, catalogs, dialogs, and the update thread.
    * Later steps use objects made by earlier ones, so moving a step can leave a null reference.
    */
   public MainFrame() {

      // Relies on startApplication having created the splash already; if the constructor is called
      // without it, splash is null here.
      this.progress = splash.progress;
      AppContext.getInstance();
      AppContext.initialize();
      this.progress.setProgress(10);
      AppContext.getInstance().setFrame(this);
      this.statusLineText = new StatusLineText(); // Statuszeile
      AppContext.getInstance().setStatusText(this.statusLineText);
      // A failed startup check ends the process with status -1 before any settings are read.
      StartupCheck.getInstance();
      if(!StartupCheck.check(this)) {
         System.exit(-1);
      }

      // Einstellungen laden
      this.settings = new ApplicationSettings();
      // A missing Language tag marks a first start. The tag is tested again below instead of being
      // assumed present after the dialog closes.
      if(!this.settings.hasTag("Language")) {
         // Sprachauswahl bei erstem Start
         LanguageDialog languageDialog = new LanguageDialog();
         languageDialog.setVisible(true);
      }

      if(isMacOs) {
         try {
            // The handlers are found by name through reflection, so renaming handleQuit or
            // handleAbout, or giving them parameters, makes this lookup throw. The failure is only
            // printed to standard error.
            OSXAdapter.setQuitHandler(this, this.getClass().getDeclaredMethod("handleQuit", new Class[0]));
            OSXAdapter.setAboutHandler(this, this.getClass().getDeclaredMethod("handleAbout", new Class[0]));
         } catch (Exception ex) {
            System.err.println("Error while loading the OSXAdapter:");
            ex.printStackTrace();
         }
      }

      if(this.settings.hasTag("Language")) {
         AppContext.getInstance().setLocale(this.settings.getLanguage(), this.settings.getCountry());
      }

      AppContext.getInstance().setLookAndFeel(this.settings.getLookAndFeel());
      this.progress.advance(5);
      // These fields keep the loaded values for the whole run; the HUD getters and setters below
      // work on them, not on the settings object.
      this.hudArea = this.settings.getHudArea();
      this.hudXSticks = this.settings.getHudXSticks();
      this.hudYSticks = this.settings.getHudYSticks();
      this.stallArea = this.settings.getStallArea();
      this.hudXStall = this.settings.getHudXStall();
      this.hudYStall = this.settings.getHudYStall();
      this.slipArea = this.settings.getSlipArea();
      this.hudXSlip = this.settings.getHudXSlip();
      this.hudYSlip = this.settings.getHudYSlip();
      this.sideArea = this.settings.getSideArea();
      this.hudXSide = this.settings.getHudXSide();
      this.hudYSide = this.settings.getHudYSide();
      this.windArea = this.settings.getWindArea();
      this.hudXWind = this.settings.getHudXWind();
      this.hudYWind = this.settings.getHudYWind();
      zoomInKey = this.settings.getZoomInKey();
      zoomOutKey = this.settings.getZoomOutKey();
      this.askQuitConfirmation = this.settings.isAskQuitConfirmation();
      this.askDisconnectConfirmation = this.settings.isAskDisconnectConfirmation();
      showDefaultWarning = this.settings.isShowDefaultWarning();
      this.openGLLayer = this.settings.getOpenGLLayer();
      this.defaultController = this.settings.getDefaultControllerName();
      this.defaultIPName = this.settings.getDefaultIPName();
      this.vBarPath = this.settings.getVBarPath();
      this.wireframe = GameOptions.getInstance().isWireframe();
      this.useVbo = GameOptions.getInstance().isUseVbo();
      this.useDisplayList = GameOptions.getInstance().isUseDisplayList();
      debugMode = GameOptions.getInstance().isDebugMode();
      this.transparentSorting = GameOptions.getInstance().getTransparentSorting();

      // Basis
      this.engine = new HeliRenderLoop(
    	this, this.useVbo, this.useDisplayList, this.wireframe, this.transparentSorting);
      this.engine.setSharedListener(SplashProgress.getSharedListener());
      this.engine.setListener(this.progress.getListener());
      // Manager(en) zuweisen
      MenuActions.getInstance().setEngine(this.engine);
      FlightRecorder.getInstance().setEngine(this.engine);
      FlightPath.getInstance().setEngine(this.engine);
      SoundSystem.getInstance().setEngine(this.engine);
      InputSystem.getInstance().setEngine(this.engine);
      PhysicsSystem.getInstance().setEngine(this.engine);
      PluginLoader.getInstance().setEngine(this.engine);
      ControlManager.getInstance().setRenderLoop(this.engine);
      ParticleManager.getInstance().setEngine(this.engine);

      // Plugins
      PluginLoader.getInstance().addPlugin(HudOverlay.getInstance());
      PluginLoader.getInstance().addPlugin(SceneManager.getInstance());
      // Partikel
      PluginLoader.getInstance().addPlugin(ParticleManager.getInstance());
      // The frame is handed to the HUD overlay and to the light, shadow and wind controllers. Each
      // of them later also receives the display menu, once that menu exists.
      HudOverlay.getInstance().setLayout(this);
      PluginLoader.getInstance().addPlugin(LightController.getInstance());
      LightController.getInstance().setFrame(this);
      PluginLoader.getInstance().addPlugin(ShadowController.getInstance());
      PluginLoader.getInstance().addPlugin(ShadowControllerAlt.getInstance());
      ShadowController.getInstance().setFrame(this);
      ShadowControllerAlt.getInstance().setFrame(this);
      // Wind
      WindMeter.getInstance().setFrame(this);
      PluginLoader.getInstance().addPlugin(OrbitCamera.getInstance());

      this.progress.setProgress(20);
      this.loaded = false;

      // Menüs
      PluginLoader.getInstance();
      // Runs only after every addPlugin call above.
      PluginLoader.loadAll();
      this.menuBar = new MenuBar();
      // The airport history is created with true and the helicopter history with false. That
      // difference is the only one between the two lists here.
      this.helicopterHistory = new RecentItems(this.settings.getHelicopterHistory(), false);
      this.airportHistory = new RecentItems(this.settings.getAirportHistory(), true);
      // Each menu receives the frame and the render loop. The add calls below put the menus in the
      // bar in that order, left to right.
      this.fileMenu = new MainMenu(this, this.engine);
      this.toolsMenu = new ToolsMenu(this, this.engine);
      this.flightMenu = new FlightMenu(this, this.engine);
      this.windowMenu = new WindowMenu(this, this.engine);
      this.displayMenu = new HeliViewMenu(this, this.engine);
      this.simulationMenu = new SimulationMenu(this, this.engine);
      this.settingsMenu = new SettingsMenu(this, this.engine);
      this.helpMenu = new HelpMenu(this, this.engine);
      this.networkMenu = new NetworkMenu(this, this.engine);
      this.statusLine = new JTextField();
      this.setTitle("HeliX");
      this.addWindowListener(this);
      this.menuBar.add(this.fileMenu.getMenu());
      this.menuBar.add(this.settingsMenu.getMenu());
      this.menuBar.add(this.toolsMenu.getMenu());
      this.menuBar.add(this.flightMenu.getMenu());
      this.menuBar.add(this.windowMenu.getMenu());
      this.menuBar.add(this.displayMenu.getViewMenu());
      this.menuBar.add(this.networkMenu.getMenu());
      this.menuBar.add(this.simulationMenu.getMenu());
      this.menuBar.add(this.helpMenu.getMenu());
      this.setMenuBar(this.menuBar);
      this.statusLine.setEditable(false);

      // Programmsymbol
      String iconPath = "/icon.jpg";
      URL iconUrl = MainFrame.class.getResource(iconPath);
      if(iconUrl != null) {
         try {
            this.setIconImage(ImageIO.read(iconUrl));
         } catch (Exception ex) {
            ;
         }
      } else {
         System.out.println(new StringBuilder("Couldn\'t find file: ").append(iconPath).toString());
      }
      
      this.pack();
      // This can only happen after the display menu has been built. The five HUD controllers use
      // it from here on.
      HudOverlay.getInstance().setDisplayMenu(this.displayMenu);
      LightController.getInstance().setDisplayMenu(this.displayMenu);
      ShadowController.getInstance().setDisplayMenu(this.displayMenu);
      ShadowControllerAlt.getInstance().setDisplayMenu(this.displayMenu);
      WindMeter.getInstance().setDisplayMenu(this.displayMenu);
      this.progress.setProgress(30);
      
      // An author name shorter than five characters, for example a three-letter or empty value,
      // makes the render loop ask for one.
      if(this.engine.getAuthor().length() < 5) {
         this.engine.requestAuthor();
      }
      FlightRecorder.getInstance();
      FlightRecorder.initialize();
      
      // Uses the same rule as setStatusVisible: the line is added to South only when shown, and
      // the display menu's check state is kept in step.
      if(this.settings.isStatusLineVisible()) {
         this.add("South", this.statusLine);
         this.statusLine.setVisible(true);
         this.displayMenu.setShowStatusLine(true);
      } else {
         this.statusLine.setVisible(false);
         this.displayMenu.setShowStatusLine(false);
      }

      this.engine.setStatusLineFormat(this.settings.getStatusLineFormat());
      HeliRenderLoop.updateStatusLine();

      // Zuletzt benutzten Flugplatz samt Helikopter wiederherstellen
      HelicopterModel lastHelicopter = null;
      // The last environment is loaded with a progress weight of 44. The last helicopter is queued
      // only if the airport loaded and a saved helicopter exists, but loadPendingEntities runs
      // whenever an environment was stored.
      Environment environment = this.settings.getLastEnvironment();
      if(environment != null) {
         HelicopterInfo lastInfo;
         if(this.engine.loadAirport(environment.getFile(), environment.getType(), this.progress, 44)
         && (lastInfo = this.settings.getLastHelicopter()) != null) {
            lastHelicopter = (HelicopterModel)lastInfo;
            this.engine.setPendingHelicopter(lastInfo);
         }

         this.engine.loadPendingEntities();
      }

      // This null check keeps the advance from running without a tracker.
      if(this.progress != null) {
         this.progress.advance(11);
      }

      this.displayMenu.updateZoomLabels();
      this.displayMenu.selectView(this.settings.getTiltLevel());
      this.engine.initDisplay();
      // Closing the window then does nothing by itself. windowClosing sends it through
      // confirmQuit, so a cancelled confirmation leaves the window open.
      this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
      // Size and position come from the window bounds saved by the last confirmQuit.
      this.setSize(this.settings.getWindowBounds().getWidth(), this.settings.getWindowBounds().getHeight());
      this.setLocation(this.settings.getWindowBounds().getX(), this.settings.getWindowBounds().getY());
      this.setVisible(true);
      // Rendering starts only after the window is visible and sized. The progress tracker is then
      // set to 100 and switched off.
      this.engine.startRendering();
      this.progress.setProgress(100);
      this.progress.setActive(false);
      this.engine.showStartupHints();
      splash = null;
      // Resize handling is registered only after the window has been sized and shown.
      this.addComponentListener(this);

      try {
         // A short pause before the catalogs are built. An interruption is ignored.
         Thread.sleep(100L);
      } catch (InterruptedException ex) {
         ;
      }
      
      // Helicopter and object catalogs list .obj files, and the others list .xml files. The two
      // boolean flags differ only for the helicopter and airport catalogs.
      this.helicopterFiles = new CurveCatalog(AppPaths.getHelicopterDir(), ".obj", true, false);
      this.airportFiles = new CurveCatalog(AppPaths.getAirportDir(), ".xml", false, true);
      this.sceneFiles = new CurveCatalog(AppPaths.getSceneDir(), ".xml", false, false);
      this.objectFiles = new CurveCatalog(AppPaths.getObjectDir(), ".obj", false, false);
      this.flightFiles = new CurveCatalog(AppPaths.getFlightDir(), ".xml", false, false);
      this.curveFiles = new CurveCatalog(AppPaths.getCurvesDir(), ".xml", false, false);

      // Each store reads the file AppPaths gives for it. The same instances are saved by
      // confirmQuit.
      this.helicopterStore = new NameFilterSettings(AppPaths.getHelicopterStoreFile());
      this.airportStore = new NameFilterSettings(AppPaths.getAirportStoreFile());
      this.sceneStore = new NameFilterSettings(AppPaths.getSceneStoreFile());
      this.flightStore = new NameFilterSettings(AppPaths.getFlightStoreFile());
      this.recordStore = new NameFilterSettings(AppPaths.getRecordStoreFile());
      this.engine.initialize();

      // Because of short-circuit evaluation, the prompt dialog is created only when the joystick
      // status equals 1. A requested configuration pauses the simulation before the controller
      // dialog opens.
      if(this.engine.getJoystickStatus() == 1 && new ConfigPromptDialog(this).getConfigureRequested()) {
         PauseManager.getInstance().pause();
         new ControllerConfigDialog(this, this.engine);
      }

      // At most one statistics dialog appears. The news variant appears when it is enabled and
      // SetupCheck reports a change; otherwise the plain one appears if show-at-start is enabled.
      boolean statsShown = false;
      boolean changed = SetupCheck.of(this.engine).isChanged();
      if(FlightStatistics.getInstance().isShowNewNewsAtStart() && changed) {
         statsShown = true;
         new StatsDialog(this, true).setVisible(true);
      }

      if(!statsShown && FlightStatistics.getInstance().isShowAtStart()) {
         new StatsDialog(this, false).setVisible(true);
      }

      // Once the updater runs, enableInput and disableInput take effect. Before this point they do
      // nothing.
      this.updater = new UpdateThread(this);
      this.updater.start();
      // Focus goes to the 3D canvas so keyboard input reaches the simulation and not a menu or the
      // status line.
      this.engine.getCanvasPanel().requestFocusInWindow();
      this.engine.getCanvasPanel().requestFocus();
   }

   public final SplashProgress getProgress() {
      return this.progress;
   }

   /**
    * Returns the last non-utility helicopter model in the scene, or null if the environment is
    * missing or failed to load. Utility items are always queued, while helicopters are queued only
    * when addHelicopters is true. The weight is split four fifths to the airport load and one
    * fifth at the end; for weight 80, (80 << 2) / 5 = 64 and 80 / 5 = 16, which adds up to 80.
    */
   public final HelicopterModel loadScene(SceneFile scene, boolean addHelicopters, ProgressListener monitor, int weight) {
      HelicopterModel lastModel = null;
      Environment environment = scene.getEnvironment();
      if(environment != null) {
         if(this.engine.loadAirport(environment.getFile(), environment.getType(), monitor, (weight << 2) / 5)) {
            // The scene's start position replaces the airport's point only when the scene defines
            // one.
            if(scene.hasStartPosition()) {
               float[] position = scene.getStartPosition();
               this.engine.getAirport().setPoint(new Point3f(position));
            }

            HelicopterInfo[] items = scene.getHelicopters();
            if(items != null) {
               for(int index = 0; index < items.length; ++index) {
                  if(!items[index].isUtility()) {
                     lastModel = (HelicopterModel)items[index];
                     if(addHelicopters) {
                        this.engine.setPendingHelicopter(items[index]);
                     }
                  } else {
                     this.engine.addPendingUtility((UtilityItem)items[index]);
                  }
               }

               this.engine.loadPendingEntities();
            }

         }
      }

      // The final fifth is reported even when the airport load failed, so the caller's total still
      // adds up.
      if(monitor != null) {
         monitor.advance(weight / 5);
      }

      return lastModel;
   }

   /**
    * Copies the current world into the scene: the environment descriptor, the list of helicopter
    * infos, and a start position. For a recording, the recorder's helicopter comes first;
    * otherwise the selected helicopter's info comes first. It is followed by every helicopter
    * whose info type is not "Helicopter".
    */
   private void fillSceneData(SceneFile scene, boolean fromRecorder) {
      LampNode airport = this.engine.getAirport();
      if(airport != null) {
         scene.setEnvironment(airport.createDescriptor());
      } else {
         scene.setEnvironment(null);
      }

      Vector helicopters = this.engine.getHelicopters();
      Vector infos = new Vector();
      if(fromRecorder) {
         infos.add(FlightRecorder.getInstance().getHelicopter());
      } else if(this.engine.getSelectedHelicopter() != null) {
         infos.add(this.engine.getSelectedHelicopter().getInfo());
      }

      for(int index = 0; index < helicopters.size(); ++index) {
         Helicopter helicopter = (Helicopter)helicopters.elementAt(index);
         if(!helicopter.getInfo().getType().equals("Helicopter")) {
            infos.add(helicopter.getInfo());
         }
      }

      // The copy keeps the order built above, so the recorded or selected helicopter stays at
      // index 0.
      HelicopterInfo[] items = new HelicopterInfo[infos.size()];

      for(int index = 0; index < items.length; ++index) {
         items[index] = (HelicopterInfo)infos.elementAt(index);
      }

      scene.setHelicopters(items);
      boolean positionSet = false;
      splash = null;
      Helicopter active;
      Collider collider;
      // The start position prefers the selected helicopter's collider, using its saved position if
      // it has one and otherwise its current one. The airport point is used only when there is no
      // selected helicopter or collider. If neither exists, no start position is written.
      if((active = this.engine.getSelectedHelicopter()) != null
      && (collider = active.getCollider()) != null) {
         Vector3f position;
         if(collider.hasSavedPosition()) {
            position = collider.getSavedPosition();
         } else {
            position = collider.getPosition();
         }

         scene.setStartPosition(position.getX(), position.getY(), position.getZ());
         positionSet = true;
      }

      LampNode startAirport;
      if(!positionSet && (startAirport = this.engine.getAirport()) != null) {
         Point3f start = startAirport.getPoint();
         scene.setStartPosition(start.getX(), start.getY(), start.getZ());
      }

   }

   /**
    * Writes <sceneDir><name>/<name>.xml. The scene directory string is joined without a separator,
    * so it has to end with one. A plain file that has the directory's name is deleted first so the
    * directory can be created. The scene is reset before the comment, world data, author and
    * website are written, and only then is it saved.
    */
   public final void saveScene(String name, String comment) {
      String dir = new StringBuilder(String.valueOf(AppPaths.getSceneDir())).append(name).toString();
      File dirFile = new File(dir);
      if(dirFile.exists() && !dirFile.isDirectory()) {
         dirFile.delete();
      }

      dirFile.mkdir();
      String path = new StringBuilder(String.valueOf(dir)).append("/").append(name).append(".xml").toString();
      SceneFile scene = new SceneFile(path);
      scene.reset();
      writeComment(scene, comment);
      this.fillSceneData(scene, false);
      this.writeAuthor(scene);
      writeWebsite(scene);
      scene.save();
   }

   /**
    * Stores the render loop's author name under "Author" in the given file.
    */
   private void writeAuthor(XmlSettings target) {
      target.setValue("Author", this.engine.getAuthor());
   }

   /**
    * Every saved scene and flight gets the same fixed "WWW" value.
    */
   private static void writeWebsite(XmlSettings target) {
      target.setValue("WWW", "www.simulator.example");
   }

   private static void writeComment(XmlSettings target, String comment) {
      target.setValue("Comment", comment);
   }

   /**
    * Recording is stopped first, and the flight XML is saved before the recorded data is copied.
    * The XML entry "Flight" names <name>.fly, which is the copy placed next to it. If the copy
    * returns false or throws, an error dialog appears, but the XML file stays written.
    */
   public final void saveFlight(String name, String comment) {
      FlightRecorder.getInstance().stopRecording();
      String dir = new StringBuilder(String.valueOf(AppPaths.getFlightDir())).append(name).toString();
      File dirFile = new File(dir);
      if(dirFile.exists() && !dirFile.isDirectory()) {
         dirFile.delete();
      }

      dirFile.mkdir();
      String path = new StringBuilder(String.valueOf(dir)).append("/").append(name).append(".xml").toString();
      FlightFile flight = new FlightFile(path);
      flight.reset();
      writeComment(flight, comment);
      // Passing true puts the recorder's helicopter first, not the selected one.
      this.fillSceneData(flight, true);
      String flightName = new StringBuilder(String.valueOf(name)).append(".fly").toString();
      flight.setValue("Flight", flightName);
      this.writeAuthor(flight);
      writeWebsite(flight);
      flight.save();
      boolean copied = false;

      try {
         copied = FileUtil.copy(
    		 AppPaths.getCurrentFlightFile(),
    		 new StringBuilder(String.valueOf(dir)).append("/").append(name).append(".fly").toString());
      } catch (Exception ex) {
         ;
      }

      if(!copied) {
         new MessageDialog(this, "Error while writing file");
      }
   }

   public final void addCanvas(Canvas3DPanel panel) {
      // The 3D panel takes the Center region, and the status line, when shown, takes South.
      this.add("Center", panel);
   }

   /**
    * Returns true only when the remote revision is newer than this build. The address can be
    * overridden with the heliX.updateUrl system property. A failure to connect or parse shows a
    * message and returns false.
    */
   public final boolean checkForUpdates() {
      Document document;
      try {
         SAXBuilder builder = new SAXBuilder();
         // Keine externen Entitäten aus dem entfernten Dokument auflösen
         builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
         builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         URL url = new URL(System.getProperty("heliX.updateUrl", "http://version.simulator.example/latest.xml"));
         document = builder.build(url);
      } catch (Exception ex) {
         new MessageDialog(this, "No connection to the internet");
         return false;
      }

      int revision;
      try {
         Element root = document.getRootElement();
         // The values are discarded, but reading them makes the check fail with the information
         // message if Version or SubVersion is missing.
         root.getChild("Version").getValue();
         root.getChild("SubVersion").getValue();
         // Whitespace is trimmed before parsing; for example, " 1250 " becomes 1250, which is
         // greater than 1203, so the method returns true.
         revision = Integer.parseInt(root.getChild("Revision").getValue().trim());
      } catch (Exception ex) {
         JOptionPane.showMessageDialog(this, "Cannot get Information about updates");
         return false;
      }

      // Revision dieser Programmversion
      if(revision <= 1203) {
         JOptionPane.showMessageDialog(this, "This version is up to date");
         return false;
      }

      return true;
   }

   public final void resumeSimulation() {
      PauseManager.getInstance().resume();
   }

   /**
    * The pause is optional, but the resume at the end always runs, so this also resumes a
    * simulation that was already paused.
    */
   public final void loadHelicopter(String name, boolean pause) {
      if(pause) {
         PauseManager.getInstance().pause();
      }

      MultiplayerSession.getInstance().clearPlayerDescription();
      this.engine.setPendingHelicopter(new HelicopterModel(AppPaths.getHelicopterFile(name), false, false));
      this.engine.loadPendingEntities();
      PauseManager.getInstance().resume();
   }

   /**
    * The selected helicopter's info is remembered and queued again after the new airport loads; if
    * none is selected, null is passed. Progress adds up to 10 + 80 + 10 = 100. The history entry
    * is "name/variant", for example "field/summer".
    */
   public final void loadAirport(String name, String variant, boolean pause) {
      if(pause) {
         PauseManager.getInstance().pause();
      }

      LoadingDialog dialog = new LoadingDialog(this, "Airport", name);
      dialog.setVisible(true);
      HelicopterInfo activeInfo = null;
      if(this.engine.getSelectedHelicopter() != null) {
         activeInfo = this.engine.getSelectedHelicopter().getInfo();
      }

      FlightRecorder.getInstance().setIdle(true);
      this.engine.setLoading(true);
      dialog.advance(10);
      this.airportHistory.addRecent(name + "/" + variant);
      this.engine.loadAirport(AppPaths.getAirportFile(name), variant, dialog, 80);
      this.engine.setPendingHelicopter(activeInfo);
      this.engine.loadPendingEntities();
      dialog.advance(10);
      PauseManager.getInstance().resume();
      dialog.setVisible(false);
   }

   /**
    * Chooses the action by comparing dir with the AppPaths directory strings, so dir must match
    * one of them exactly or nothing is loaded. Any load other than a helicopter resets the
    * connection state to DEFAULT unless this instance is an online server.
    */
   public final void loadSettings(String name, String variant, String dir) {
      LoadingDialog dialog = null;
      if(!dir.equals(AppPaths.getHelicopterDir())
      && EventManager.getInstance().getState() != ConnectionState.ONLINE_SERVER) {
         EventManager.getInstance().setState(ConnectionState.DEFAULT);
      }

      if(dir.equals(AppPaths.getAirportDir())) {
         this.loadAirport(name, variant, false);
      } else if(dir.equals(AppPaths.getHelicopterDir())) {
         this.helicopterHistory.addRecent(name);
         this.loadHelicopter(name, false);
      } else if(dir.equals(AppPaths.getSceneDir())) {
         (dialog = new LoadingDialog(this, "Scene", name)).setVisible(true);
         FlightRecorder.getInstance().setIdle(true);
         this.engine.setLoading(true);
         dialog.advance(10);
         this.engine.clearFlight(true);
         this.loadScene(new SceneFile(name), true, dialog, 80);
         dialog.advance(10);
         PauseManager.getInstance().resume();
      } else if(dir.equals(AppPaths.getFlightDir())) {
         (dialog = new LoadingDialog(this, "Flight", name)).setVisible(true);
         dialog.advance(10);
         this.engine.setLoading(true);
         HeliRenderLoop.loadFlightFile(this, name, dialog, 90);
         FlightRecorder.getInstance().startReplay(this);
         PauseManager.getInstance().resume();
         HeliRenderLoop.setReplayOptions(true, false);
      } else if(dir.equals(AppPaths.getObjectDir())) {
         FlightRecorder.getInstance().setIdle(true);
         new ObjectPlacementDialog(this, this, name, variant);
      }

      if(dialog != null) {
         dialog.setVisible(false);
      }

   }

   /**
    * Queues one utility object. The position array needs at least three entries, read as x, y and
    * z. The loading flag is cleared and the simulation resumed after the entity is loaded.
    */
   public final void updateFloatValues(String name, String label, float[] position) {
      this.engine.addPendingUtility(
    	new UtilityItem(AppPaths.getObjectFile(name), label, position[0], position[1], position[2]));
      this.engine.setLoading(false);
      this.engine.loadPendingEntities();
      PauseManager.getInstance().resume();
   }

   public final boolean quit() {
      return this.confirmQuit(true);
   }

   /**
    * Asks for confirmation if enabled, and stores the "don't show again" choice even when the quit
    * is cancelled; a cancel returns false. Otherwise it hides the window, stops the engine and
    * session, and records statistics. It then rebuilds and saves every settings file, deletes the
    * current flight file, shuts down the threads and ends the process.
    */
   private boolean confirmQuit(boolean ask) {
      if(this.askQuitConfirmation) {
         ConfirmDialog dialog = new ConfirmDialog(this, "sureForQuittingTitle", "sureForQuitting", "dontShowAgain");
         dialog.setVisible(true);
         this.askQuitConfirmation = !dialog.isDontShowAgain();
         if(!dialog.isConfirmed()) {
            return false;
         }
      }

      this.setVisible(false);
      this.engine.stop();
      MultiplayerSession.getInstance().closeSession(null);
      // Both modes are switched off before their counters are read into the statistics below.
      ControlManager.getInstance().setModeEnabled(0, false);
      ControlManager.getInstance().setModeEnabled(ControlManager.MODE_CAGE, false);
      // Laufzeit in Sekunden
      FlightStatistics.getInstance().addTotalSeconds(
    	(Calendar.getInstance().getTime().getTime()
        - this.startTime.getTime().getTime())
        / 1000L);
      FlightStatistics.getInstance().addBallonsNumber(ControlManager.getInstance().getOpenCount());
      FlightStatistics.getInstance().addRopesNumber(ControlManager.getInstance().getActiveCount());
      FlightStatistics.getInstance().addAutorotationNumber(ControlManager.getInstance().getAutorotationCount());
      FlightStatistics.getInstance().addCargoNumber(ControlManager.getInstance().getCargoCount());
      FlightStatistics.getInstance().addCageSeconds(ControlManager.getInstance().getCageSeconds());
      FlightStatistics.getInstance().addReactionNumber(ControlManager.getInstance().getReactionCount());
      FlightStatistics.getInstance().addGoodReactionNumber(ControlManager.getInstance().getGoodReactionCount());
      // The settings are reset and then rebuilt from current state. A value that must persist has
      // to be written in this sequence before save is called.
      this.settings.reset();
      LampNode airport = this.engine.getAirport();
      if(airport != null) {
         this.settings.setEnvironment(airport.createDescriptor());
      } else {
         this.settings.setEnvironment(null);
      }

      if(this.engine.getSelectedHelicopter() != null) {
         this.settings.setHelicopter(this.engine.getSelectedHelicopter().getInfo());
      } else {
         this.settings.setHelicopter(null);
      }

      // The current size and location are saved here, and the constructor reads them back as the
      // window bounds.
      int width = (int)this.getSize().getWidth();
      int height = (int)this.getSize().getHeight();
      int x = this.getLocation().x;
      int y = this.getLocation().y;
      WindowBounds bounds = new WindowBounds(width, height, x, y);
      this.settings.setValue("WindowSettings", bounds.toSettingString());
      String language = AppContext.getInstance().getLanguage();
      String country = AppContext.getInstance().getCountry();
      this.settings.setValue("Language", language.trim());
      this.settings.setValue("Country", country.trim());
      String lookAndFeel = AppContext.getInstance().getLookAndFeel();
      this.settings.setValue("LookAndFeel", lookAndFeel.trim());
      // Floats are stored as their decimal text; for example, 0.25f becomes "0.25".
      this.settings.setValue("HudArea", new StringBuilder().append(this.hudArea).toString());
      this.settings.setValue("HudXSticks", new StringBuilder().append(this.hudXSticks).toString());
      this.settings.setValue("HudYSticks", new StringBuilder().append(this.hudYSticks).toString());
      // The visibility of each HUD display is read from its controller's static flag, not from a
      // field of this frame.
      HudOverlay.getInstance();
      boolean visible = HudOverlay.isShowing();
      this.settings.setValue("HudSticksVisible", new StringBuilder().append(visible).toString());
      this.settings.setValue("StallDisplayArea", new StringBuilder().append(this.stallArea).toString());
      this.settings.setValue("HudXStall", new StringBuilder().append(this.hudXStall).toString());
      this.settings.setValue("HudYStall", new StringBuilder().append(this.hudYStall).toString());
      LightController.getInstance();
      visible = LightController.isShown();
      this.settings.setValue("HudStallVisible", new StringBuilder().append(visible).toString());
      this.settings.setValue("SlipDisplayArea", new StringBuilder().append(this.slipArea).toString());
      this.settings.setValue("HudXSlip", new StringBuilder().append(this.hudXSlip).toString());
      this.settings.setValue("HudYSlip", new StringBuilder().append(this.hudYSlip).toString());
      ShadowController.getInstance();
      visible = ShadowController.isShown();
      this.settings.setValue("HudSlipVisible", new StringBuilder().append(visible).toString());
      this.settings.setValue("SideDisplayArea", new StringBuilder().append(this.sideArea).toString());
      this.settings.setValue("HudXSide", new StringBuilder().append(this.hudXSide).toString());
      this.settings.setValue("HudYSide", new StringBuilder().append(this.hudYSide).toString());
      ShadowControllerAlt.getInstance();
      visible = ShadowControllerAlt.isShown();
      this.settings.setValue("HudSideVisible", new StringBuilder().append(visible).toString());
      this.settings.setValue("WindDisplayArea", new StringBuilder().append(this.windArea).toString());
      this.settings.setValue("HudXWind", new StringBuilder().append(this.hudXWind).toString());
      this.settings.setValue("HudYWind", new StringBuilder().append(this.hudYWind).toString());
      WindMeter.getInstance();
      visible = WindMeter.isShown();
      this.settings.setValue("HudWindVisible", new StringBuilder().append(visible).toString());
      visible = this.statusLine.isVisible();
      this.settings.setValue("StatusLineVisible", new StringBuilder().append(visible).toString());
      int format = this.engine.getStatusLineFormat();
      this.settings.setValue("StatusLineFormat", new StringBuilder().append(format).toString());
      this.settings.setValue("ZoomInKey", new StringBuilder().append(zoomInKey).toString());
      this.settings.setValue("ZoomOutKey", new StringBuilder().append(zoomOutKey).toString());
      this.settings.setBoolean("AskQuitConfirmation", this.askQuitConfirmation);
      this.settings.setBoolean("AskDisconnectConfirmation", this.askDisconnectConfirmation);
      this.settings.setBoolean("ShowDefaultWarning", showDefaultWarning);
      this.settings.setVBarPath(this.vBarPath);
      this.settings.setValue("OpenGLLayer", this.openGLLayer);
      // Default values are written after OpenGLLayer and before the controller and IP names.
      this.settings.writeDefaults();
      this.settings.setValue("DefaultControllerName", this.defaultController);
      this.settings.setValue("DefaultIPname", this.defaultIPName);
      this.settings
      .setHistory(this.helicopterHistory, "HelicopterHistory");
      this.settings
      .setHistory(this.airportHistory, "AirportHistory");
      this.settings
      .setTiltLevel(OrbitCamera.getInstance().getTiltLevel());
      // The main settings are saved first, then diagnostics, statistics, app settings and the five
      // stores.
      this.settings.save();
      Diagnostics.getInstance().flush();
      FlightStatistics.getInstance().save();
      AppSettings.getInstance().save();
      this.helicopterStore.save();
      this.airportStore.save();
      this.sceneStore.save();
      this.flightStore.save();
      this.recordStore.save();
      // The current flight file is removed at exit because saveFlight keeps its own copy of each
      // saved flight.
      File flightFile = new File(AppPaths.getCurrentFlightFile());
      if(flightFile.exists()) {
         try {
            flightFile.delete();
         } catch (Exception ex) {
            ;
         }
      }

      // The pauses around engine and updater shutdown are fixed at one second each, and
      // interruptions are ignored.
      try {
         Thread.sleep(1000L);
      } catch (Exception ex) {
         ;
      }

      this.engine.shutdown();
      this.updater.shutdown();

      try {
         Thread.sleep(1000L);
      } catch (Exception ex) {
         ;
      }

      System.exit(0);
      return true;
   }

   public void windowOpened(WindowEvent event) {}

   /**
    * With DO_NOTHING_ON_CLOSE set, this is the only way a window close takes effect.
    */
   public void windowClosing(WindowEvent event) {
      this.confirmQuit(true);
   }

   public void windowClosed(WindowEvent event) {}

   public void windowIconified(WindowEvent event) {}

   public void windowDeiconified(WindowEvent event) {}

   public void windowActivated(WindowEvent event) {}

   public void windowDeactivated(WindowEvent event) {}

   /**
    * Any resize asks all five HUD displays to recompute their layout.
    */
   public void componentResized(ComponentEvent event) {
       HudOverlay.getInstance();
       HudOverlay.requestRelayout();
       LightController.getInstance();
       LightController.relayout();
       ShadowController.getInstance();
       ShadowController.relayout();
       ShadowControllerAlt.getInstance();
       ShadowControllerAlt.relayout();
       WindMeter.getInstance();
       WindMeter.relayout();
   }

   public void componentMoved(ComponentEvent event) {}

   public void componentShown(ComponentEvent event) {}

   public void componentHidden(ComponentEvent event) {}

   public static void main(String[] args) {
      startApplication();
   }

   /**
    * Applies the system look and feel and ignores any failure. The splash is created on the
    * calling thread before the launcher is queued on the event thread, because the frame
    * constructor reads it.
    */
   public static void startApplication() {
	   
	   try {
		   UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	   } catch (Exception ex) {
	   }
	   splash = new SplashScreen();
      EventQueue.invokeLater(new Launcher());
   }

   public final JTextField getStatusLine() {
      return this.statusLine;
   }

   /**
    * Sizes the frame so the canvas gets the requested size, keeping the current difference between
    * frame and canvas. For example, with a 820x660 frame and a 800x600 canvas, a request for
    * 1024x768 sets the frame to 1044x828.
    */
   public final void setCanvasSize(int width, int height) {
      Dimension canvasSize = this.engine.getCanvasPanel().getSize();
      Dimension frameSize = this.getSize();
      int extraHeight = frameSize.height - canvasSize.height;
      this.setSize(width + (frameSize.width - canvasSize.width), height + extraHeight);
   }

   /**
    * The HUD setters only update the fields; the values are persisted by confirmQuit.
    */
   public final void setHudArea(float area) {
      this.hudArea = area;
   }

   public final void setHudSticks(float x, float y) {
      this.hudXSticks = x;
      this.hudYSticks = y;
   }

   public final float getHudArea() {
      return this.hudArea;
   }

   public final float getHudXSticks() {
      return this.hudXSticks;
   }

   public final float getHudYSticks() {
      return this.hudYSticks;
   }

   public final float getWindArea() {
      return this.windArea;
   }

   public final float getHudXWind() {
      return this.hudXWind;
   }

   public final float getHudYWind() {
      return this.hudYWind;
   }

   public final void setStallArea(float area) {
      this.stallArea = area;
   }

   public final void setHudStall(float x, float y) {
      this.hudXStall = x;
      this.hudYStall = y;
   }

   public final float getStallArea() {
      return this.stallArea;
   }

   public final float getHudXStall() {
      return this.hudXStall;
   }

   public final float getHudYStall() {
      return this.hudYStall;
   }

   public final void setSlipArea(float area) {
      this.slipArea = area;
   }
   
   public final float getSlipArea() {
      return this.slipArea;
   }

   public final float getHudXSlip() {
      return this.hudXSlip;
   }
   
   public final float getHudYSlip() {
      return this.hudYSlip;
   }

   public final void setHudSlip(float x, float y) {
      this.hudXSlip = x;
      this.hudYSlip = y;
   }

   public final void setSideArea(float area) {
      this.sideArea = area;
   }

   public final float getSideArea() {
      return this.sideArea;
   }

   public final float getHudXSide() {
      return this.hudXSide;
   }
   
   public final float getHudYSide() {
      return this.hudYSide;
   }

   public final void setHudSide(float x, float y) {
      this.hudXSide = x;
      this.hudYSide = y;
   }

   public final void setHudWind(float x, float y) {
      this.hudXWind = x;
      this.hudYWind = y;
   }

   public final void setWindArea(float area) {
      this.windArea = area;
   }

   public final ApplicationSettings getSettings() {
      return this.settings;
   }

   /**
    * Refreshes the zoom labels, and does nothing if the display menu is not built yet.
    */
   public final void reload() {
      if(this.displayMenu != null) {
         this.displayMenu.updateZoomLabels();
      }
   }

   /**
    * Called through the reflective about handler registered in the constructor, so its name and
    * empty parameter list must stay as they are.
    */
   public void handleAbout() {
      if(this.helpMenu != null) {
          this.helpMenu.showAboutDialog();
      }
   }

   /**
    * Called through the reflective quit handler registered in the constructor; it returns
    * confirmQuit's result.
    */
   public boolean handleQuit() {
      return this.confirmQuit(true);
   }

   /**
    * The menu bar is kept in a field, so removing it from the frame can be undone.
    */
   public final void toggleMenuBar() {
      if(this.getMenuBar() == null) {
         this.setMenuBar(this.menuBar);
      } else {
         this.setMenuBar(null);
      }
   }

   /**
    * Acts only when the visibility actually changes. The frame size is saved before pack and
    * restored after, so the window keeps its size and the canvas absorbs the status line's height.
    */
   public final void setStatusVisible(boolean show) {
      boolean visible = this.statusLine.isVisible();
      if(!visible && show) {
         Dimension size = this.getSize();
         this.add("South", this.statusLine);
         this.statusLine.setVisible(true);
         this.displayMenu.setShowStatusLine(true);
         this.pack();
         this.setSize(size);
      } else if(visible && !show) {
         Dimension size = this.getSize();
         this.remove(this.statusLine);
         this.statusLine.setVisible(false);
         this.displayMenu.setShowStatusLine(false);
         this.pack();
         this.setSize(size);
      }

   }

   public final void toggleStatusLine() {
      if(this.statusLine.isVisible()) {
         this.setStatusVisible(false);
      } else {
         this.setStatusVisible(true);
      }

   }

   public final boolean isAskDisconnectConfirmation() {
      return this.askDisconnectConfirmation;
   }

   public final void setAskDisconnectConfirmation(boolean ask) {
      this.askDisconnectConfirmation = ask;
   }

   public final String getDefaultController() {
      return this.defaultController;
   }

   public final void setDefaultController(String name) {
      this.defaultController = name;
   }

   public final String getDefaultIPName() {
      return this.defaultIPName;
   }

   public final void setDefaultIPName(String name) {
      this.defaultIPName = name;
   }

   public final String getOpenGLLayer() {
      return this.openGLLayer;
   }

   public static boolean isDebugMode() {
      return debugMode;
   }

   public final StatusLineText getStatusLineText() {
      return this.statusLineText;
   }

   /**
    * Does nothing until the update thread exists at the end of the constructor.
    */
   public final void enableInput(Component component) {
      if(this.updater != null) {
         this.updater.setComponentActive(true, component);
      }

   }

   public final void disableInput(Component component) {
      if(this.updater != null) {
         this.updater.setComponentActive(false, component);
      }

   }

   /**
    * Enabling restores the menu's default item states through enableDefaults, not through
    * setMenuEnabled(true).
    */
   public final void enableFileMenu() {
      if(this.fileMenu != null) {
         this.fileMenu.enableDefaults();
      }

   }

   public final void disableFileMenu() {
      if(this.fileMenu != null) {
         this.fileMenu.setMenuEnabled(false);
      }

   }

   public final void toggleColor() {
      this.fileMenu.selectNextColoring();
   }

   public final void onColorSetChanged(ColorSet colorSet) {
      this.fileMenu.onColorSetChanged(colorSet);
   }

   public final void onTextureSetChanged(TextureSet textureSet) {
      this.fileMenu.onTextureSetChanged(textureSet);
   }

   public final void onHelicopterChanged(Collider helicopter) {
      this.fileMenu.onHelicopterChanged(helicopter);
   }

   public final String getVBarPath() {
      return this.vBarPath;
   }

   public final void setVBarPath(String vBarPath) {
      this.vBarPath = vBarPath;
   }

   public final HeliRenderLoop getEngine() {
      return this.engine;
   }

   public final void keepOnTop() {
   }

   public final RecentItems getHelicopterHistory() {
      return this.helicopterHistory;
   }

   public final RecentItems getAirportHistory() {
      return this.airportHistory;
   }

   /**
    * Cycles the tilt level 0, 1, 2 and back to 0; for example, 2 becomes 3 and wraps to 0. Going
    * through the display menu keeps the menu selection in step with the view.
    */
   public final void toggleHeliOnScreenPosition() {
      int mode = OrbitCamera.getInstance().getTiltLevel();
      ++mode;
      if(mode > 2) {
         mode = 0;
      }

      this.displayMenu.selectView(mode);
   }

   /**
    * The catalog and store getters return null if called before the constructor has built them.
    */
   public final CurveCatalog getHelicopterFiles() {
      return this.helicopterFiles;
   }

   public final CurveCatalog getAirportFiles() {
      return this.airportFiles;
   }

   public final CurveCatalog getSceneFiles() {
      return this.sceneFiles;
   }

   public final CurveCatalog getObjectFiles() {
      return this.objectFiles;
   }

   public final CurveCatalog getFlightFiles() {
      return this.flightFiles;
   }

   public final CurveCatalog getCurveFiles() {
      return this.curveFiles;
   }

   public final NameFilterSettings getHelicopterStore() {
      return this.helicopterStore;
   }

   public final NameFilterSettings getAirportStore() {
      return this.airportStore;
   }

   public final NameFilterSettings getSceneStore() {
      return this.sceneStore;
   }

   public final NameFilterSettings getRecordStore() {
      return this.recordStore;
   }

   public final NameFilterSettings getFlightStore() {
      return this.flightStore;
   }
   
}
