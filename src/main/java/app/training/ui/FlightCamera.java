/*
 * Drives a camera mode in which the eye circles a target at radius 5 in the horizontal plane, with
 * the angle advancing by turnRate times timeStep on each update. The constructor loads the control
 * flags, height, inversion, turn rate and scaleShift from AppSettings through index tables, and
 * each start replaces them with the values from the PromenadeConfigDialog. Both paths then refresh
 * the model if it is an ObjectUpdater and call updateTargetHeight, updateTargetHeading and
 * recomputeCoefficients, in that order. enable and stop switch promenade tracking, the start
 * pointer and the paused flag on and off.
 */
package app.training.ui;

import java.awt.Frame;

import app.heli.control.update.ObjectUpdater;
import app.plasma.registry.SceneManager;
import app.plasma.util.HeightMap;
import app.plasma.world.PauseManager;
import app.plasma.world.HeliRenderLoop;
import app.scene.marker.StartPointer;
import app.settings.AppSettings;
import org.openmali.FastMath;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.Vector3f;

/**
 * Implements the camera logic for the promenade flight path camera mode.
 */
public final class FlightCamera extends Controller
implements CameraMode {

    private boolean wasActive;
    
    private float turnRate;
    private float angle;
    
    /**
     * These tables are shared with the dialog, and the settings store indices into them. A stored
     * height index must be 0..12 and a turn-rate index 0..4, or the constructor throws
     * ArrayIndexOutOfBoundsException.
     */
    private float[] heights = new float[] { 0.5f, 1f, 1.5f, 2f, 2.5f, 3f, 3.5f, 4f, 6f, 8f, 10f, 15f, 20f };
    private float[] viewAngles = new float[] { 0, (float)Math.PI / 2, (float)Math.PI, 3 * (float)Math.PI / 2, 7 * (float)Math.PI / 4, (float)Math.PI / 4, 3 * (float)Math.PI / 4, 5 * (float)Math.PI / 4 };
    /**
     * Index 0 is zero and leaves the angle fixed. π/90 makes a full circle take 180 units of
     * timeStep.
     */
    private float[] turnRates = new float[] { 0, (float)Math.PI / 90, (float)Math.PI / 30, (float)Math.PI / 15, 2 * (float)Math.PI / 15 };
    
    
    private PromenadeConfigDialog configDialog;
    
    /* (non-Javadoc)
     * @see app.training.ui.CameraMode#enable()
     */
    public final boolean enable() {
        ControlManager.getInstance().trackPromenade(true);
        ControlManager.getInstance().showStartPointer();
        ControlManager.getInstance().setPaused(true);
        return true;
    }
    
    /* (non-Javadoc)
     * @see app.training.ui.CameraMode#stop()
     */
    public final void stop() {
        ControlManager.getInstance().trackPromenade(false);
        StartPointer.getInstance().hide();
        ControlManager.getInstance().setPaused(false);
    }

    /**
     * Class constructor.
     * @param position initial camera position
     * @param velocity initial camera velocity
     * @param direction initial camera direction
     * @param orientation initial camera orientation
     * @param up world's up vector
     */
    public FlightCamera(final Point3f position, final Vector3f velocity, final Vector3f direction, final Matrix3f orientation, final Vector3f up) {
        super(position, velocity, direction, orientation, up);
        this.collectiveControlled = AppSettings.getInstance().isPromenadeCollectiveControl();
        this.rollControlled = AppSettings.getInstance().isPromenadeCyclicRollControl();
        this.nickControlled = AppSettings.getInstance().isPromenadeCyclicNickControl();
        this.rudderControlled = AppSettings.getInstance().isPromenadeRudderControl(); 
        
        this.height = heights[AppSettings.getInstance().getPromenadeHeightIndex()];
        this.inverted = AppSettings.getInstance().isPromenadeInverted();
        this.headingOffset = 0f;
        this.turnRate = this.turnRates[AppSettings.getInstance().getPromenadeTurnRateIndex()];     
        this.scaleShift = AppSettings.getInstance().getPromenadeControlAlgorithm();
        
        if (model != null && model instanceof ObjectUpdater) {
            ((ObjectUpdater)model).refresh();
        }
        
        updateTargetHeight();
        updateTargetHeading();
        
        recomputeCoefficients();
        
        wasActive = false;
        angle = 0f;
    }
    
    /* (non-Javadoc)
     * @see app.training.ui.CameraMode#update()
     */
    @Override
    public final void update() {

        updateMotion();
        // With turnRate π/30 and timeStep 0.5, each call adds π/60. Each check corrects by at most
        // one full turn, so the angle stays in [0, 2π] while a single step changes it by less than
        // 2π. The second check covers an angle that decreases.
        angle += timeStep * turnRate;
        if (angle > (float)Math.PI * 2) {
            angle -= (float)Math.PI * 2;
        }
        if (angle < 0) {
            angle += (float)Math.PI * 2;
        }
    }
    
    
    /* (non-Javadoc)
     * @see app.training.ui.CameraMode#start(java.awt.Frame, app.plasma.world.HeliRenderLoop)
     */
    public final void start(final Frame frame, final HeliRenderLoop loop) {
        // The simulation is paused while the dialog is shown. The values read below come from the
        // dialog once setVisible returns.
        PauseManager.getInstance().pause();
        if (configDialog == null) {
            configDialog = new PromenadeConfigDialog(frame, loop, heights, viewAngles, turnRates);
        }
        configDialog.applyTexts();
        configDialog.setVisible(true);
        PauseManager.getInstance().resume();
        
        // wasActive holds the dialog's active flag only until the branch below consumes it.
        this.wasActive = this.configDialog.isActive();
        this.collectiveControlled = this.configDialog.isCollectiveSelected();
        this.rollControlled = this.configDialog.isCyclicRollSelected(); 
        this.nickControlled = this.configDialog.isCyclicNickSelected(); 
        this.rudderControlled = this.configDialog.isRudderSelected();

        this.height = configDialog.parametersPanel.getHeightValue();
        this.inverted = configDialog.parametersPanel.isInverted();
        this.headingOffset = 0f;
        this.turnRate = configDialog.viewPanel.getValue();
        this.scaleShift = configDialog.algorithmPanel.getValue();
        
        if (model != null && model instanceof ObjectUpdater) {
            ((ObjectUpdater)model).refresh();
        }
        
        updateTargetHeight();
        updateTargetHeading();
        
        recomputeCoefficients();
        
        // If the dialog ended active, the mode switches to promenade and a save is requested.
        // Otherwise wasActive is false here, so setModeEnabled disables the promenade mode.
        if (this.wasActive) {
            this.wasActive = false;
            ControlManager.getInstance().switchMode(ControlManager.MODE_PROMENADE);
            SceneManager.getInstance().requestSave();
        } else {
            ControlManager.getInstance().setModeEnabled(ControlManager.MODE_PROMENADE, this.wasActive);
        }
        
        // The collider is reset whenever a helicopter is selected, whether or not the mode was
        // switched.
        if (loop.getSelectedHelicopter() != null) {
            loop.getSelectedHelicopter().getCollider().resetState();
        }
    }

    public final void computeEyePosition(final Point3f eye, final Tuple3f target) {
        
        // At angle 0 the eye sits 5 units along +X from the target, and at π/2 it sits 5 units
        // along +Z. The height ignores the target and comes from HeightMap.
        eye.setX(target.getX() + 5.0f * FastMath.cos(angle));
        
        eye.setY(HeightMap.getEyeHeight());
        
        eye.setZ(target.getZ() + 5.0f * FastMath.sin(angle));
    }
}
