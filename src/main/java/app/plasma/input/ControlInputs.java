package app.plasma.input;

import app.input.AxisProvider;

/**
 * The pilot's sticks as the sticks display shows them, -1..1: the stick
 * axes of a helicopter's input on a left stick (rudder, collective) and a
 * right stick (roll, nick).
 */
public final class ControlInputs {
	private AxisProvider input;

	/**
	 * @param input the stick axes: collective (pitch), roll, nick and yaw
	 */
	public ControlInputs(AxisProvider input) {
		this.input = input;
	}

	/**
	 * The left stick is yaw horizontally and collective (pitch) vertically. The right stick is
	 * roll horizontally and nick vertically.
	 */
	public final float getLeftHorizontal() {
		return this.input.getYaw();
	}

	public final float getLeftVertical() {
		return this.input.getPitch();
	}

	public final float getRightHorizontal() {
		return this.input.getRoll();
	}

	public final float getRightVertical() {
		return this.input.getNick();
	}
}
