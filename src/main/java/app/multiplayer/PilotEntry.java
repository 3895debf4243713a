package app.multiplayer;

import app.model.Helicopter;
import app.model.SimObject;

/**
 * A pilot of the session and his helicopter in the own scene.
 */
public final class PilotEntry {

	/**
	 * Replaced by each new description of the pilot.
	 */
	public PlayerInfo info;

	/** Moves the helicopter to the states the pilot sends; null while there is no helicopter. */
	public StatusSink statusSink = null;

	/**
	 * The same object as helicopter; both are set and cleared together.
	 */
	public SimObject simObject = null;

	public Helicopter helicopter = null;

	/** Whether the description of the pilot has arrived. */
	public boolean ready = false;

	/** Whether the pilot has no helicopter in the own scene to look at. */
	public boolean hidden = true;

	public PilotEntry(final PlayerInfo info) {
		this.info = info;
	}
}
