package Messages;

import com.captiveimagination.jgn.message.Message;
import com.captiveimagination.jgn.message.type.CertifiedMessage;
import com.captiveimagination.jgn.message.type.PlayerMessage;

/**
 * Asks a player to confirm that it is still there; the acknowledgement counts as a
 * sign of life.
 */
public final class StillAliveMessage extends Message implements PlayerMessage, CertifiedMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Player id asked to confirm; as a CertifiedMessage its acknowledgement is the sign of life.
	 */
	public short whoShouldBeAlive;

}
