package app.training.ui;

import java.awt.Frame;

import app.plasma.world.HeliRenderLoop;

/**
 * This interface defines the extra camera mode.
 */
public interface CameraMode {
    /**
     * Enables this camera mode.
     * @return true if mode was enabled correctly
     */
    boolean enable();
    
    /**
     * Stops the mode, and disables this camera mode.
     */
    void stop();
    
    /**
     * Starts this camera mode. This shows the configuration dialog and applies
     * the chosen settings.
     * @param frame owner frame
     * @param loop render loop
     */
    void start(final Frame frame, final HeliRenderLoop loop);
    
    /**
     * Updates the camera mode controls.
     */
    void update();
    
    /**
     * Resets all values to defaults.
     */
    void reset();
}
