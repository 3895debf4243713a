package Messages;

/**
 * The helicopter state as it is sent directly from pilot to pilot in a datagram
 * (peer-to-peer mode).
 */
public final class RemoteStatus extends RemoteStatusMessage {

	/**
	 * No fields of its own; the separate type marks states sent directly from a pilot.
	 */
	private static final long serialVersionUID = 1L;

}
