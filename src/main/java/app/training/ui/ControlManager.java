/*
 * Owns one CameraMode controller per training mode, keeps at most one mode enabled and turns the
 * enabled mode into per-frame work and control outputs. The constructor creates five vectors and
 * matrices and hands the same instances to the hover, promenade and autorotation controllers. Each
 * frame, pushToScene refills them from the attached Collider and then updates every enabled
 * controller, so those controllers read the current frame's state. The throttle, cyclic, yaw and
 * control-flag getters forward to the hover or promenade controller when one of them is enabled.
 * Usage counters and timed sessions feed the statistics, and the last mode switched off is
 * persisted through AppSettings so toggle can bring it back.
 */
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

    /**
     * Mode numbers are used directly as indices into modeEnabled and modeControllers, so each must
     * stay between 0 and MODE_COUNT - 1.
     */
    public static int MODE_HOVER = 0;
    public static int MODE_AUTOROTATION = 1;
    public static int MODE_BALLOONS = 2;
    public static int MODE_CARGO = 3;
    public static int MODE_ROPE = 4;
    public static int MODE_CAGE = 5;
    public static int MODE_BASKET = 6;
    public static int MODE_REACTION = 7;
    public static int MODE_NO_PITCH = 8;
    public static int MODE_PROMENADE = 9;

    /**
     * Sizes both per-mode arrays; the constructor fills all ten slots of modeControllers.
     */
    private static int MODE_COUNT = 10;

    private HeliRenderLoop renderLoop;

    private RotatingBody hoverController;
    private FlightCamera promenadeController;
    private JumpSimulation autorotationController;
    private CameraController balloonController;
    private ObjectTrainingController cargoController;
    private ObjectTrainingTask ropeController;
    private TrainingController basketController;
    private ObjectTraining cageController;
    private ReactionTrainingTask reactionController;
    private FixedCameraMode noPitchController;

    /**
     * An entry only becomes true through a controller's enable(), so a true flag implies a
     * non-null controller; deactivateOthers runs before every enable, which keeps at most one flag
     * true.
     */
    private boolean modeEnabled[] = new boolean[MODE_COUNT];
    private CameraMode modeControllers[] = new CameraMode[MODE_COUNT];
    /**
     * Mode that toggle switches back on. It is loaded from AppSettings at construction and written
     * back whenever a mode is switched off through setModeEnabled or disableAll.
     */
    private int lastMode;
    private boolean paused;
    private static ControlManager instance;
    private Collider model;

    /**
     * These objects hold the shared frame state. The same instances go to the hover, promenade and
     * autorotation controllers, and pushToScene overwrites their contents in place. Reassigning
     * any of them would leave those controllers reading stale objects.
     */
    private Point3f position;
    private Vector3f velocity;
    private Vector3f forward;
    private Matrix3f orientation;
    private Vector3f offset;
    // -1 while the model's up axis points downwards, else 1
    private float orientationSign;
    /**
     * Wall-clock start times, in milliseconds, of the running hover and promenade sessions.
     */
    private long hoverStart, promenadeStart;
    private long openCount = 0;
    private long activeCount = 0;
    private long autorotationCount = 0;
    private long cargoCount = 0;
    /**
     * Time of the last markRelease call. It stays 0 until then, so the first recordCargo always
     * counts.
     */
    private long lastReleaseTime = 0;
    private long reactionCount = 0;
    private long goodReactionCount = 0;


    /**
     * Creates the single instance lazily on the first call. The constructor reads AppSettings, so
     * AppSettings must be usable by then.
     */
    public static ControlManager getInstance () {
        if (instance == null) {
            instance = new ControlManager ();
        }
        return instance;
    }

    public final void recordOpen () {
        openCount++;
    }

    /**
     * The helicopter argument is not read; each call counts as one activity sample.
     */
    public final void updateFromSensor (Helicopter balloon) {
        recordActive ();
    }

    /**
     * Counts only while the balloon mode is enabled.
     */
    public final void recordActive () {
        if (isModeActive (MODE_BALLOONS)) {
            activeCount++;
        }
    }

    public final void recordAutorotation () {
        autorotationCount++;
    }

    /**
     * Counts a cargo event only if more than 5000 ms have passed since the last markRelease. For
     * example, after a release at t, a call at t+3000 is ignored and a call at t+6000 counts.
     */
    public final void recordCargo () {
        long now = Calendar.getInstance ().getTime ().getTime ();
        if (now - 5000 > lastReleaseTime) {
            cargoCount++;
        }
    }

    /**
     * Every call counts as a reaction, and it counts as a good one when grounded is false.
     */
    public final void recordReaction (boolean grounded) {
        reactionCount++;
        if (! grounded) {
            goodReactionCount++;
        }
    }

    public final void markRelease () {
        lastReleaseTime = Calendar.getInstance ().getTime ().getTime ();
    }

    public final long getOpenCount () {
        return openCount;
    }

    public final long getActiveCount () {
        return activeCount;
    }

    public final long getAutorotationCount () {
        return autorotationCount;
    }

    public final long getCargoCount () {
        return cargoCount;
    }

    /**
     * Casting trainingTime to long drops any fraction; without a cage controller the result is 0.
     */
    public final long getCageSeconds () {
        long value = 0;
        if (cageController != null) {
            value = (long) cageController.trainingTime;
        }
        return value;
    }

    public final long getReactionCount () {
        return reactionCount;
    }

    public final long getGoodReactionCount () {
        return goodReactionCount;
    }

    /**
     * Must be called before the hover flag changes. Starting stamps hoverStart only while hover is
     * still off, and stopping books time only while it is still on. Elapsed milliseconds are
     * integer-divided by 1000, so 125400 ms adds 125 seconds.
     */
    final void trackHover (boolean starting) {
        if (starting) {
            if (! modeEnabled[MODE_HOVER]) {
                hoverStart = Calendar.getInstance ().getTime ().getTime ();
            }
        }
        if (! starting) {
            if (modeEnabled[MODE_HOVER]) {
                FlightStatistics.getInstance ().addHoverSeconds ((Calendar.getInstance ().getTime ().getTime () - hoverStart) / 1000);
            }
        }
    }

    /**
     * Follows the same call-order and rounding rules as trackHover, applied to the promenade mode
     * and its statistics counter.
     */
    final void trackPromenade (boolean starting) {
        if (starting) {
            if (! modeEnabled[MODE_PROMENADE]) {
                promenadeStart = Calendar.getInstance ().getTime ().getTime ();
            }
        }
        if (! starting) {
            if (modeEnabled[MODE_PROMENADE]) {
                FlightStatistics.getInstance ().addPromenadeSeconds ((Calendar.getInstance ().getTime ().getTime () - promenadeStart) / 1000);
            }
        }
    }

    /**
     * Private, so getInstance is the only way to obtain a manager. The shared vectors are created
     * before the three controllers that keep references to them.
     */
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
        hoverController = new RotatingBody (position, velocity, forward, orientation, offset);
        modeControllers[MODE_HOVER] = hoverController;
        promenadeController = new FlightCamera (position, velocity, forward, orientation, offset);
        modeControllers[MODE_PROMENADE] = promenadeController;
        autorotationController = new JumpSimulation (position, velocity, forward, orientation, offset);
        modeControllers[MODE_AUTOROTATION] = autorotationController;
        balloonController = new CameraController ();
        modeControllers[MODE_BALLOONS] = balloonController;
        cargoController = new ObjectTrainingController ();
        modeControllers[MODE_CARGO] = cargoController;
        ropeController = new ObjectTrainingTask ();
        modeControllers[MODE_ROPE] = ropeController;
        basketController = new TrainingController ();
        modeControllers[MODE_BASKET] = basketController;
        cageController = new ObjectTraining ();
        modeControllers[MODE_CAGE] = cageController;
        reactionController = new ReactionTrainingTask ();
        modeControllers[MODE_REACTION] = reactionController;
        noPitchController = new FixedCameraMode ();
        modeControllers[MODE_NO_PITCH] = noPitchController;
        // toggle later uses this value as an array index, so the stored setting must be a valid
        // mode number.
        lastMode = AppSettings.getInstance ().getLastMode ();
    }

    /**
     * Passes the loop to every controller except hover and promenade; the cage controller receives
     * it through setWorld. showStartPointer reads the stored loop, so this method must run before
     * it.
     */
    public final void setRenderLoop (HeliRenderLoop renderLoop) {
        this.renderLoop = renderLoop;
        if (autorotationController != null) {
            autorotationController.setRenderLoop (renderLoop);
        }
        if (cargoController != null) {
            cargoController.setRenderLoop (renderLoop);
        }
        if (ropeController != null) {
            ropeController.setRenderLoop (renderLoop);
        }
        if (basketController != null) {
            basketController.setRenderLoop (renderLoop);
        }
        if (balloonController != null) {
            balloonController.setRenderLoop (renderLoop);
        }
        if (cageController != null) {
            cageController.setWorld (renderLoop);
        }
        if (reactionController != null) {
            reactionController.setRenderLoop (renderLoop);
        }
        if (noPitchController != null) {
            noPitchController.setRenderLoop (renderLoop);
        }
    }

    /**
     * Copies the model's state into the shared objects first and only then updates the enabled
     * controllers, so they see this frame's values rather than the last frame's. Without an
     * attached model the shared objects keep their old contents, but enabled controllers are still
     * updated.
     */
    public final void pushToScene () {
        if (model != null) {
            model.copyPosition (position);
            model.copyVelocity (velocity);
            model.copyAcceleration (forward);
            model.copyOrientation (orientation);
            model.copyBodyRates (offset);
            // A negative m11 means the model's up axis points downwards. The resulting -1 sign
            // then flips the hover and promenade control outputs.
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

    /**
     * Stops and clears every enabled mode except the given one. Any value outside 0 to MODE_COUNT
     * - 1 matches none, so all enabled modes are stopped.
     */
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

    /**
     * Enabling a mode that is already on just updates it. Enabling a new mode keeps it only if
     * enable() returns true. Disabling stops the controller, then records and persists the mode as
     * lastMode. In every case the trainer ends up paused exactly while hover, autorotation or
     * promenade is on, and SimulationState follows the given mode's flag.
     */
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
        setPaused (modeEnabled[MODE_HOVER] || modeEnabled[MODE_AUTOROTATION] || modeEnabled[MODE_PROMENADE]);
        SimulationState.getInstance ().setActive (modeEnabled[mode]);
    }

    /**
     * Unlike setModeEnabled, this calls enable() even when the mode is already on, and it never
     * records lastMode.
     */
    public final void switchMode (int mode) {
        deactivateOthers (mode);
        if (modeControllers[mode] != null) {
            modeEnabled[mode] = modeControllers[mode].enable ();
        }
        setPaused (modeEnabled[MODE_HOVER] || modeEnabled[MODE_AUTOROTATION] || modeEnabled[MODE_PROMENADE]);
        SimulationState.getInstance ().setActive (modeEnabled[mode]);
    }

    /**
     * Leaves the trainer unpaused with SimulationState inactive, and persists the given mode so
     * that a later toggle brings it back.
     */
    public final void disableAll (int lastMode) {
        // -99 matches no mode, so every enabled mode is stopped
        deactivateOthers (-99);
        setPaused (false);
        SimulationState.getInstance ().setActive (false);
        this.lastMode = lastMode;
        AppSettings.getInstance ().setLastMode (lastMode);
    }

    /**
     * Only enabled controllers are reset; disabled ones keep their state.
     */
    public final void resetModes() {
        for (int i = 0; i < MODE_COUNT; i++) {
            if (modeEnabled[i]) {
                modeControllers[i].reset ();
            }
        }
    }

    /**
     * Only the three controllers built on the shared state receive the model and its sizes. Each
     * of the following setModeEnabled(false) calls stops its mode only if it is on, but every call
     * still re-evaluates the pause flag and sets SimulationState inactive.
     */
    public final void attach (Collider model, float spanX, float spanZ, float rotorDiameter) {
        this.model = model;
        hoverController.attach (model, spanX, spanZ, rotorDiameter);
        promenadeController.attach (model, spanX, spanZ, rotorDiameter);
        autorotationController.attach (model, spanX, spanZ, rotorDiameter);
        getInstance ().setModeEnabled (MODE_CARGO, false);
        getInstance ().setModeEnabled (MODE_ROPE, false);
        getInstance ().setModeEnabled (MODE_BASKET, false);
        getInstance ().setModeEnabled (MODE_BALLOONS, false);
        getInstance ().setModeEnabled (MODE_CAGE, false);
        getInstance ().setModeEnabled (MODE_REACTION, false);
        getInstance ().setModeEnabled (MODE_NO_PITCH, false);
    }

    /**
     * Hover is checked before promenade, though only one of them can be on at a time; with neither
     * on, the result is 0.
     */
    public final float getThrottle () {
        if (modeEnabled[MODE_HOVER]) {
            return hoverController.computeThrottle (orientationSign);
        }
        if (modeEnabled[MODE_PROMENADE]) {
            return promenadeController.computeThrottle (orientationSign);
        }
        return 0f;
    }

    public final float getCyclicX () {
        if (modeEnabled[MODE_HOVER]) {
            return hoverController.computeX (orientationSign);
        }
        if (modeEnabled[MODE_PROMENADE]) {
            return promenadeController.computeX (orientationSign);
        }
        return 0f;
    }

    public final float getCyclicZ () {
        if (modeEnabled[MODE_HOVER]) {
            return hoverController.computeZ (orientationSign);
        }
        if (modeEnabled[MODE_PROMENADE]) {
            return promenadeController.computeZ (orientationSign);
        }
        return 0f;
    }

    public final float getYaw () {
        if (modeEnabled[MODE_HOVER]) {
            return hoverController.computeYaw (orientationSign);
        }
        if (modeEnabled[MODE_PROMENADE]) {
            return promenadeController.computeYaw (orientationSign);
        }
        return 0f;
    }

    /**
     * Returns phase 0 while autorotation mode is off.
     */
    public final int getAutorotationPhase () {
        if (modeEnabled[MODE_AUTOROTATION]) {
            return autorotationController.getPhase ();
        }
        return 0;
    }

    /**
     * Opens the mode's own settings through start(); the mode's enabled flag is left untouched.
     */
    public final void openSettings (int mode, Frame frame, HeliRenderLoop renderLoop) {
        if (modeControllers[mode] != null) {
            modeControllers[mode].start (frame, renderLoop);
        }
    }

    public final boolean isCollectiveControlled () {
        if (modeEnabled[MODE_HOVER]) {
            return hoverController.isCollectiveControlled ();
        }
        if (modeEnabled[MODE_PROMENADE]) {
            return promenadeController.isCollectiveControlled ();
        }
        return false;
    }

    public final boolean isRollControlled () {
        if (modeEnabled[MODE_HOVER]) {
            return hoverController.isRollControlled ();
        }
        if (modeEnabled[MODE_PROMENADE]) {
            return promenadeController.isRollControlled ();
        }
        return false;
    }

    public final boolean isNickControlled () {
        if (modeEnabled[MODE_HOVER]) {
            return hoverController.isNickControlled ();
        }
        if (modeEnabled[MODE_PROMENADE]) {
            return promenadeController.isNickControlled ();
        }
        return false;
    }

    public final boolean isRudderControlled () {
        if (modeEnabled[MODE_HOVER]) {
            return hoverController.isRudderControlled ();
        }
        if (modeEnabled[MODE_PROMENADE]) {
            return promenadeController.isRudderControlled ();
        }
        return false;
    }

    public final boolean isAutorotationActive () {
        if (modeEnabled[MODE_AUTOROTATION]) {
            return true;
        }
        return false;
    }

    /**
     * Forwarded to the hover, promenade, autorotation and no-pitch controllers; the
     * object-training modes do not receive it.
     */
    public final void setGroundHeight (float groundHeight) {
        if (hoverController != null) {
            hoverController.setGroundHeight (groundHeight);
        }
        if (promenadeController != null) {
            promenadeController.setGroundHeight (groundHeight);
        }
        if (autorotationController != null) {
            autorotationController.setGroundHeight (groundHeight);
        }
        if (noPitchController != null) {
            noPitchController.setGroundHeight (groundHeight);
        }
    }

    public final void setTarget (float targetX, float targetZ) {
        if (hoverController != null) {
            hoverController.setTarget (targetX, targetZ);
        }
        if (promenadeController != null) {
            promenadeController.setTarget (targetX, targetZ);
        }
        if (autorotationController != null) {
            autorotationController.setTarget (targetX, targetZ);
        }
        if (noPitchController != null) {
            noPitchController.setTarget (targetX, targetZ);
        }
    }

    /**
     * Forwarded to the hover, promenade, autorotation and reaction controllers only.
     */
    public final void setTimeStep (float timeStep) {
        if (hoverController != null) {
            hoverController.setTimeStep (timeStep);
        }
        if (promenadeController != null) {
            promenadeController.setTimeStep (timeStep);
        }
        if (autorotationController != null) {
            autorotationController.setTimeStep (timeStep);
        }
        if (reactionController != null) {
            reactionController.setTimeStep (timeStep);
        }
    }

    public final boolean isPaused () {
        return paused;
    }

    public final boolean isModeActive (int mode) {
        return modeEnabled[mode];
    }

    /**
     * The model is notified only when it is a HeliModel; otherwise only the flag changes.
     */
    public final void setPaused (boolean paused) {
        this.paused = paused;
        if (model != null && model instanceof HeliModel) {
            ((HeliModel) model).onPauseChanged ();
        }
    }

    /**
     * Switches off the first enabled mode and returns. When no mode is on, lastMode is switched
     * back on instead.
     */
    public final void toggle () {
        for (int i = 0; i < MODE_COUNT; i++) {
            if (modeEnabled[i]) {
                setModeEnabled (i, false);
                return;
            }
        }
        setModeEnabled (lastMode, true);
    }

    /**
     * Fills the three out-parameters with a start pose taken from whichever of hover, promenade or
     * autorotation is enabled. With none of them on, it uses height 1, an upright start and
     * heading 0. Only the Y of startPosition is overwritten, apart from the autorotation shift,
     * and lookAhead is written only in autorotation mode.
     */
    public final void placeAtStart (Vector3f startPosition, Matrix3f startOrientation, Vector3f lookAhead) {
        float height = 1f;
        boolean inverted = false;
        float heading = 0f;
        if (modeEnabled[MODE_HOVER]) {
            height = hoverController.getTargetHeight ();
            inverted = hoverController.isInverted ();
            heading = hoverController.getTargetHeading ();
        } else if (modeEnabled[MODE_PROMENADE]) {
            height = promenadeController.getTargetHeight ();
            inverted = promenadeController.isInverted ();
            heading = promenadeController.getTargetHeading ();
        } else if (modeEnabled[MODE_AUTOROTATION]) {
            height = autorotationController.getTargetHeight ();
            inverted = autorotationController.isInverted ();
            heading = autorotationController.getTargetHeading ();
        }
        startPosition.setY (height);
        if (inverted) {
            // identity flipped about the X axis
            startOrientation.set (0, 0, 1f);
            startOrientation.set (1, 0, 0f);
            startOrientation.set (2, 0, 0f);
            startOrientation.set (0, 1, 0f);
            startOrientation.set (1, 1, -1f);
            startOrientation.set (2, 1, 0f);
            startOrientation.set (0, 2, 0f);
            startOrientation.set (1, 2, 0f);
            startOrientation.set (2, 2, -1f);
        } else {
            // Plain identity matrix for an upright start.
            startOrientation.set (0, 0, 1f);
            startOrientation.set (1, 0, 0f);
            startOrientation.set (2, 0, 0f);
            startOrientation.set (0, 1, 0f);
            startOrientation.set (1, 1, 1f);
            startOrientation.set (2, 1, 0f);
            startOrientation.set (0, 2, 0f);
            startOrientation.set (1, 2, 0f);
            startOrientation.set (2, 2, 1f);
        }
        // Turns the matrix by the target heading minus a quarter turn (1.5707964 is π/2 as a
        // float), so a heading of π/2 gives a rotation angle of 0.
        MatrixMath.rotate (startOrientation, heading - 1.5707964f);
        // An autorotation start is pushed back against the heading column (m00, m20) by the height
        // capped at 50, plus 0.7 × limit × velocity. For example, height 80, limit 2 and velocity
        // 10 give 50 + 14 = 64 units.
        if (modeEnabled[MODE_AUTOROTATION]) {
            float distance = height;
            if (height > 50f) {
                distance = 50f;
            }
            startPosition.addX (-distance * startOrientation.get (0, 0) - 0.7f * autorotationController.getLimit () * autorotationController.getVelocity () * startOrientation.get (0, 0));
            startPosition.addZ (-distance * startOrientation.get (2, 0) - 0.7f * autorotationController.getLimit () * autorotationController.getVelocity () * startOrientation.get (2, 0));
            // lookAhead takes velocity times the heading column's X and Z entries in its X and Y
            // slots, and its Z slot is set to 0.
            lookAhead.setX (autorotationController.getVelocity () * startOrientation.get (0, 0));
            lookAhead.setY (autorotationController.getVelocity () * startOrientation.get (2, 0));
            lookAhead.setZ (0f);
        }
    }

    public final void triggerJump () {
        if (modeEnabled[MODE_AUTOROTATION]) {
            autorotationController.trigger ();
        }
    }

    /**
     * Releases the target of whichever of cargo or basket is enabled; with neither on, nothing
     * happens.
     */
    public final void unloadCargo () {
        if (modeEnabled[MODE_CARGO]) {
            cargoController.releaseTarget ();
        }
        if (modeEnabled[MODE_BASKET]) {
            basketController.releaseBall ();
        }
    }

    /**
     * Switches off those of the five object-training modes that are on. Hover, autorotation,
     * promenade, reaction and no-pitch are left as they are.
     */
    public final void stopTrainings () {
        if (modeEnabled[MODE_BALLOONS]) {
            setModeEnabled (MODE_BALLOONS, false);
        }
        if (modeEnabled[MODE_CARGO]) {
            setModeEnabled (MODE_CARGO, false);
        }
        if (modeEnabled[MODE_ROPE]) {
            setModeEnabled (MODE_ROPE, false);
        }
        if (modeEnabled[MODE_BASKET]) {
            setModeEnabled (MODE_BASKET, false);
        }
        if (modeEnabled[MODE_CAGE]) {
            setModeEnabled (MODE_CAGE, false);
        }
    }

    /**
     * triggerJump does nothing unless autorotation is enabled, whereas the reaction controller's
     * finish runs regardless of the current mode.
     */
    public final void restartSimulations (boolean grounded) {
        if (autorotationController != null) {
            triggerJump ();
        }
        if (reactionController != null) {
            reactionController.finish (grounded);
        }
    }

    /**
     * Delegates to the promenade controller with the model position. Without a model, point is
     * left unchanged.
     */
    public final void computeEyePosition (Point3f point) {
        if (model != null) {
            promenadeController.computeEyePosition (point, model.getPosition ());
        }
    }

    /**
     * Requires setRenderLoop to have been called. The pointer is shown at the selected
     * helicopter's X and Z, and only when a helicopter is selected.
     */
    public final void showStartPointer () {
        if (renderLoop.getSelectedHelicopter () != null) {
            StartPointer.getInstance ().show (renderLoop, renderLoop.getSelectedHelicopter ().getCollider ().getPosition ().getX (), renderLoop.getSelectedHelicopter ().getCollider ().getPosition ().getZ (), 8f);
        }
    }


}
