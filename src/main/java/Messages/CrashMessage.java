package Messages;

import com.captiveimagination.jgn.message.Message;
import com.captiveimagination.jgn.message.type.PlayerMessage;

/**
 * Tells a player that the sender's helicopter has hit his helicopter.
 */
public final class CrashMessage extends Message implements PlayerMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Player id of the helicopter that did the hitting.
	 */
	public short collisionPartnerSender;

	/**
	 * Player id of the helicopter that was hit.
	 */
	public short collisionPartnerReceiver;

}
