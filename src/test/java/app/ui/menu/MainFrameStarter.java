package app.ui.menu;

import java.awt.Frame;
import java.awt.Window;
import java.util.ResourceBundle;

import app.core.AppContext;
import app.dialog.ConfigPromptDialog;
import app.dialog.LanguageDialog;
import app.dialog.StatsDialog;
import app.plasma.world.TestEngine;

/**
 * Starts the whole program in a test, the way the user starts it
 * ({@link MainFrame#main}), behind the engine's jar check that
 * {@link TestEngine#prepare()} redefines for the test JVM, and answers the
 * dialogs of the first start.
 */
public final class MainFrameStarter {

    /**
     * Set when the first start offered the controller configuration; read by step 1 of the main
     * window test.
     */
    private static boolean controllerOffered = false;

    private MainFrameStarter() {
    }

    public static void prepare() {
        TestEngine.prepare();
    }

    /**
     * @return whether the first start offered the controller configuration.
     */
    public static boolean wasControllerOffered() {
        return controllerOffered;
    }

    /**
     * @return the running main window; started if there is none yet.
     */
    public static synchronized MainFrame start() throws Exception {
        MainFrame frame = running();
        if (frame != null) {
            return frame;
        }
        System.setProperty("jinput.plugins", "net.java.games.input.standin.StandInEnvironment");
        System.setProperty("jinput.useDefaultPlugin", "false");
        prepare();
        MainFrame.main(new String[0]);
        ResourceBundle bundle = AppContext.getInstance().getBundle();
        long end = System.currentTimeMillis() + 120000L;
        long quietSince = 0L;
        // answer the first-start dialogs until the window is up and no dialog has come for two seconds
        while (System.currentTimeMillis() < end) {
            frame = running();
            boolean answered = false;
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (!windows[i].isShowing()) {
                    continue;
                }
                if (windows[i] instanceof LanguageDialog) {
                    WindowDriver.press((LanguageDialog) windows[i], bundle.getString("buttonOK"));
                    answered = true;
                } else if (windows[i] instanceof ConfigPromptDialog) {
                    controllerOffered = true;
                    WindowDriver.press((ConfigPromptDialog) windows[i], bundle.getString("buttonConfigureLater"));
                    answered = true;
                } else if (windows[i] instanceof StatsDialog) {
                    WindowDriver.press((StatsDialog) windows[i], bundle.getString("buttonCancel"));
                    answered = true;
                }
            }
            // The quiet time restarts while the window is not up or a dialog was just answered;
            // the loop ends after 2 s of quiet or after 120 s.
            if (frame == null || answered) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 2000L) {
                break;
            }
            Thread.sleep(300L);
        }
        if (frame == null) {
            throw new AssertionError("the main window did not open");
        }
        WindowDriver.settle();
        return frame;
    }

    private static MainFrame running() {
        Frame[] frames = Frame.getFrames();
        for (int i = 0; i < frames.length; i++) {
            // The window counts as running only once it shows and its airport store is set.
            if (frames[i] instanceof MainFrame && frames[i].isShowing() && ((MainFrame) frames[i]).getAirportStore() != null) {
                return (MainFrame) frames[i];
            }
        }
        return null;
    }
}
