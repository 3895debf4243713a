package app.training.ui;

import java.awt.Frame;
import java.util.Calendar;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;

import app.heli.control.Collider;
import app.scene.marker.StartPointer;
import app.heli.model.HeliModel;
import app.physics.heli4.Helicopter;
import app.math.MatrixMath;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.SimulationState;
import app.settings.AppSettings;
import app.settings.FlightStatistics;

/**
 * Owns the trainer modes, keeps at most one of them enabled, routes per-frame
 * input to it and counts usage for the statistics.
 */
public final class ControlManager {

    public static int MODE_PRIMARY = 0;
    public static int MODE_SECONDARY = 1;
    public static int MODE_CAMERA = 2;
    public static int MODE_ORBIT = 3;
    public static int MODE_DIAL = 4;
    public static int MODE_TRIM = 5;
    public static int MODE_DRIFT = 6;
    public static int MODE_AUTO = 7;
    public static int MODE_EXTRA = 8;
    public static int MODE_SECONDARY_ALT = 9;

    private static int MODE_COUNT = 10;

    private HeliRenderLoop renderLoop;

    private RotatingBody primaryController;
    private FlightCamera secondaryController;
    private JumpSimulation tertiaryController;
    private CameraController cameraController;
    private ObjectTrainingController orbitController;
    private ObjectTrainingTask dialController;
    private TrainingController driftController;
    private ObjectTraining trimController;
    private ReactionTrainingTask autoController;
    private FixedCameraMode extraController;

    private boolean modeEnabled[] = new boolean[MODE_COUNT];
    private CameraMode modeControllers[] = new CameraMode[MODE_COUNT];
    private int lastMode;
    private boolean paused;
    private static ControlManager instance;
    private Collider scene;

    private Point3f position;
    private Vector3f velocity;
    private Vector3f forward;
    private Matrix3f orientation;
    private Vector3f offset;
    // -1 while the model's up axis points downwards, else 1
    private float orientationSign;
    private long leftSince, rightSince;
    private long openCount = 0;
    private long activeCount = 0;
    private long resetCount = 0;
    private long idleCount = 0;
    private long lastActivityTime = 0;
    private long toggleCount = 0;
    private long offCount = 0;


    public static ControlManager getInstance () {
        if (instance == null) {
            instance = new ControlManager ();
        }
        return instance;
    }

    public final void recordOpen () {
        openCount++;
    }

    public final void updateFromSensor (Helicopter balloon) {
        recordActive ();
    }

    public final void recordActive () {
        if (isModeActive (MODE_CAMERA)) {
            activeCount++;
        }
    }

    public final void recordReset () {
        resetCount++;
    }

    public final void recordIdle () {
        long now = Calendar.getInstance ().getTime ().getTime ();
        if (now - 5000 > lastActivityTime) {
            idleCount++;
        }
    }

    public final void recordToggle (boolean enabled) {
        toggleCount++;
        if (! enabled) {
            offCount++;
        }
    }

    public final void markActivity () {
        lastActivityTime = Calendar.getInstance ().getTime ().getTime ();
    }

    public final long getOpenCount () {
        return openCount;
    }

    public final long getActiveCount () {
        return activeCount;
    }

    public final long getResetCount () {
        return resetCount;
    }

    public final long getIdleCount () {
        return idleCount;
    }

    public final long getTrackedValue () {
        long value = 0;
        if (trimController != null) {
            value = (long) trimController.trainingTime;
        }
        return value;
    }

    public final long getToggleCount () {
        return toggleCount;
    }

    public final long getOffCount () {
        return offCount;
    }

    final void trackPrimary (boolean armed) {
        if (armed) {
            if (! modeEnabled[MODE_PRIMARY]) {
                leftSince = Calendar.getInstance ().getTime ().getTime ();
            }
        }
        if (! armed) {
            if (modeEnabled[MODE_PRIMARY]) {
                FlightStatistics.getInstance ().addHoverSeconds ((Calendar.getInstance ().getTime ().getTime () - leftSince) / 1000);
            }
        }
    }

    final void trackSecondary (boolean armed) {
        if (armed) {
            if (! modeEnabled[MODE_SECONDARY_ALT]) {
                rightSince = Calendar.getInstance ().getTime ().getTime ();
            }
        }
        if (! armed) {
            if (modeEnabled[MODE_SECONDARY_ALT]) {
                FlightStatistics.getInstance ().addPromenadeSeconds ((Calendar.getInstance ().getTime ().getTime () - rightSince) / 1000);
            }
        }
    }

    private ControlManager () {
        position = new Point3f ();
        velocity = new Vector3f ();
        forward = new Vector3f ();
        orientation = new Matrix3f ();
        offset = new Vector3f ();
        orientationSign = 1f;
        for (int i = 0; i < MODE_COUNT; i++) {
            modeEnabled[i] = false;
        }
        paused = false;
        primaryController = new RotatingBody (position, velocity, forward, orientation, offset);
        modeControllers[MODE_PRIMARY] = primaryController;
        secondaryController = new FlightCamera (position, velocity, forward, orientation, offset);
        modeControllers[MODE_SECONDARY_ALT] = secondaryController;
        tertiaryController = new JumpSimulation (position, velocity, forward, orientation, offset);
        modeControllers[MODE_SECONDARY] = tertiaryController;
        cameraController = new CameraController ();
        modeControllers[MODE_CAMERA] = cameraController;
        orbitController = new ObjectTrainingController ();
        modeControllers[MODE_ORBIT] = orbitController;
        dialController = new ObjectTrainingTask ();
        modeControllers[MODE_DIAL] = dialController;
        driftController = new TrainingController ();
        modeControllers[MODE_DRIFT] = driftController;
        trimController = new ObjectTraining ();
        modeControllers[MODE_TRIM] = trimController;
        autoController = new ReactionTrainingTask ();
        modeControllers[MODE_AUTO] = autoController;
        extraController = new FixedCameraMode ();
        modeControllers[MODE_EXTRA] = extraController;
        lastMode = AppSettings.getInstance ().getLastMode ();
    }

    public final void setRenderLoop (HeliRenderLoop renderLoop) {
        this.renderLoop = renderLoop;
        if (tertiaryController != null) {
            tertiaryController.setOwner (renderLoop);
        }
        if (orbitController != null) {
            orbitController.setScene (renderLoop);
        }
        if (dialController != null) {
            dialController.setHelicopter (renderLoop);
        }
        if (driftController != null) {
            driftController.setRenderLoop (renderLoop);
        }
        if (cameraController != null) {
            cameraController.setRenderLoop (renderLoop);
        }
        if (trimController != null) {
            trimController.setWorld (renderLoop);
        }
        if (autoController != null) {
            autoController.setHelicopter (renderLoop);
        }
        if (extraController != null) {
            extraController.setFlightPath (renderLoop);
        }
    }

    public final void pushToScene () {
        if (scene != null) {
            scene.copyPosition (position);
            scene.copyVelocity (velocity);
            scene.copyAcceleration (forward);
            scene.copyOrientation (orientation);
            scene.copyBodyRates (offset);
            if (orientation.m11 () < 0) {
                orientationSign = -1f;
            } else {
                orientationSign = 1f;
            }
        }
        for (int i = 0; i < MODE_COUNT; i++) {
            if (modeEnabled[i]) {
                if (modeControllers[i] != null) {
                    modeControllers[i].update ();
                }
            }
        }
    }

    private void deactivateOthers (int mode) {
        for (int i = 0; i < MODE_COUNT; i++) {
            if (i != mode && modeEnabled[i]) {
                if (modeControllers[i] != null) {
                    modeControllers[i].stop ();
                }
                modeEnabled[i] = false;
            }
        }
    }

    public final void setModeEnabled (int mode, boolean enabled) {
        if (enabled) {
            deactivateOthers (mode);
            if (modeEnabled[mode]) {
                modeControllers[mode].update ();
            } else if (modeControllers[mode] != null) {
                modeEnabled[mode] = modeControllers[mode].enable ();
            }
        } else if (modeEnabled[mode] && modeControllers[mode] != null) {
            modeControllers[mode].stop ();
            lastMode = mode;
            modeEnabled[mode] = false;
            AppSettings.getInstance ().setLastMode (lastMode);
        }
        setPaused (modeEnabled[MODE_PRIMARY] || modeEnabled[MODE_SECONDARY] || modeEnabled[MODE_SECONDARY_ALT]);
        SimulationState.getInstance ().setActive (modeEnabled[mode]);
    }

    public final void switchMode (int mode) {
        deactivateOthers (mode);
        if (modeControllers[mode] != null) {
            modeEnabled[mode] = modeControllers[mode].enable ();
        }
        setPaused (modeEnabled[MODE_PRIMARY] || modeEnabled[MODE_SECONDARY] || modeEnabled[MODE_SECONDARY_ALT]);
        SimulationState.getInstance ().setActive (modeEnabled[mode]);
    }

    public final void disableAll (int lastMode) {
        // -99 matches no mode, so every enabled mode is stopped
        deactivateOthers (-99);
        setPaused (false);
        SimulationState.getInstance ().setActive (false);
        this.lastMode = lastMode;
        AppSettings.getInstance ().setLastMode (lastMode);
    }

    public final void tickActive() {
        for (int i = 0; i < MODE_COUNT; i++) {
            if (modeEnabled[i]) {
                modeControllers[i].reset ();
            }
        }
    }

    public final void attach (Collider scene, float lengthX, float lengthZ, float cameraDistanceRef) {
        this.scene = scene;
        primaryController.attach (scene, lengthX, lengthZ, cameraDistanceRef);
        secondaryController.attach (scene, lengthX, lengthZ, cameraDistanceRef);
        tertiaryController.attach (scene, lengthX, lengthZ, cameraDistanceRef);
        getInstance ().setModeEnabled (MODE_ORBIT, false);
        getInstance ().setModeEnabled (MODE_DIAL, false);
        getInstance ().setModeEnabled (MODE_DRIFT, false);
        getInstance ().setModeEnabled (MODE_CAMERA, false);
        getInstance ().setModeEnabled (MODE_TRIM, false);
        getInstance ().setModeEnabled (MODE_AUTO, false);
        getInstance ().setModeEnabled (MODE_EXTRA, false);
    }

    public final float getThrottle () {
        if (modeEnabled[MODE_PRIMARY]) {
            return primaryController.computeThrottle (orientationSign);
        }
        if (modeEnabled[MODE_SECONDARY_ALT]) {
            return secondaryController.computeThrottle (orientationSign);
        }
        return 0f;
    }

    public final float getCyclicX () {
        if (modeEnabled[MODE_PRIMARY]) {
            return primaryController.computeX (orientationSign);
        }
        if (modeEnabled[MODE_SECONDARY_ALT]) {
            return secondaryController.computeX (orientationSign);
        }
        return 0f;
    }

    public final float getCyclicZ () {
        if (modeEnabled[MODE_PRIMARY]) {
            return primaryController.computeZ (orientationSign);
        }
        if (modeEnabled[MODE_SECONDARY_ALT]) {
            return secondaryController.computeZ (orientationSign);
        }
        return 0f;
    }

    public final float getYaw () {
        if (modeEnabled[MODE_PRIMARY]) {
            return primaryController.computeYaw (orientationSign);
        }
        if (modeEnabled[MODE_SECONDARY_ALT]) {
            return secondaryController.computeYaw (orientationSign);
        }
        return 0f;
    }

    public final int getJumpScore () {
        if (modeEnabled[MODE_SECONDARY]) {
            return tertiaryController.getPhase ();
        }
        return 0;
    }

    public final void openSettings (int mode, Frame frame, HeliRenderLoop renderLoop) {
        if (modeControllers[mode] != null) {
            modeControllers[mode].start (frame, renderLoop);
        }
    }

    public final boolean isEngaged () {
        if (modeEnabled[MODE_PRIMARY]) {
            return primaryController.isEngaged ();
        }
        if (modeEnabled[MODE_SECONDARY_ALT]) {
            return secondaryController.isEngaged ();
        }
        return false;
    }

    public final boolean isLocked () {
        if (modeEnabled[MODE_PRIMARY]) {
            return primaryController.isLocked ();
        }
        if (modeEnabled[MODE_SECONDARY_ALT]) {
            return secondaryController.isLocked ();
        }
        return false;
    }

    public final boolean isStabilized () {
        if (modeEnabled[MODE_PRIMARY]) {
            return primaryController.isStabilized ();
        }
        if (modeEnabled[MODE_SECONDARY_ALT]) {
            return secondaryController.isStabilized ();
        }
        return false;
    }

    public final boolean isArmed () {
        if (modeEnabled[MODE_PRIMARY]) {
            return primaryController.isArmed ();
        }
        if (modeEnabled[MODE_SECONDARY_ALT]) {
            return secondaryController.isArmed ();
        }
        return false;
    }

    public final boolean isSecondaryActive () {
        if (modeEnabled[MODE_SECONDARY]) {
            return true;
        }
        return false;
    }

    public final void setInput (float input) {
        if (primaryController != null) {
            primaryController.setInput (input);
        }
        if (secondaryController != null) {
            secondaryController.setInput (input);
        }
        if (tertiaryController != null) {
            tertiaryController.setInput (input);
        }
        if (extraController != null) {
            extraController.setZoom (input);
        }
    }

    public final void setTarget (float targetX, float targetZ) {
        if (primaryController != null) {
            primaryController.setTarget (targetX, targetZ);
        }
        if (secondaryController != null) {
            secondaryController.setTarget (targetX, targetZ);
        }
        if (tertiaryController != null) {
            tertiaryController.setTarget (targetX, targetZ);
        }
        if (extraController != null) {
            extraController.setTarget (targetX, targetZ);
        }
    }

    public final void setGain (float gain) {
        if (primaryController != null) {
            primaryController.setGain (gain);
        }
        if (secondaryController != null) {
            secondaryController.setGain (gain);
        }
        if (tertiaryController != null) {
            tertiaryController.setGain (gain);
        }
        if (autoController != null) {
            autoController.setTimeStep (gain);
        }
    }

    public final boolean isPaused () {
        return paused;
    }

    public final boolean isModeActive (int mode) {
        return modeEnabled[mode];
    }

    public final void setPaused (boolean paused) {
        this.paused = paused;
        if (scene != null && scene instanceof HeliModel) {
            ((HeliModel) scene).onPauseChanged ();
        }
    }

    public final void toggle () {
        for (int i = 0; i < MODE_COUNT; i++) {
            if (modeEnabled[i]) {
                setModeEnabled (i, false);
                return;
            }
        }
        setModeEnabled (lastMode, true);
    }

    public final void updateCamera (Vector3f cameraPosition, Matrix3f cameraRotation, Vector3f lookAhead) {
        float height = 1f;
        boolean inverted = false;
        float heading = 0f;
        if (modeEnabled[MODE_PRIMARY]) {
            height = primaryController.getTargetHeight ();
            inverted = primaryController.isInverted ();
            heading = primaryController.getHeading ();
        } else if (modeEnabled[MODE_SECONDARY_ALT]) {
            height = secondaryController.getTargetHeight ();
            inverted = secondaryController.isInverted ();
            heading = secondaryController.getHeading ();
        } else if (modeEnabled[MODE_SECONDARY]) {
            height = tertiaryController.getTargetHeight ();
            inverted = tertiaryController.isInverted ();
            heading = tertiaryController.getHeading ();
        }
        cameraPosition.setY (height);
        if (inverted) {
            // identity flipped about the X axis
            cameraRotation.set (0, 0, 1f);
            cameraRotation.set (1, 0, 0f);
            cameraRotation.set (2, 0, 0f);
            cameraRotation.set (0, 1, 0f);
            cameraRotation.set (1, 1, -1f);
            cameraRotation.set (2, 1, 0f);
            cameraRotation.set (0, 2, 0f);
            cameraRotation.set (1, 2, 0f);
            cameraRotation.set (2, 2, -1f);
        } else {
            cameraRotation.set (0, 0, 1f);
            cameraRotation.set (1, 0, 0f);
            cameraRotation.set (2, 0, 0f);
            cameraRotation.set (0, 1, 0f);
            cameraRotation.set (1, 1, 1f);
            cameraRotation.set (2, 1, 0f);
            cameraRotation.set (0, 2, 0f);
            cameraRotation.set (1, 2, 0f);
            cameraRotation.set (2, 2, 1f);
        }
        MatrixMath.rotate (cameraRotation, heading - 1.5707964f);
        if (modeEnabled[MODE_SECONDARY]) {
            float distance = height;
            if (height > 50f) {
                distance = 50f;
            }
            cameraPosition.addX (-distance * cameraRotation.get (0, 0) - 0.7f * tertiaryController.getLimit () * tertiaryController.getVelocity () * cameraRotation.get (0, 0));
            cameraPosition.addZ (-distance * cameraRotation.get (2, 0) - 0.7f * tertiaryController.getLimit () * tertiaryController.getVelocity () * cameraRotation.get (2, 0));
            lookAhead.setX (tertiaryController.getVelocity () * cameraRotation.get (0, 0));
            lookAhead.setY (tertiaryController.getVelocity () * cameraRotation.get (2, 0));
            lookAhead.setZ (0f);
        }
    }

    public final void triggerJump () {
        if (modeEnabled[MODE_SECONDARY]) {
            tertiaryController.trigger ();
        }
    }

    public final void restartTrainings () {
        if (modeEnabled[MODE_ORBIT]) {
            orbitController.releaseTarget ();
        }
        if (modeEnabled[MODE_DRIFT]) {
            driftController.restart ();
        }
    }

    public final void stopTrainings () {
        if (modeEnabled[MODE_CAMERA]) {
            setModeEnabled (MODE_CAMERA, false);
        }
        if (modeEnabled[MODE_ORBIT]) {
            setModeEnabled (MODE_ORBIT, false);
        }
        if (modeEnabled[MODE_DIAL]) {
            setModeEnabled (MODE_DIAL, false);
        }
        if (modeEnabled[MODE_DRIFT]) {
            setModeEnabled (MODE_DRIFT, false);
        }
        if (modeEnabled[MODE_TRIM]) {
            setModeEnabled (MODE_TRIM, false);
        }
    }

    public final void restartSimulations (boolean enabled) {
        if (tertiaryController != null) {
            triggerJump ();
        }
        if (autoController != null) {
            autoController.finish (enabled);
        }
    }

    public final void setStartPoint (Point3f point) {
        if (scene != null) {
            secondaryController.computeEyePosition (point, scene.getPosition ());
        }
    }

    public final void showStartPointer () {
        if (renderLoop.getSelectedHelicopter () != null) {
            StartPointer.getInstance ().show (renderLoop, renderLoop.getSelectedHelicopter ().getCollider ().getPosition ().getX (), renderLoop.getSelectedHelicopter ().getCollider ().getPosition ().getZ (), 8f);
        }
    }


}
