package app.heli.model;

/**
 * A model told when the training pauses or resumes.
 */
public interface HeliModel
{
	/**
	 * Takes no argument, so implementations look up whether training is now paused.
	 */
	public abstract void onPauseChanged();
}
