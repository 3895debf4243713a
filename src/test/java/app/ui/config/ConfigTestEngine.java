package app.ui.config;

import app.core.AppContext;
import app.dialog.ConfigPromptDialog;
import app.dialog.LanguageDialog;
import app.dialog.StatsDialog;
import app.plasma.world.HeliRenderLoop;
import app.ui.menu.MainFrame;
import app.ui.menu.MainFrameStarter;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ResourceBundle;

/**
 * The engine of the running program for the controller dialog tests; if no
 * program runs yet, it is started with the stand-in stick and a fresh user
 * folder, and the first-start dialogs are answered.
 */
public final class ConfigTestEngine {

    private ConfigTestEngine() {
    }

    public static MainFrame frame() throws Exception {
        MainFrame frame = running();
        // A running program is reused, so all tests share one instance.
        if (frame != null) {
            return frame;
        }
        System.setProperty("jinput.plugins", "net.java.games.input.standin.StandInEnvironment");
        System.setProperty("jinput.useDefaultPlugin", "false");
        // A user folder given from outside is kept; otherwise the nanoTime suffix gives each run a
        // fresh folder.
        if (System.getProperty("program.userdir") == null) {
            File userDir = new File(System.getProperty("java.io.tmpdir"), "controller-" + System.nanoTime());
            System.setProperty("program.userdir", userDir.getPath());
        }
        MainFrameStarter.prepare();
        MainFrame.main(new String[0]);
        ResourceBundle bundle = AppContext.getInstance().getBundle();
        long end = System.currentTimeMillis() + 120000L;
        // Both checks are needed: the frame may show before its simulation thread starts, and
        // first-start dialogs block until answered.
        while (((frame = running()) == null || !simulating()) && System.currentTimeMillis() < end) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (!windows[i].isShowing()) {
                    continue;
                }
                if (windows[i] instanceof LanguageDialog) {
                    DialogDriver.press((LanguageDialog) windows[i], bundle.getString("buttonOK"));
                } else if (windows[i] instanceof ConfigPromptDialog) {
                    DialogDriver.press((ConfigPromptDialog) windows[i], bundle.getString("buttonConfigureLater"));
                } else if (windows[i] instanceof StatsDialog) {
                    DialogDriver.press((StatsDialog) windows[i], bundle.getString("buttonCancel"));
                }
            }
            // Polls every 200 ms until the 120 s deadline.
            Thread.sleep(200L);
        }
        // Re-checked because the loop also ends when the deadline passes.
        if (frame == null || !simulating()) {
            throw new AssertionError("the main window did not open");
        }
        return frame;
    }

    public static HeliRenderLoop engine() throws Exception {
        return frame().getEngine();
    }

    /** true once the main window has started its simulation thread, the last step of its start. */
    private static boolean simulating() {
        Thread[] threads = Thread.getAllStackTraces().keySet().toArray(new Thread[0]);
        for (int i = 0; i < threads.length; i++) {
            if ("UpdateThread".equals(threads[i].getName()) && threads[i].isAlive()) {
                return true;
            }
        }
        return false;
    }

    private static MainFrame running() {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            // A showing frame without an engine still counts as not started.
            if (frames[i] instanceof MainFrame && frames[i].isShowing() && ((MainFrame) frames[i]).getEngine() != null) {
                return (MainFrame) frames[i];
            }
        }
        return null;
    }
}
