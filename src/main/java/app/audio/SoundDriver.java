package app.audio;

/**
 * The sound device: a plain stand-in for the OpenAL driver that plays nothing. It keeps the master volume (the
 * program mutes it by setting a near-zero volume), the sound mode and the listener's position and orientation.
 */
public final class SoundDriver {

	/**
	 * Static: shared by every driver instance, unlike the volume, which belongs to one instance.
	 */
	private static int soundMode = 0;
	/**
	 * Every static pose array is guarded by the lock on pendingPosition, including the orientation
	 * arrays.
	 */
	private static final float[] pendingPosition = new float[3];
	/**
	 * At (0, 0, -1), up (0, 1, 0): the OpenAL default listener orientation.
	 */
	private static final float[] pendingOrientation = new float[] { 0.0f, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f };
	private static final float[] listenerPosition = new float[3];
	private static final float[] listenerOrientation = new float[] { 0.0f, 0.0f, -1.0f, 0.0f, 1.0f, 0.0f };
	private float volume;

	private SoundDriver() {
		this.volume = 1.0f;
	}

	/**
	 * Opens the sound device.
	 *
	 * @return the driver, or null when there is no device
	 */
	public static SoundDriver create() {
		return new SoundDriver();
	}

	/**
	 * Applies the listener pose set since the last update.
	 */
	public final void update() {
		// Copies pending to current under the same lock the setters use, so a half-written pose is
		// never applied.
		synchronized (SoundDriver.pendingPosition) {
			System.arraycopy(SoundDriver.pendingPosition, 0, SoundDriver.listenerPosition, 0, 3);
			System.arraycopy(SoundDriver.pendingOrientation, 0, SoundDriver.listenerOrientation, 0, 6);
		}
	}

	public final void setVolume(final float volume) {
		this.volume = volume;
	}

	public final float getVolume() {
		return this.volume;
	}

	/**
	 * Sets the sound mode of the settings.
	 */
	public static void setSoundMode(final int mode) {
		SoundDriver.soundMode = mode;
	}

	/**
	 * Starts setting a new listener pose; it takes effect at the next update.
	 */
	public static void prepareListener() {
		synchronized (SoundDriver.pendingPosition) {
			// Starts from the current pose, so a caller that sets only the position keeps the last
			// orientation.
			System.arraycopy(SoundDriver.listenerPosition, 0, SoundDriver.pendingPosition, 0, 3);
			System.arraycopy(SoundDriver.listenerOrientation, 0, SoundDriver.pendingOrientation, 0, 6);
		}
	}

	/**
	 * @param position
	 *            x, y, z
	 */
	public static void setListenerPosition(final float[] position) {
		synchronized (SoundDriver.pendingPosition) {
			// Needs at least 3 elements, or arraycopy throws.
			System.arraycopy(position, 0, SoundDriver.pendingPosition, 0, 3);
		}
	}

	/**
	 * @param orientation
	 *            the "at" vector followed by the "up" vector
	 */
	public static void setListenerOrientation(final float[] orientation) {
		synchronized (SoundDriver.pendingPosition) {
			// Needs at least 6 elements, "at" in 0..2 and "up" in 3..5, or arraycopy throws.
			System.arraycopy(orientation, 0, SoundDriver.pendingOrientation, 0, 6);
		}
	}
}
