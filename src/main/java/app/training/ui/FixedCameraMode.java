package app.training.ui;

import java.awt.Frame;

import app.plasma.registry.SceneManager;
import app.plasma.world.PauseManager;
import app.plasma.world.HeliRenderLoop;
import app.settings.AppSettings;

/**
 * This implements the fixed camera view.
 */
public final class FixedCameraMode implements CameraMode {

    private boolean active;
    
    private HeliRenderLoop flightPath;
    
    private float speedScale;
    
    private boolean followTarget;
    
    private float targetX;
    private float zoom;
    private float targetY;
    
    private NoPitchConfigDialog speedDialog = null;
    
    private float[] speeds = new float[] { 1.0f, 1.5f, 1.8f, 2.0f, 3.0f };
    
    /**
     * Class constructor.
     */
    public FixedCameraMode() {
        active = false;
        speedScale = speeds[AppSettings.getInstance().getNoPitchHeightIndex()];
        followTarget = AppSettings.getInstance().isNoPitchOnlyHeight();
    }

    /**
     * Sets the internal zoom value.
     * @param zoom set the zooming
     */ 
    public final void setZoom(final float zoom) {
        this.zoom = zoom;
    }
    
    /**
     * Sets the internal target position.
     * @param targetX new target X coordinate
     * @param targetY new target Y coordinate
     */
    public final void setTarget(final float targetX, final float targetY) {
        this.targetX = targetX;
        this.targetY = targetY;
    }
    
    /**
     * Sets the flight path for this camera mode.
     * @param flightPath rendering loop
     */
    public final void setFlightPath(final HeliRenderLoop flightPath) {
        this.flightPath = flightPath;
    }
    
    /* (non-Javadoc)
     * @see app.training.ui.CameraMode#update()
     */
    public final void update() {
        if (flightPath.getSelectedHelicopter() != null) {
            flightPath.getSelectedHelicopter().getCollider().setCoordinate(1, zoom + speedScale);
            flightPath.getSelectedHelicopter().getCollider().getLinearVelocity().setY(0f);
            
            if (!followTarget) {
                flightPath.getSelectedHelicopter().getCollider().setCoordinate(0, targetX);
                flightPath.getSelectedHelicopter().getCollider().setCoordinate(2, targetY);
                flightPath.getSelectedHelicopter().getCollider().getLinearVelocity().setX(0f);
                flightPath.getSelectedHelicopter().getCollider().getLinearVelocity().setZ(0f);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see app.training.ui.CameraMode#enable()
     */
    public final boolean enable() {
        return true;
    }
    
    /* (non-Javadoc)
     * @see app.training.ui.CameraMode#stop()
     */
    public final void stop() {
        // nothing to do here
    }

    /* (non-Javadoc)
     * @see app.training.ui.CameraMode#start(java.awt.Frame, app.plasma.world.HeliRenderLoop)
     */
    public final void start(final Frame frame, final HeliRenderLoop loop) {
        PauseManager.getInstance().pause();
        if (this.speedDialog == null) {
            this.speedDialog = new NoPitchConfigDialog(frame, loop, speeds);
        }
        speedDialog.refreshContent();
        speedDialog.setVisible(true);
        PauseManager.getInstance().resume();

        this.active = speedDialog.isActive();
        
        this.speedScale = speedDialog.settingsPanel.getSelectedHeight();
        this.followTarget = speedDialog.settingsPanel.isOnlyHeight();
        
        if (this.active) {
            this.active = false;
            ControlManager.getInstance().switchMode(ControlManager.MODE_EXTRA);
            SceneManager.getInstance().requestSave();
        } else {
            ControlManager.getInstance().setModeEnabled(ControlManager.MODE_EXTRA, this.active);
        }
        
        if (loop.getSelectedHelicopter() != null) {
            loop.getSelectedHelicopter().getCollider().resetState();
        }
    }

    /* (non-Javadoc)
     * @see app.training.ui.CameraMode#reset()
     */
    public final void reset() {
        // nothing to do here
    }
}
