package app.settings;

import java.awt.GraphicsEnvironment;
import java.util.Vector;

import org.xith3d.render.config.DisplayMode;
import org.xith3d.render.config.OpenGLLayer;

/**
 * The display modes of the screen and the one chosen for the canvas.
 */
public final class DisplayManager {

    private final OpenGLLayer layer;
    /**
     * Each mode is listed once per combination of width, height, bit depth and frequency;
     * currentModeIndex points into this list.
     */
    private final Vector<DisplayMode> modes;
    private int currentModeIndex;

    /**
     * Lists the display modes of the default screen, where there is one.
     */
    public DisplayManager(OpenGLLayer layer) {
        this.layer = layer;
        this.modes = new Vector<DisplayMode>();
        this.currentModeIndex = 0;
        // Without a display the list stays empty, and getMode and getModeName fail for every index
        // until setMode adds a mode.
        if (!GraphicsEnvironment.isHeadless()) {
            java.awt.DisplayMode[] screenModes = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDisplayModes();
            for (int i = 0; i < screenModes.length; i++) {
                DisplayMode mode = new DisplayMode(screenModes[i].getWidth(), screenModes[i].getHeight(),
                        screenModes[i].getBitDepth(), screenModes[i].getRefreshRate());
                // A screen mode equal in all four values to one already listed is skipped.
                if (this.indexOf(mode.getWidth(), mode.getHeight(), mode.getBPP(), mode.getFrequency()) < 0) {
                    this.modes.add(mode);
                }
            }
        }
    }

    private int indexOf(int width, int height, int bpp, int frequency) {
        for (int i = 0; i < this.modes.size(); i++) {
            DisplayMode mode = this.modes.get(i);
            if (mode.getWidth() == width && mode.getHeight() == height && mode.getBPP() == bpp
                    && mode.getFrequency() == frequency) {
                return i;
            }
        }
        return -1;
    }

    public final OpenGLLayer getLayer() {
        return this.layer;
    }

    public final int getModeCount() {
        return this.modes.size();
    }

    public final DisplayMode getMode(int index) {
        return this.modes.get(index);
    }

    public final String getModeName(int index) {
        DisplayMode mode = this.modes.get(index);
        // E.g. "1024 x 768, 32 bit, 60 Hz".
        return mode.getWidth() + " x " + mode.getHeight() + ", " + mode.getBPP() + " bit, " + mode.getFrequency() + " Hz";
    }

    public final int getCurrentModeIndex() {
        return this.currentModeIndex;
    }

    /**
     * Chooses the mode; if the screen does not offer it, the first mode of
     * the same size, or, with no such mode either, the given mode is added.
     */
    public final void setMode(int width, int height, int bpp, int frequency) {
        int index = this.indexOf(width, height, bpp, frequency);
        // Stops at the first match: asking for 1024 x 768 at 75 Hz when only 60 Hz is listed
        // chooses the first 1024 x 768 entry, whatever its depth.
        for (int i = 0; index < 0 && i < this.modes.size(); i++) {
            if (this.modes.get(i).getWidth() == width && this.modes.get(i).getHeight() == height) {
                index = i;
            }
        }
        if (index < 0) {
            // Appended at the end, so the indices of the modes already listed stay unchanged.
            this.modes.add(new DisplayMode(width, height, bpp, frequency));
            index = this.modes.size() - 1;
        }
        this.currentModeIndex = index;
    }
}
