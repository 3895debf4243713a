package Messages;

import com.captiveimagination.jgn.message.type.PlayerMessage;

/**
 * The helicopter state as it is sent through the server (client/server modes).
 */
public final class RemoteStatusMessage21 extends RemoteStatusMessage implements PlayerMessage {

	/**
	 * No fields of its own; the type marks states relayed by the server.
	 */
	private static final long serialVersionUID = 1L;

}
