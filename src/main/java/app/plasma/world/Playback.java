package app.plasma.world;

/**
 * Starts and stops the replay of the recorded flight.
 */
public final class Playback {

	private static Playback instance = null;

	private Playback() {
	}

	public static Playback getInstance() {
		if (Playback.instance == null) {
			Playback.instance = new Playback();
		}
		return Playback.instance;
	}

	/**
	 * Replays the recorded flight, or ends the replay.
	 *
	 * @param state
	 *            1 for a key (starts or ends the replay), 0 for a held switch (starts it)
	 */
	public final void play(final int state) {
		final SimulationState simulationState = SimulationState.getInstance();
		// With no replay running, any state starts one.
		if (simulationState.getHelicopter() == null) {
			// Stops recording first, so the flight file is closed and complete before it is
			// replayed.
			FlightRecorder.getInstance().stopRecording();
			// Keeps the helicopter of the loaded flight when nothing was recorded.
			if (FlightRecorder.getInstance().getHelicopter() != null) {
				simulationState.setFlight(FlightRecorder.getInstance().getHelicopter());
			}
			simulationState.start(FlightRecorder.getInstance().getEngine());
		} else if (state == 1) {
			simulationState.reset();
		}
	}
}
