package app.control;

/**
 * The state a model's rotors and sounds follow: the rotor speeds and the control inputs.
 * 
 * 
 */
public interface CursorTarget 
{

	/**
	 * Returns the speed of a rotor relative to its nominal speed (0 = still, 1 = nominal).
	 * @param rotor 0 = tail rotor, 1..6 = main rotors
	 * @return <B>float</B>
	 */
	float getRotorSpeed(int rotor);
	
	/**
	 * Returns the collective input in percent: of the tail rotor if tail is set, else of the main rotor.
	 * @param tail
	 * @return <B>int</B>
	 */
	int getCollective(boolean tail);
	
	/**
	 * Returns the nick (pitch, elevator) input in percent.
	 * @return <B>int</B>
	 */
	int getNick();
	
	/**
	 * Returns the roll (aileron) input in percent.
	 * @return <B>int</B>
	 */
	int getRoll();
	
}
