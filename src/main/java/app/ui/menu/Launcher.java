/*
 * Creates the main window when run as a Runnable task.
 */
package app.ui.menu;

final class Launcher implements Runnable {

    Launcher() {
    }

    public final void run() {
        new MainFrame();
    }
}
