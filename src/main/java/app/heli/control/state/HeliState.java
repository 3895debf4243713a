package app.heli.control.state;

/**
 * Whether a model sits on the ground.
 */
public interface HeliState
{
	/**
	 * True while the model rests on the ground rather than flying.
	 */
	public abstract boolean isLanded();
}
