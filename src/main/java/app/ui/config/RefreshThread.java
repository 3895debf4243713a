package app.ui.config;

import app.joystick.Joystick;

/**
 * Keeps the stick's component values fresh while the controller dialogs
 * show them.
 */
final class RefreshThread extends Thread {
    /**
     * Set from another thread; volatile so the loop sees the change. The owner must call start,
     * since the constructor doesn't.
     */
    volatile boolean stopped = false;

    private Joystick model;

    RefreshThread(Joystick model) {
        this.model = model;
        setDaemon(true);
    }

    @Override
    public final void run() {
        while (!stopped) {
            model.getStick().poll();
            try {
                // Polls every 10 ms, more often than the 20 to 50 ms readers here sample the
                // values.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
