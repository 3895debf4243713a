package app.ui.config;

import java.awt.EventQueue;

import app.ui.menu.WindowDriver;

/**
 * Drives the controller dialogs as a user would: waits for a window, finds
 * its parts and presses its buttons on the event thread.
 */
final class DialogDriver extends WindowDriver {

    /**
     * Static helpers only.
     */
    private DialogDriver() {
    }

    /** Runs the task on the event thread and waits for it. */
    static void onEventThread(final Runnable task) throws Exception {
        // invokeAndWait throws when called on the event thread itself, so tests call this from
        // their own thread.
        EventQueue.invokeAndWait(task);
    }

    /** Runs the task on a thread of its own, for constructors that show a modal dialog. */
    static Thread inBackground(final Runnable task) {
        Thread thread = new Thread(task);
        // Daemon, so a modal dialog left open cannot keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return thread;
    }
}
