package app.plasma.world;

/**
 * The frozen view: while frozen, the camera stops following its target. The view menu and a key freeze it until
 * cleared; a controller switch holds it frozen only while it is pressed.
 */
public final class CameraMode {

	/** Frozen by a held switch until the next poll. */
	private static final int HELD = 0;
	/** Following the target. */
	private static final int FOLLOWING = 1;
	/** Frozen until cleared. */
	private static final int FROZEN = 2;

	private static CameraMode instance = null;
	/**
	 * volatile so a mode written from one thread is seen by the next read on another.
	 */
	private volatile int mode;

	private CameraMode() {
		this.mode = CameraMode.FOLLOWING;
	}

	public static CameraMode getInstance() {
		if (CameraMode.instance == null) {
			CameraMode.instance = new CameraMode();
		}
		return CameraMode.instance;
	}

	/**
	 * Freezes the view, or lets it follow again when it is frozen.
	 */
	public final void freeze() {
		// Only FROZEN goes back to following; from HELD the view becomes FROZEN.
		if (this.mode == CameraMode.FROZEN) {
			this.mode = CameraMode.FOLLOWING;
		} else {
			this.mode = CameraMode.FROZEN;
		}
	}

	/**
	 * Sets the mode: 0 frozen while a switch is held, 2 frozen.
	 *
	 * @param mode
	 *            the mode
	 */
	public final void setMode(final int mode) {
		// The value is stored as given; 1 means following.
		this.mode = mode;
	}

	/**
	 * Lets the view follow its target again.
	 */
	public final void clear() {
		this.mode = CameraMode.FOLLOWING;
	}

	/**
	 * Ends the freeze of a held switch; called before each controller poll.
	 */
	public final void reset() {
		// FROZEN outlives the poll; a held switch has to set HELD again on every poll while it is
		// pressed.
		if (this.mode == CameraMode.HELD) {
			this.mode = CameraMode.FOLLOWING;
		}
	}

	/**
	 * Returns true while the view is frozen.
	 *
	 * @return true when the camera does not follow its target
	 */
	public final boolean isFreeCamera() {
		// Both HELD and FROZEN count as frozen.
		return this.mode != CameraMode.FOLLOWING;
	}
}
