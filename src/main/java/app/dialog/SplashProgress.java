package app.dialog;

import java.awt.Window;

import javax.swing.JProgressBar;

/**
 * The progress bar of the splash screen; it reports the start-up progress and
 * closes the splash screen when the start is done.
 */
public final class SplashProgress extends JProgressBar implements ProgressListener {

    /**
     * The first bar made becomes the shared listener. It stays shared until its splash screen is
     * closed.
     */
    private static SplashProgress sharedListener = null;

    private Window splash;

    SplashProgress(final Window splash) {
        // The range is 0 to 100, so every value is a percent.
        super(0, 100);
        this.splash = splash;
        this.setStringPainted(true);
        if (sharedListener == null) {
            sharedListener = this;
        }
    }

    /**
     * Sets the progress to the given percentage.
     */
    public final void setProgress(final int percent) {
        this.setValue(percent);
        // The bar is painted at once, without waiting for the repaint queue.
        this.paintImmediately(0, 0, this.getWidth(), this.getHeight());
    }

    /**
     * Adds the given percentage to the progress.
     */
    public final void advance(final int percent) {
        // The bar's model keeps the value within 0..100; for example, 95 plus 10 shows 100.
        this.setProgress(this.getValue() + percent);
    }

    /**
     * Shows or closes the splash screen.
     */
    public final void setActive(final boolean active) {
        if (active) {
            this.splash.setVisible(true);
        } else {
            this.splash.dispose();
            // Only the shared bar clears the shared slot; closing another splash screen leaves it
            // as it is.
            if (sharedListener == this) {
                sharedListener = null;
            }
        }
    }

    public final ProgressListener getListener() {
        return this;
    }

    /**
     * @return the progress of the splash screen that is open, or null.
     */
    public static ProgressListener getSharedListener() {
        return sharedListener;
    }
}
