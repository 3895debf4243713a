package app.ui.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import app.content.selection.CurveSelectionDialog;
import app.core.AppContext;
import app.dialog.AboutDialog;
import app.dialog.ConfirmDialog;
import app.dialog.SplashScreen;
import app.dialog.StatsDialog;
import app.model.Helicopter;
import app.dialogs.ProfileDialog;
import app.file.chooser.CurveChooser;
import app.paths.AppPaths;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.PauseManager;
import app.settings.FlightStatistics;
import app.settings.GameOptions;
import app.training.ui.HelpDialog;
import app.ui.config.ControllerConfigDialog;
import app.ui.config.StickCurveWindow;
import app.ui.objects.ObjectPlacementDialog;
import app.util.MessageDialog;
import server.UpdateServer;
import ui.performance.PerformanceConfigDialog;

/**
 * The main window from start to quit, in the order a pilot meets it. All
 * steps share one program start.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainWindowJobsTest {

    /**
     * Shared by all steps, which run in name order and build on each other: step 3 expects the
     * airport, helicopter and object loaded in step 2.
     */
    private static MainFrame frame;
    private static HeliRenderLoop engine;
    private static ResourceBundle bundle;

    @BeforeClass
    public static void start() throws Exception {
        // A fresh user folder, unless one is given, so that the first-start dialogs come up as
        // step 1 expects.
        if (System.getProperty("program.userdir") == null) {
            File userDir = new File(System.getProperty("java.io.tmpdir"), "mainwindow-" + System.nanoTime());
            System.setProperty("program.userdir", userDir.getPath());
        }
        // a plugin that writes the helicopter paths it is handed into its folder
        File plugin = new File(AppPaths.getBasePath() + "plugins/JobsTestPlugin");
        plugin.mkdirs();
        // "&gt;" is the XML form of the shell redirect; step 3c expects the helicopter path words
        // to be replaced by real paths and the output to land in this plugin's paths.txt.
        Files.write(new File(plugin, "plugin.xml").toPath(), ("<Plugin><LinuxCommand>sh</LinuxCommand><LinuxArgs><Arg>-c</Arg>"
                + "<Arg>echo helicopterPathXml helicopterPathObj &gt; pluginPathpaths.txt</Arg></LinuxArgs></Plugin>").getBytes("UTF-8"));
        // and one whose command is a web link
        new File(plugin.getParentFile(), "JobsTestLink").mkdirs();
        Files.write(new File(plugin.getParentFile(), "JobsTestLink/plugin.xml").toPath(),
                "<Plugin><LinuxCommand>http://localhost/manual.html</LinuxCommand></Plugin>".getBytes("UTF-8"));
        frame = MainFrameStarter.start();
        engine = frame.getEngine();
        bundle = AppContext.getInstance().getBundle();
    }

    @AfterClass
    public static void cleanUp() {
        // Removes the test plugins and scene; deleting the scene folder itself succeeds only when
        // it is left empty.
        deleteTree(new File(AppPaths.getBasePath() + "plugins"));
        deleteTree(new File(AppPaths.getSceneDir() + "JobsTestScene"));
        new File(AppPaths.getSceneDir()).delete();
    }

    private static void deleteTree(final File file) {
        // listFiles gives null for a plain file, which is then deleted directly.
        File[] children = file.listFiles();
        if (children != null) {
            for (int i = 0; i < children.length; i++) {
                deleteTree(children[i]);
            }
        }
        file.delete();
    }

    private static Menu menu(final String key) {
        return WindowDriver.menu(frame.getMenuBar(), bundle.getString(key));
    }

    private static void choose(final String menuKey, final String itemKey) {
        WindowDriver.choose(WindowDriver.item(menu(menuKey), bundle.getString(itemKey)));
    }

    private static void assertOnTheScreen(final Window dialog) {
        // The whole dialog must lie inside the bounds of the screen it shows on.
        assertTrue(dialog.getBounds() + " is off the screen", dialog.getGraphicsConfiguration().getBounds().contains(dialog.getBounds()));
    }

    private static void assertCentredOnTheWindow(final Window dialog) {
        Rectangle bounds = dialog.getBounds();
        assertOnTheScreen(dialog);
        // The centres may differ by a tenth of the frame size: about 80 px for an 800 px wide
        // frame.
        assertEquals(frame.getX() + frame.getWidth() / 2, bounds.getCenterX(), frame.getWidth() / 10);
        assertEquals(frame.getY() + frame.getHeight() / 2, bounds.getCenterY(), frame.getHeight() / 10);
    }

    /**
     * Chooses an entry of the selection dialog that opens (null: the first), in a variant (null: the one it
     * shows), and confirms it.
     */
    private static void select(final String value, final String variant) throws Exception {
        final CurveSelectionDialog dialog = WindowDriver.await(CurveSelectionDialog.class, 20);
        final JList list = WindowDriver.find(dialog.getContentPane(), JList.class);
        // An empty list fails here instead of at the OK button.
        assertTrue("nothing to select", list.getModel().getSize() > 0);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (value == null) {
                    list.setSelectedIndex(0);
                } else {
                    list.setSelectedValue(value, false);
                }
                if (variant != null) {
                    WindowDriver.find(dialog.getContentPane(), JComboBox.class).setSelectedItem(variant);
                }
            }
        });
        // Checks that the selection took before confirming.
        assertEquals(value == null ? list.getModel().getElementAt(0) : value, list.getSelectedValue());
        WindowDriver.press(dialog, bundle.getString("buttonOK"));
        // Waits longer than elsewhere, as loading the chosen entry happens before the dialog
        // closes.
        WindowDriver.awaitClosed(dialog, 60);
        WindowDriver.settle();
    }

    @Test
    public void step01StartShowsSplashThenTheWindowWithNineMenusCanvasAndStatusLine() throws Exception {
        boolean splash = false;
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] instanceof SplashScreen) {
                splash = true;
                // The splash must have been made and must be gone by the time the window is up.
                assertFalse("the splash screen is still open", windows[i].isShowing());
            }
        }
        assertTrue("no splash screen", splash);
        MenuBar bar = frame.getMenuBar();
        // The menus in the order the bar must show them.
        String[] keys = {"simulation", "settings", "controller", "recordPlay", "options", "view", "multiplayer", "training", "help"};
        assertEquals(9, bar.getMenuCount());
        for (int i = 0; i < keys.length; i++) {
            assertEquals(bundle.getString(keys[i]), bar.getMenu(i).getLabel());
        }
        assertTrue("no canvas", SwingUtilities.isDescendingFrom(engine.getCanvasPanel(), frame));
        assertTrue("no status line", frame.getStatusLine().isShowing());
        assertTrue("first start did not offer the controller configuration", MainFrameStarter.wasControllerOffered());
    }

    @Test
    public void step02FileMenuLoadsAirportHelicopterAndUtility() throws Exception {
        choose("simulation", "airportSelection");
        select(null, null);
        assertNotNull("no airport loaded", engine.getAirport());
        assertEquals(1, frame.getAirportHistory().getCount());

        choose("simulation", "helicopterSelection");
        select(null, null);
        WindowDriver.settle();
        assertNotNull("no helicopter loaded", engine.getSelectedHelicopter());
        assertEquals(1, frame.getHelicopterHistory().getCount());

        choose("simulation", "utilitySelection");
        select(null, null);
        ObjectPlacementDialog placement = WindowDriver.await(ObjectPlacementDialog.class, 20);
        WindowDriver.press(placement, bundle.getString("buttonOK"));
        WindowDriver.awaitClosed(placement, 20);
        WindowDriver.settle();
        // The placed object waits as pending; step 2b and step 3 count on exactly this one.
        assertEquals(1, engine.getPendingUtilities().size());
    }

    @Test
    public void step02bThePlacementClosedWithTheWindowButtonCancels() throws Exception {
        choose("simulation", "utilitySelection");
        select(null, null);
        final ObjectPlacementDialog placement = WindowDriver.await(ObjectPlacementDialog.class, 20);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Closing by the window button must act as Cancel: the dialog is gone, the pause
                // is lifted and no second object is added.
                placement.dispatchEvent(new WindowEvent(placement, WindowEvent.WINDOW_CLOSING));
            }
        });
        WindowDriver.settle();
        assertFalse("the placement is not disposed", placement.isDisplayable());
        assertFalse("the simulation stays paused", PauseManager.getInstance().isPaused());
        assertEquals(1, engine.getPendingUtilities().size());
    }

    @Test
    public void step03FileMenuSavesASceneAndLoadsItBack() throws Exception {
        choose("simulation", "saveSveneAs");
        final CurveChooser chooser = WindowDriver.await(CurveChooser.class, 20);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                WindowDriver.find(chooser.getContentPane(), JTextField.class).setText("JobsTestScene");
            }
        });
        WindowDriver.press(chooser, bundle.getString("buttonOK"));
        WindowDriver.awaitClosed(chooser, 20);
        WindowDriver.settle();
        assertTrue("scene not written", new File(AppPaths.getSceneDir() + "JobsTestScene/JobsTestScene.xml").isFile());
        String saved = engine.getSelectedHelicopter().getInfo().getName();

        // another helicopter and one more object, then the scene again: exactly what was saved
        choose("simulation", "helicopterSelection");
        // Picks a helicopter other than the saved one, so the scene load below must restore it.
        select(saved.startsWith("Trainer") ? "Coax" : "Trainer", null);
        assertFalse(saved.equals(engine.getSelectedHelicopter().getInfo().getName()));
        choose("simulation", "utilitySelection");
        select(null, null);
        ObjectPlacementDialog placement = WindowDriver.await(ObjectPlacementDialog.class, 20);
        WindowDriver.press(placement, bundle.getString("buttonOK"));
        WindowDriver.awaitClosed(placement, 20);
        WindowDriver.settle();
        assertEquals(3, engine.getHelicopters().size());

        choose("simulation", "sceneSelection");
        select("JobsTestScene", null);
        assertNotNull(engine.getAirport());
        assertEquals(saved, engine.getSelectedHelicopter().getInfo().getName());
        assertEquals(2, engine.getHelicopters().size());
        assertEquals(1, engine.getPendingUtilities().size());
    }

    @Test
    public void step03bColourAndTextureChoicesAreBothKeptInTheHelicopterFile() throws Exception {
        choose("simulation", "helicopterSelection");
        select("Trainer", null);
        File file = new File(AppPaths.getHelicopterDir() + "Trainer/Trainer.xml");
        byte[] before = Files.readAllBytes(file.toPath());
        try {
            // colour then texture, then texture then colour: each choice keeps the other
            String[][] choices = {{"Coloring", "Red"}, {"Texturing", "Striped"}, {"Coloring", "Blue"}, {"Texturing", "Plain"}};
            String[] colour = {"0", "0", "1", "1"};
            String[] texture = {"", "1", "1", "0"};
            for (int i = 0; i < choices.length; i++) {
                Menu body = (Menu) WindowDriver.item((Menu) WindowDriver.item(menu("simulation"), bundle.getString(choices[i][0])), "Body");
                WindowDriver.choose(WindowDriver.item(body, choices[i][1]));
                WindowDriver.settle();
                String written = new String(Files.readAllBytes(file.toPath()), "UTF-8");
                assertTrue(written, written.contains("<ColorShape color=\"0\" selected=\"" + colour[i] + "\">"));
                assertTrue(written, i == 0 || written.contains("<TextureShape texture=\"0\" selected=\"" + texture[i] + "\">"));
            }
        } finally {
            // Restores the helicopter file even when an assertion fails, so later steps and runs
            // see it unchanged.
            Files.write(file.toPath(), before);
        }
    }

    @Test
    public void step03cAPluginGetsTheHelicoptersFilesAndRecentAirportsItsVariant() throws Exception {
        WindowDriver.choose(WindowDriver.item((Menu) WindowDriver.item(menu("simulation"), "Plugins"), "JobsTestPlugin"));
        File paths = new File(AppPaths.getBasePath() + "plugins/JobsTestPlugin/paths.txt");
        // Waits up to 10 s for the plugin's output; a missing file also has length 0.
        for (int i = 0; i < 100 && paths.length() == 0; i++) {
            Thread.sleep(100L);
        }
        String[] files = new String(Files.readAllBytes(paths.toPath()), "UTF-8").trim().split(" ");
        Helicopter helicopter = engine.getSelectedHelicopter();
        assertEquals(AppPaths.getHelicopterDir() + helicopter.getInfo().getName().replace(".obj", ".xml"), files[0]);
        assertTrue(files[0], new File(files[0]).isFile());
        assertTrue(files[1], files[1].endsWith(".obj") && new File(files[1]).isFile());

        // the field in its Scene3D variant, then each variant again from Recent airports
        choose("simulation", "airportSelection");
        select(null, "Scene3D");
        assertEquals("Scene3D", engine.getAirport().getSubtype());
        Menu recent = (Menu) WindowDriver.item(menu("simulation"), bundle.getString("airportHistory"));
        String[] expected = {"SkyBox", "Scene3D"};
        for (int i = 0; i < expected.length; i++) {
            // The test expects the first two picks of entry 1 to reopen SkyBox and then Scene3D.
            WindowDriver.choose(recent.getItem(1));
            WindowDriver.settle();
            assertEquals(expected[i], engine.getAirport().getSubtype());
        }
    }

    @Test
    public void step03dAPluginLinkReachesTheBrowserWhole() throws Exception {
        // Runs only where no browser can be opened; the link must then reach the message in full.
        if (java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
            return;
        }
        WindowDriver.choose(WindowDriver.item((Menu) WindowDriver.item(menu("simulation"), "Plugins"), "JobsTestLink"));
        MessageDialog message = WindowDriver.await(MessageDialog.class, 20);
        String text = WindowDriver.texts(message);
        message.dispose();
        assertTrue(text, text.contains("http://localhost/manual.html"));
    }

    @Test
    public void step04ViewMenuTogglesStatusLine() throws Exception {
        assertTrue(frame.getStatusLine().isVisible());
        choose("view", "showStatusLine");
        WindowDriver.settle();
        assertFalse(frame.getStatusLine().isVisible());
        choose("view", "showStatusLine");
        WindowDriver.settle();
        assertTrue(frame.getStatusLine().isVisible());
    }

    @Test
    public void step05SettingsMenuSwitchesLanguageAndLookAndFeel() throws Exception {
        Menu languages = (Menu) WindowDriver.item(menu("settings"), bundle.getString("language"));
        WindowDriver.choose(WindowDriver.item(languages, bundle.getString("german")));
        WindowDriver.settle();
        assertTrue(AppContext.getInstance().isGerman());
        // the menus and a dialog opened now speak German
        ResourceBundle german = AppContext.getInstance().getBundle();
        // The menu label comes from the new bundle; "Einstellungen" is the German for the settings
        // menu.
        assertEquals("Einstellungen", frame.getMenuBar().getMenu(1).getLabel());
        WindowDriver.choose(WindowDriver.item(WindowDriver.menu(frame.getMenuBar(), german.getString("help")), german.getString("news")));
        StatsDialog statistics = WindowDriver.await(StatsDialog.class, 20);
        // The bundle field still holds the English texts, so the German button label is given as
        // it stands.
        WindowDriver.press(statistics, "Abbrechen");
        WindowDriver.awaitClosed(statistics, 20);
        WindowDriver.choose(WindowDriver.item(languages, german.getString("english")));
        WindowDriver.settle();
        assertEquals("en", AppContext.getInstance().getLanguage());
        assertEquals("Settings", frame.getMenuBar().getMenu(1).getLabel());

        UIManager.LookAndFeelInfo metal = null;
        UIManager.LookAndFeelInfo[] installed = UIManager.getInstalledLookAndFeels();
        for (int i = 0; i < installed.length; i++) {
            if (installed[i].getName().equals("Metal")) {
                metal = installed[i];
            }
        }
        assertNotNull(metal);
        Menu settings = menu("settings");
        Menu lookAndFeel = (Menu) WindowDriver.item(settings, bundle.getString("lookAndFeel"));
        WindowDriver.choose(WindowDriver.item(lookAndFeel, "Metal"));
        WindowDriver.settle();
        // The chosen look and feel is kept by its class name.
        assertEquals(metal.getClassName(), AppContext.getInstance().getLookAndFeel());
    }

    @Test
    public void step06HelpMenuLinksSayWhenThereIsNoBrowser() throws Exception {
        if (java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE)) {
            return;
        }
        choose("help", "userManual");
        MessageDialog message = WindowDriver.await(MessageDialog.class, 20);
        assertTrue(WindowDriver.texts(message), WindowDriver.texts(message).contains("UsersManual.pdf"));
        message.dispose();
    }

    @Test
    public void step07HelpMenuChecksForUpdatesAtTheLocalServer() throws Exception {
        // Step 7: the first server must give "up to date", the second must offer the profile
        // dialog.
        UpdateServer current = new UpdateServer(0, 4, 1, 1203);
        current.start();
        System.setProperty("heliX.updateUrl", current.getUrl());
        choose("help", "updateVersion");
        JDialog upToDate = WindowDriver.await(JDialog.class, 20);
        assertTrue(WindowDriver.texts(upToDate), WindowDriver.texts(upToDate).contains("up to date"));
        upToDate.dispose();
        current.stop();

        UpdateServer newer = new UpdateServer(0, 4, 2, 1300);
        newer.start();
        System.setProperty("heliX.updateUrl", newer.getUrl());
        choose("help", "updateVersion");
        ProfileDialog profile = WindowDriver.await(ProfileDialog.class, 20);
        profile.dispose();
        newer.stop();

        // Points at the stopped server, so the check must report no connection.
        System.setProperty("heliX.updateUrl", newer.getUrl());
        choose("help", "updateVersion");
        MessageDialog offline = WindowDriver.await(MessageDialog.class, 20);
        assertTrue(WindowDriver.texts(offline), WindowDriver.texts(offline).contains("No connection"));
        offline.dispose();
    }

    @Test
    public void step08HelpMenuStatisticsResetARow() throws Exception {
        // An hour is added so that the first row cannot already read 0:00:00.
        FlightStatistics.getInstance().addTotalSeconds(3600L);
        choose("help", "news");
        StatsDialog statistics = WindowDriver.await(StatsDialog.class, 20);
        final JTable times = WindowDriver.find(statistics.getContentPane(), JTable.class);
        assertFalse("0:00:00".equals(times.getValueAt(0, 1)));
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Column 3 holds a reset button as a cell editor; clicking it zeroes the row at
                // once, and OK writes the zero to the statistics.
                times.editCellAt(0, 3);
                ((javax.swing.AbstractButton) times.getEditorComponent()).doClick();
            }
        });
        assertEquals("0:00:00", times.getValueAt(0, 1));
        WindowDriver.press(statistics, bundle.getString("buttonOK"));
        WindowDriver.awaitClosed(statistics, 20);
        assertEquals(0L, FlightStatistics.getInstance().getTotalSeconds());
    }

    @Test
    public void step09HelpMenuAbout() throws Exception {
        choose("help", "about");
        AboutDialog about = WindowDriver.await(AboutDialog.class, 20);
        assertCentredOnTheWindow(about);
        WindowDriver.press(about, "OK");
        WindowDriver.awaitClosed(about, 20);
        // the training help is larger than the default window: its whole frame stays on the screen, also from
        // a window in the lower right
        Point home = frame.getLocation();
        // Step 9: the second location puts the window low on the right, where a larger help dialog
        // could run off the screen.
        for (Point at : new Point[] { home, new Point(480, 424) }) {
            frame.setLocation(at);
            choose("training", "help");
            HelpDialog help = WindowDriver.await(HelpDialog.class, 20);
            assertOnTheScreen(help);
            WindowDriver.press(help, "OK");
            WindowDriver.awaitClosed(help, 20);
        }
        frame.setLocation(home);
    }

    @Test
    public void step10OptionsAndControllerDialogsOpenFromTheirMenus() throws Exception {
        // The smoke option is flipped, so the step works from either saved state.
        boolean smoke = GameOptions.getInstance().isSmokeOwnHeli();
        choose("options", "performanceConfig");
        PerformanceConfigDialog performance = WindowDriver.await(PerformanceConfigDialog.class, 20);
        final JCheckBox smokeOwnHeli = WindowDriver.find(performance.getContentPane(), JCheckBox.class);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                smokeOwnHeli.setSelected(!smokeOwnHeli.isSelected());
            }
        });
        WindowDriver.press(performance, bundle.getString("buttonOK"));
        MessageDialog restart = WindowDriver.await(MessageDialog.class, 20);
        assertTrue(WindowDriver.texts(restart).contains(bundle.getString("restartRequired")));
        restart.dispose();
        assertTrue(new File(AppPaths.getDataDirectory() + "GameOptions.xml").isFile());
        assertEquals(!smoke, GameOptions.getInstance().isSmokeOwnHeli());

        choose("controller", "controllerConfiguration");
        ControllerConfigDialog controller = WindowDriver.await(ControllerConfigDialog.class, 20);
        WindowDriver.press(controller, bundle.getString("buttonCancel"));
        WindowDriver.awaitClosed(controller, 20);

        choose("controller", "stickCurvesConfiguration");
        // The stick curves window opens only for a controlled helicopter; otherwise a message says
        // there is none.
        if (engine.getSelectedHelicopter().getCollider() instanceof app.heli.control.model.Helicopter) {
            StickCurveWindow curves = WindowDriver.await(StickCurveWindow.class, 20);
            WindowDriver.press(curves, bundle.getString("buttonCancel"));
            WindowDriver.awaitClosed(curves, 20);
        } else {
            MessageDialog none = WindowDriver.await(MessageDialog.class, 20);
            assertTrue(WindowDriver.texts(none).contains(bundle.getString("noControlledHeliAvailable")));
            none.dispose();
        }
    }

    @Test
    public void step99QuitAsksOnceAndWritesSettingsAndStatistics() throws Exception {
        final SecurityManager previous = System.getSecurityManager();
        // Turns the exit at the end of quitting into an exception so the test JVM survives; every
        // other permission is granted.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(final Permission permission) {
            }

            public void checkExit(final int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Quit blocks on the modal confirm dialog, so it runs on its own thread while the test
            // answers the dialog.
            Thread quitter = new Thread(new Runnable() {
                public void run() {
                    try {
                        frame.quit();
                    } catch (SecurityException ex) {
                        // the program ends here
                    }
                }
            });
            quitter.start();
            final ConfirmDialog confirm = WindowDriver.await(ConfirmDialog.class, 20);
            // the quitting thread built the dialog: its parts are read on the event thread, which showed it
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Ticking the box turns off the quit question, which must then be written as
                    // AskQuitConfirmation false.
                    WindowDriver.find(confirm.getContentPane(), JCheckBox.class).setSelected(true);
                }
            });
            WindowDriver.press(confirm, bundle.getString("buttonOK"));
            quitter.join(30000L);
            assertFalse("quit did not end", quitter.isAlive());
        } finally {
            // Restored even when the quit fails, so later tests can exit normally.
            System.setSecurityManager(previous);
        }
        File settings = new File(AppPaths.getDataDirectory() + "ApplicationSettings.xml");
        File statistics = new File(AppPaths.getDataDirectory() + "StatisticsSettings.xml");
        assertTrue("settings not written", settings.isFile());
        assertTrue("statistics not written", statistics.isFile());
        String written = new String(java.nio.file.Files.readAllBytes(settings.toPath()), "UTF-8");
        assertTrue(written, written.contains("<AskQuitConfirmation>false</AskQuitConfirmation>"));
    }
}
