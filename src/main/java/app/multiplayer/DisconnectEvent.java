package app.multiplayer;

/**
 * A pilot has left the session (or is removed from it): his entry and helicopter go.
 */
public final class DisconnectEvent {

	/**
	 * The dispatcher uses this as the key into the pilots and as index id + 1 into the last-seen
	 * times.
	 */
	final short playerId;

	/** Whether the server removes the pilot. */
	final boolean kicked;

	/**
	 * @param playerId the pilot
	 * @param timedOut whether the pilot stopped answering
	 * @param kicked whether the server removes the pilot
	 */
	public DisconnectEvent(final short playerId, final boolean timedOut, final boolean kicked) {
		this.playerId = playerId;
		this.kicked = kicked;
	}
}
