package Messages;

import com.captiveimagination.jgn.message.Message;
import com.captiveimagination.jgn.message.type.PlayerMessage;

/**
 * Sent by the server to every player: the player is removed from the session.
 */
public final class DisconnectMessage extends Message implements PlayerMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Player id of the pilot that every receiver drops from its session.
	 */
	public short whoToDisconnect;

}
