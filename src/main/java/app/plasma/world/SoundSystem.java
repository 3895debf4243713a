package app.plasma.world;

/**
 * Updates the sound of the engine for the simulation thread.
 */
public final class SoundSystem {

	private static SoundSystem instance = null;
	/**
	 * Null until setEngine is called, and update does nothing until then.
	 */
	private HeliRenderLoop engine = null;

	private SoundSystem() {
	}

	public static SoundSystem getInstance() {
		if (SoundSystem.instance == null) {
			SoundSystem.instance = new SoundSystem();
		}
		return SoundSystem.instance;
	}

	public final void setEngine(final HeliRenderLoop engine) {
		this.engine = engine;
	}

	/**
	 * Updates the sound, if the engine has any.
	 */
	public final void update() {
		// Called each simulation step, even while the simulation is paused.
		if (this.engine != null) {
			this.engine.updateSound();
		}
	}
}
