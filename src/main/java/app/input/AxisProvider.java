package app.input;

/**
 * A source of the four stick axis values of a helicopter.
 */
public interface AxisProvider {

	/**
	 * Call poll first so the getters report up-to-date stick values.
	 */
	float getPitch();

	float getYaw();

	float getRoll();

	float getNick();

	void setPitch(float pitch);

	void setYaw(float yaw);

	void setRoll(float roll);

	void setNick(float nick);

	/**
	 * Brings the axis values up to date.
	 */
	void poll();
}
