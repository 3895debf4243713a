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
public final class FlightCamera extends Controller2
implements CameraMode {

    private boolean wasActive;
    
    private float turnRate;
    private float angle;
    
    private float[] distances = new float[] { 0.5f, 1f, 1.5f, 2f, 2.5f, 3f, 3.5f, 4f, 6f, 8f, 10f, 15f, 20f };
    private float[] pitchAngles = new float[] { 0, (float)Math.PI / 2, (float)Math.PI, 3 * (float)Math.PI / 2, 7 * (float)Math.PI / 4, (float)Math.PI / 4, 3 * (float)Math.PI / 4, 5 * (float)Math.PI / 4 };
    private float[] turnRates = new float[] { 0, (float)Math.PI / 90, (float)Math.PI / 30, (float)Math.PI / 15, 2 * (float)Math.PI / 15 };
    
    
    private PromenadeConfigDialog flightWizard;
    
    /* (non-Javadoc)
     * @see app.training.ui.CameraMode#enable()
     */
    public final boolean enable() {
        ControlManager.getInstance().trackSecondary(true);
        ControlManager.getInstance().showStartPointer();
        ControlManager.getInstance().setPaused(true);
        return true;
    }
    
    /* (non-Javadoc)
     * @see app.training.ui.CameraMode#stop()
     */
    public final void stop() {
        ControlManager.getInstance().trackSecondary(false);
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
        this.engaged = AppSettings.getInstance().isPromenadeCollectiveControl();
        this.locked = AppSettings.getInstance().isPromenadeCyclicRollControl();
        this.stabilized = AppSettings.getInstance().isPromenadeCyclicNickControl();
        this.armed = AppSettings.getInstance().isPromenadeRudderControl(); 
        
        this.trim = distances[AppSettings.getInstance().getPromenadeDistanceIndex()];
        this.inverted = AppSettings.getInstance().isPromenadeInverted();
        this.headingOffset = 0f;
        this.turnRate = this.turnRates[AppSettings.getInstance().getPromenadeTurnRateIndex()];     
        this.scaleShift = AppSettings.getInstance().getPromenadeControlAlgorithm();
        
        if (scene != null && scene instanceof ObjectUpdater) {
            ((ObjectUpdater)scene).refresh();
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
        angle += gain * turnRate;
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
        PauseManager.getInstance().pause();
        if (flightWizard == null) {
            flightWizard = new PromenadeConfigDialog(frame, loop, distances, pitchAngles, turnRates);
        }
        flightWizard.applyTexts();
        flightWizard.setVisible(true);
        PauseManager.getInstance().resume();
        
        this.wasActive = this.flightWizard.isActive();
        this.engaged = this.flightWizard.isOptionOneSelected();
        this.locked = this.flightWizard.isOptionThreeSelected(); 
        this.stabilized = this.flightWizard.isOptionTwoSelected(); 
        this.armed = this.flightWizard.isOptionFourSelected();

        this.trim = flightWizard.parametersPanel.getHeightValue();
        this.inverted = flightWizard.parametersPanel.isInverted();
        this.headingOffset = 0f;
        this.turnRate = flightWizard.viewPanel.getValue();
        this.scaleShift = flightWizard.selectionPanel.getValue();
        
        if (scene != null && scene instanceof ObjectUpdater) {
            ((ObjectUpdater)scene).refresh();
        }
        
        updateTargetHeight();
        updateTargetHeading();
        
        recomputeCoefficients();
        
        if (this.wasActive) {
            this.wasActive = false;
            ControlManager.getInstance().switchMode(ControlManager.MODE_SECONDARY_ALT);
            SceneManager.getInstance().requestSave();
        } else {
            ControlManager.getInstance().setModeEnabled(ControlManager.MODE_SECONDARY_ALT, this.wasActive);
        }
        
        if (loop.getSelectedHelicopter() != null) {
            loop.getSelectedHelicopter().getCollider().resetState();
        }
    }

    public final void computeEyePosition(final Point3f eye, final Tuple3f target) {
        
        eye.setX(target.getX() + 5.0f * FastMath.cos(angle));
        
        eye.setY(HeightMap.getEyeHeight());
        
        eye.setZ(target.getZ() + 5.0f * FastMath.sin(angle));
    }
}
