package app.input;

/**
 * A source of the four stick axis values of a helicopter.
 */
public interface AxisProvider {

	float getSteering();

	float getThrottle();

	float getBrake();

	float getClutch();

	void setSteering(float steering);

	void setThrottle(float throttle);

	void setBrake(float brake);

	void setClutch(float clutch);

	/**
	 * Brings the axis values up to date.
	 */
	void poll();
}
