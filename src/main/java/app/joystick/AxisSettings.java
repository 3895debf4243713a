package app.joystick;

import app.input.AxisProvider;

/**
 * Axis values that are only set by hand through the setters.
 * <p>Implements <code>{@link AxisProvider}</code> so it can be used wherever
 * joystick axis values are read.</p>
 */
public final class AxisSettings implements AxisProvider {
	/** Clutch value. */
	private float clutchValue;

	/** Steering axis value. */
	private float steeringValue;

	/** Brake axis value. */
	private float brakeValue;

	/** Throttle axis value. */
	private float throttleValue;

	/**
	 * Creates an AxisSettings with all values initialized to zero.
	 */
	public AxisSettings() {
		this.clutchValue = 0.0f;
		this.steeringValue = 0.0f;
		this.brakeValue = 0.0f;
		this.throttleValue = 0.0f;
	}

	/**
	 * Current steering joystick value.
	 */
	public final float getSteering() {
		return steeringValue;
	}

	/**
	 * Current throttle joystick value.
	 */
	public final float getThrottle() {
		return throttleValue;
	}

	/**
	 * Current brake joystick value.
	 */
	public final float getBrake() {
		return brakeValue;
	}

	/**
	 * Current clutch joystick value.
	 */
	public final float getClutch() {
		return clutchValue;
	}

	/**
	 * Sets the steering joystick value.
	 * @param steering steering value
	 */
	public final void setSteering(float steering) {
		this.steeringValue = steering;
	}

	/**
	 * Sets the clutch joystick value.
	 * @param clutch clutch value
	 */
	public final void setClutch(float clutch) {
		this.clutchValue = clutch;
	}

	/**
	 * Sets the brake joystick value.
	 * @param brake brake value
	 */
	public final void setBrake(float brake) {
		this.brakeValue = brake;
	}

	/**
	 * Sets the throttle joystick value.
	 * @param throttle throttle value
	 */
	public final void setThrottle(float throttle) {
		this.throttleValue = throttle;
	}

	/**
	 * Does nothing; the values only change through the setters.
	 */
	public final void poll() {

	}
}
