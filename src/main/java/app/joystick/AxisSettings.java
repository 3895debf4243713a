package app.joystick;

import app.input.AxisProvider;

/**
 * Axis values that are only set by hand through the setters.
 * <p>Implements <code>{@link AxisProvider}</code> so it can be used wherever
 * joystick axis values are read.</p>
 */
public final class AxisSettings implements AxisProvider {
	/** Nick value. */
	private float nickValue;

	/** Pitch axis value. */
	private float pitchValue;

	/** Roll axis value. */
	private float rollValue;

	/** Yaw axis value. */
	private float yawValue;

	/**
	 * Creates an AxisSettings with all values initialized to zero.
	 */
	public AxisSettings() {
		// All axes start at zero and stay there until a setter is called. poll never changes them.
		this.nickValue = 0.0f;
		this.pitchValue = 0.0f;
		this.rollValue = 0.0f;
		this.yawValue = 0.0f;
	}

	/**
	 * Current pitch joystick value.
	 */
	public final float getPitch() {
		// The getters return the last value set, unscaled and without inversion.
		return pitchValue;
	}

	/**
	 * Current yaw joystick value.
	 */
	public final float getYaw() {
		return yawValue;
	}

	/**
	 * Current roll joystick value.
	 */
	public final float getRoll() {
		return rollValue;
	}

	/**
	 * Current nick joystick value.
	 */
	public final float getNick() {
		return nickValue;
	}

	/**
	 * Sets the pitch joystick value.
	 * @param pitch pitch value
	 */
	public final void setPitch(float pitch) {
		this.pitchValue = pitch;
	}

	/**
	 * Sets the nick joystick value.
	 * @param nick nick value
	 */
	public final void setNick(float nick) {
		this.nickValue = nick;
	}

	/**
	 * Sets the roll joystick value.
	 * @param roll roll value
	 */
	public final void setRoll(float roll) {
		this.rollValue = roll;
	}

	/**
	 * Sets the yaw joystick value.
	 * @param yaw yaw value
	 */
	public final void setYaw(float yaw) {
		this.yawValue = yaw;
	}

	/**
	 * Does nothing; the values only change through the setters.
	 */
	public final void poll() {

	}
}
