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
    
    private HeliRenderLoop renderLoop;
    
    private float height;
    
    private boolean onlyHeight;
    
    private float targetX;
    private float groundHeight;
    private float targetZ;
    
    private NoPitchConfigDialog configDialog = null;
    
    /**
     * The saved height index selects from this table, so it must lie within 0 to 4. The same array
     * is handed to the dialog, so its choices and the saved index share one table.
     */
    private float[] heights = new float[] { 1.0f, 1.5f, 1.8f, 2.0f, 3.0f };
    
    /**
     * Class constructor.
     */
    public FixedCameraMode() {
        active = false;
        height = heights[AppSettings.getInstance().getNoPitchHeightIndex()];
        onlyHeight = AppSettings.getInstance().isNoPitchOnlyHeight();
    }

    /**
     * Sets the height of the ground the program holds the helicopter above.
     * @param groundHeight the ground height
     */ 
    public final void setGroundHeight(final float groundHeight) {
        this.groundHeight = groundHeight;
    }
    
    /**
     * Sets the internal target position.
     * @param targetX new target X coordinate
     * @param targetZ new target Z coordinate
     */
    public final void setTarget(final float targetX, final float targetZ) {
        this.targetX = targetX;
        this.targetZ = targetZ;
    }
    
    /**
     * Sets the render loop for this camera mode.
     * @param renderLoop rendering loop
     */
    public final void setRenderLoop(final HeliRenderLoop renderLoop) {
        this.renderLoop = renderLoop;
    }
    
    /* (non-Javadoc)
     * @see app.training.ui.CameraMode#update()
     */
    public final void update() {
        // Coordinates 0, 1 and 2 are X, Y and Z. Y is pinned to ground plus height, so ground 2.0
        // with height 1.5 gives 3.5. Vertical velocity is zeroed so it does not build up between
        // pins.
        if (renderLoop.getSelectedHelicopter() != null) {
            renderLoop.getSelectedHelicopter().getCollider().setCoordinate(1, groundHeight + height);
            renderLoop.getSelectedHelicopter().getCollider().getLinearVelocity().setY(0f);
            
            // X and Z are held at the target only when the mode is not limited to height.
            if (!onlyHeight) {
                renderLoop.getSelectedHelicopter().getCollider().setCoordinate(0, targetX);
                renderLoop.getSelectedHelicopter().getCollider().setCoordinate(2, targetZ);
                renderLoop.getSelectedHelicopter().getCollider().getLinearVelocity().setX(0f);
                renderLoop.getSelectedHelicopter().getCollider().getLinearVelocity().setZ(0f);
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
        // The simulation stays paused while the dialog is shown and resumes after setVisible
        // returns.
        PauseManager.getInstance().pause();
        // The dialog is built once and reused; refreshContent updates it on each start.
        if (this.configDialog == null) {
            this.configDialog = new NoPitchConfigDialog(frame, loop, heights);
        }
        configDialog.refreshContent();
        configDialog.setVisible(true);
        PauseManager.getInstance().resume();

        this.active = configDialog.isActive();
        
        this.height = configDialog.settingsPanel.getSelectedHeight();
        this.onlyHeight = configDialog.settingsPanel.isOnlyHeight();
        
        if (this.active) {
            this.active = false;
            ControlManager.getInstance().switchMode(ControlManager.MODE_NO_PITCH);
            SceneManager.getInstance().requestSave();
        } else {
            // In this branch active is false, so the no-pitch mode is disabled.
            ControlManager.getInstance().setModeEnabled(ControlManager.MODE_NO_PITCH, this.active);
        }
        
        if (loop.getSelectedHelicopter() != null) {
            // The helicopter's collider state is reset after any change of settings.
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
