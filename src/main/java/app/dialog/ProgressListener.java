package app.dialog;

/**
 * Shows the progress of a long task.
 */
public interface ProgressListener {

	/**
	 * Adds to the progress shown.
	 *
	 * @param amount
	 *            the percent done since the last call
	 */
	void advance(int amount);
}
