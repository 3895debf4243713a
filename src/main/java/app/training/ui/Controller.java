/*
 * Turns the shared frame state into throttle, cyclic and yaw commands that pull the model toward a
 * target point at a target height and heading. The position, velocity, direction, orientation and
 * offset objects are held by reference, so each call sees whatever their owner last copied into
 * them. updateMotion turns the position error into bounded, integrated terms, which computeX and
 * computeZ then weight with per-axis gains. attach must supply the model sizes before the cyclic
 * gains are usable, and setTarget and setGroundHeight derive the target heading and height.
 */
package app.training.ui;

import org.openmali.FastMath;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;

import app.heli.control.Collider;
import app.scene.marker.StartPointer;

/**
 * Controller mapping position and attitude error to throttle, cyclic and yaw
 * commands that steer the model towards a target point.
 */
public class Controller {

    protected boolean collectiveControlled;
    protected boolean nickControlled;
    protected boolean rollControlled;
    protected boolean rudderControlled;
    protected boolean throttle, throttleDown, forward, backward;
    protected float height;
    protected boolean inverted;
    protected Collider model;
    /**
     * xScale / baseScale scales the X gains and zScale / baseScale the Z gains. All three are 0
     * until attach runs, so 0/0 makes those gains NaN until then.
     */
    private float xScale, zScale, baseScale;
    protected float timeStep;
    private float groundHeight = 0;
    private float targetHeading;
    private float targetHeight;
    /**
     * Heading the yaw loop steers toward; updateTargetHeading and reset both snap it to
     * targetHeading.
     */
    protected float currentHeading;
    private float targetX, targetZ;
    protected float headingOffset = 0;
    private float heightGain, verticalSpeedGain, yawGain;
    private float dampingGain;
    /**
     * Gain exponent: recomputeCoefficients multiplies the base gains by 2^scaleShift / 25.
     */
    protected int scaleShift = 3;
    /**
     * Index 0 weights the position term, 1 velocity, 2 attitude, 3 the offset term and 4
     * direction.
     */
    private float[] coefficientsX = new float[5];
    private float[] coefficientsZ = new float[5];

    private Point3f position;
    protected Vector3f velocity;
    private Vector3f direction;
    private Matrix3f orientation;
    private Vector3f offsetVector;

    /**
     * Written by updateMotion as atan-compressed values, each within (-π/2, π/2).
     */
    private float smoothedX, smoothedZ;
    private float integralX, integralZ;
    private float velocityAngleX, velocityAngleZ;
    private float directionAngleX, directionAngleZ;


    /**
     * Keeps the passed objects rather than copies, so changes made by their owner are seen here.
     * targetHeading stays 0 until setTarget runs.
     */
    protected Controller (Point3f position, Vector3f velocity, Vector3f direction, Matrix3f orientation, Vector3f offset) {

        this.orientation = orientation;
        this.offsetVector = offset;
        this.position = position;
        this.velocity = velocity;
        this.direction = direction;

        this.model = null;

        this.collectiveControlled = false;
        this.nickControlled = false;
        this.rollControlled = false;
        this.rudderControlled = false;
        this.inverted = false;

        this.targetHeight = 3f;
        this.targetX = 0f;
        this.targetZ = -5f;
        this.currentHeading = 1.5707964f;
        this.dampingGain = 0.2f;
        this.yawGain = 1;

        recomputeCoefficients ();
    }


    public final void setTimeStep (float timeStep) {
        this.timeStep = timeStep;
    }


    /**
     * Returns control × (0.4 × height error − vertical speed). For example, target 3, Y 2,
     * vertical speed 0.5 and control 1 give 0.4 − 0.5 = −0.1.
     */
    public final float computeThrottle (float control) {
        return control * ((targetHeight - position.getY ()) * heightGain - velocity.getY () * verticalSpeedGain);
    }


    public final void setTarget (float targetX, float targetZ) {
        this.targetX = targetX;
        this.targetZ = targetZ;
        updateTargetHeading ();
    }


    /**
     * Projects the compressed position, velocity and direction terms onto the horizontal part of
     * orientation column 0, normalised to unit length, then sums them with the X gains. control
     * multiplies every term except the offset term, and the total is negated.
     */
    public final float computeX (float control) {
        final float headingCos = orientation.get (0, 0);
        final float headingSin = orientation.get (2, 0);
        final float headingNorm = FastMath.sqrt (headingCos * headingCos + headingSin * headingSin);
        final float unitX = headingCos / headingNorm;
        final float unitZ = headingSin / headingNorm;
        final float positionAlong = smoothedX * unitX + smoothedZ * unitZ;
        final float velocityAlong = velocityAngleX * unitX + velocityAngleZ * unitZ;
        final float directionAlong = directionAngleX * unitX + directionAngleZ * unitZ;
        final float rollNegated = -orientation.get (1, 0);
        final float gravityTerm = -offsetVector.getZ ();
        return -(control * coefficientsX[0] * positionAlong + control * coefficientsX[4] * directionAlong + control * coefficientsX[1] * velocityAlong + control * coefficientsX[2] * rollNegated + coefficientsX[3] * gravityTerm);
    }


    public final float computeZ (float control) {
        // When the absolute (1,0) orientation entry exceeds 0.7, the Z command is 0 and column 2
        // is not normalised.
        if (Math.abs (orientation.get (1, 0)) > 0.7) {
            return 0f;
        }
        final float headingCos = orientation.get (0, 2);
        final float headingSin = orientation.get (2, 2);
        final float headingNorm = FastMath.sqrt (headingCos * headingCos + headingSin * headingSin);
        final float unitX = headingCos / headingNorm;
        final float unitZ = headingSin / headingNorm;
        final float positionAlong = smoothedX * unitX + smoothedZ * unitZ;
        final float velocityAlong = velocityAngleX * unitX + velocityAngleZ * unitZ;
        final float directionAlong = directionAngleX * unitX + directionAngleZ * unitZ;
        final float rollNegated = -orientation.get (1, 2);
        final float strafeTerm = offsetVector.getX ();
        return -(control * coefficientsZ[0] * positionAlong + control * coefficientsZ[4] * directionAlong + control * coefficientsZ[1] * velocityAlong + control * coefficientsZ[2] * rollNegated + coefficientsZ[3] * strafeTerm);
    }


    /**
     * Heading is atan2 of column 0's X and Z entries, and the error is wrapped once into about
     * [−π, π]. For example, current 3.0 and heading −3.0 give 6.0, which wraps to about −0.283.
     * The offset Y term damps the result and is not scaled by control.
     */
    public final float computeYaw (float control) {
        if (Math.abs (orientation.get (1, 0)) > 0.7) {
            return 0f;
        }
        final float heading = FastMath.atan2 (orientation.get (0, 0), orientation.get (2, 0));
        float headingError = currentHeading - heading;
        if (headingError > 3.1415927f) {
            headingError -= 6.2831855f;
        }
        if (headingError < -3.1415927f) {
            headingError += 6.2831855f;
        }
        return control * (headingError * yawGain) - offsetVector.getY () * dampingGain;
    }


    /**
     * Clears the position integrals and steers to the latest target heading; before any setTarget
     * call, that heading is 0.
     */
    public void reset () {
        currentHeading = targetHeading;
        integralX = 0f;
        integralZ = 0f;
    }


    /**
     * With scaleShift 3 the scale is 8/25 = 0.32, so the base gains become 7.904, 13.216, 8.8,
     * 28.8 and 4.8. Base 0 lands at index 4 and bases 1 to 4 at indices 0 to 3, each times span
     * over rotor diameter. For example, spanX 1.2 and diameter 1.5 give coefficientsX[0] = 0.8 ×
     * 13.216 ≈ 10.57. The height and vertical-speed gains are also reset here, to 0.4 and 1.
     */
    protected final void recomputeCoefficients () {
        final float[] baseCoefficients = new float[5];
        final float scale = (1 << scaleShift) / 25f;
        baseCoefficients[0] = scale * 24.7f;
        baseCoefficients[1] = scale * 41.3f;
        baseCoefficients[2] = scale * 27.5f;
        baseCoefficients[3] = scale * 90f;
        baseCoefficients[4] = scale * 15f;
        heightGain = 0.4f;
        verticalSpeedGain = 1;

        coefficientsX[4] = 1 * xScale / baseScale * baseCoefficients[0];
        coefficientsX[0] = 1 * xScale / baseScale * baseCoefficients[1];
        coefficientsX[1] = 1 * xScale / baseScale * baseCoefficients[2];
        coefficientsX[2] = 1 * xScale / baseScale * baseCoefficients[3];
        coefficientsX[3] = 1 * xScale / baseScale * baseCoefficients[4];
        coefficientsZ[4] = 1 * zScale / baseScale * baseCoefficients[0];
        coefficientsZ[0] = 1 * zScale / baseScale * baseCoefficients[1];
        coefficientsZ[1] = 1 * zScale / baseScale * baseCoefficients[2];
        coefficientsZ[2] = 1 * zScale / baseScale * baseCoefficients[3];
        coefficientsZ[3] = 1 * zScale / baseScale * baseCoefficients[4];
    }


    /**
     * Stores the sizes and rebuilds the gains; this must run before any cyclic command.
     */
    public final void attach (Collider model, float spanX, float spanZ, float rotorDiameter) {
        this.model = model;
        this.xScale = spanX;
        this.zScale = spanZ;
        this.baseScale = rotorDiameter;
        recomputeCoefficients ();
    }


    /**
     * Runs only with a model attached and while hover or promenade mode is on. A horizontal error
     * within radius 4 unhighlights the start pointer, beyond it highlights the pointer, and beyond
     * 8 crashes the model. For example, error (5, 6) gives 61, which highlights; (6, 6) gives 72 >
     * 64, which crashes.
     */
    protected final void updateMotion () {
        if (model != null) {
            final float errorX = position.getX () - targetX;
            final float errorZ = position.getZ () - targetZ;
            if (ControlManager.getInstance ().isModeActive (ControlManager.MODE_HOVER) || ControlManager.getInstance ().isModeActive (ControlManager.MODE_PROMENADE)) {
                final float radiusSquared;
                if ((radiusSquared = errorX * errorX + errorZ * errorZ) < 4f * 4f) {
                    StartPointer.getInstance ().unhighlight ();
                } else {
                    StartPointer.getInstance ().highlight ();
                    if (radiusSquared > 8f * 8f) {
                        model.crash ();
                    }
                }
                // The error is integrated over timeStep and blended as 0.2 × (error + 0.33 ×
                // integral). All six terms then pass through atan, so large values saturate below
                // π/2.
                integralX += errorX * timeStep;
                integralZ += errorZ * timeStep;
                smoothedX = 0.2f * (errorX + 0.33f * integralX);
                smoothedZ = 0.2f * (errorZ + 0.33f * integralZ);
                velocityAngleX = velocity.getX ();
                velocityAngleZ = velocity.getZ ();
                directionAngleX = direction.getX ();
                directionAngleZ = direction.getZ ();
                smoothedX = FastMath.atan (smoothedX);
                smoothedZ = FastMath.atan (smoothedZ);
                velocityAngleX = FastMath.atan (velocityAngleX);
                velocityAngleZ = FastMath.atan (velocityAngleZ);
                directionAngleX = FastMath.atan (directionAngleX);
                directionAngleZ = FastMath.atan (directionAngleZ);
            }
        }
    }


    /**
     * The target height is the ground height plus the height field, recomputed on each call.
     */
    public final void setGroundHeight (float groundHeight) {
        this.groundHeight = groundHeight;
        updateTargetHeight ();
    }


    /**
     * Takes the target's bearing from the origin as atan2(X, Z) plus headingOffset and wraps it
     * into about [−π, π]. For example, target (5, 0) with offset 3 gives 4.571, which wraps to
     * −1.712. currentHeading snaps to the new value at once.
     */
    protected final void updateTargetHeading () {
        targetHeading = (float) Math.atan2 (targetX, targetZ) + headingOffset;
        while (targetHeading > 3.1415927f) {
            targetHeading -= 6.2831855f;
        }
        while (targetHeading < -3.1415927f) {
            targetHeading += 6.2831855f;
        }
        currentHeading = targetHeading;
    }


    protected final void updateTargetHeight () {
        targetHeight = groundHeight + height;
    }


    public final boolean isCollectiveControlled () {
        return collectiveControlled;
    }


    public final boolean isRollControlled () {
        return rollControlled;
    }


    public final boolean isNickControlled () {
        return nickControlled;
    }


    public final boolean isRudderControlled () {
        return rudderControlled;
    }


    public final float getTargetHeight () {
        return targetHeight;
    }


    public final boolean isInverted () {
        return inverted;
    }


    public final float getTargetHeading () {
        return targetHeading;
    }


}
