package app.plasma.world;

/**
 * Pauses the simulation: while paused, the simulation thread does not step the physics. Dialogs and menus pause and
 * resume it, a key pauses it until resumed, and a controller switch holds it paused only while it is pressed.
 */
public final class PauseManager {

	private static PauseManager instance = null;
	/**
	 * Two flags so a key pause and a switch pause do not cancel each other: resume only clears
	 * paused, and only reset clears held.
	 */
	private volatile boolean paused;
	private volatile boolean held;

	private PauseManager() {
		this.paused = false;
		this.held = false;
	}

	public static PauseManager getInstance() {
		if (PauseManager.instance == null) {
			PauseManager.instance = new PauseManager();
		}
		return PauseManager.instance;
	}

	/**
	 * Pauses the simulation until resumed.
	 */
	public final void pause() {
		this.paused = true;
	}

	/**
	 * Pauses the simulation.
	 *
	 * @param state
	 *            1 for a key (paused until resumed), 0 for a held switch (paused until the next poll)
	 */
	public final void pause(final int state) {
		if (state == 1) {
			this.paused = true;
		} else {
			// Any state other than 1 counts as a held switch.
			this.held = true;
		}
	}

	/**
	 * Resumes the simulation.
	 */
	public final void resume() {
		this.paused = false;
	}

	/**
	 * Pauses a running simulation or resumes a paused one.
	 */
	public final void togglePause() {
		// Leaves held alone, so a held switch keeps the simulation paused.
		this.paused = !this.paused;
	}

	/**
	 * Ends the pause of a held switch; called before each controller poll.
	 */
	public final void reset() {
		this.held = false;
	}

	/**
	 * Returns true while the simulation is paused.
	 *
	 * @return the pause state
	 */
	public final boolean isPaused() {
		return this.paused || this.held;
	}
}
