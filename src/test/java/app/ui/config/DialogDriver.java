package app.ui.config;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import app.ui.menu.WindowDriver;

/**
 * Drives the controller dialogs as a user would: waits for a window, finds
 * its parts and presses its buttons on the event thread.
 */
final class DialogDriver extends WindowDriver {

    private DialogDriver() {
    }

    static <T extends Window> T await(final Class<T> type, final int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            Window[] windows = Window.getWindows();
            for (int i = windows.length - 1; i >= 0; i--) {
                if (type.isInstance(windows[i]) && windows[i].isShowing()) {
                    return type.cast(windows[i]);
                }
            }
            Thread.sleep(50L);
        }
        throw new AssertionError("no " + type.getSimpleName() + " opened within " + seconds + " s");
    }

    /** All components below the root, in the order they were added. */
    static <T extends Component> List<T> all(final Container root, final Class<T> type) {
        List<T> found = new ArrayList<T>();
        Component[] children = root.getComponents();
        for (int i = 0; i < children.length; i++) {
            if (type.isInstance(children[i])) {
                found.add(type.cast(children[i]));
            }
            if (children[i] instanceof Container) {
                found.addAll(all((Container) children[i], type));
            }
        }
        return found;
    }

    /** Runs the task on the event thread and waits for it. */
    static void onEventThread(final Runnable task) throws Exception {
        EventQueue.invokeAndWait(task);
    }

    /** Runs the task on a thread of its own, for constructors that show a modal dialog. */
    static Thread inBackground(final Runnable task) {
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
