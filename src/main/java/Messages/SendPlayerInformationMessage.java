package Messages;

import com.captiveimagination.jgn.message.Message;

/**
 * A client asks the server to send player <code>to</code> the description of player
 * <code>fromWhichPlayer</code> (-1: the server's own pilot, -2: every pilot).
 */
public final class SendPlayerInformationMessage extends Message {

	private static final long serialVersionUID = 1L;

	/**
	 * Player id that the description or descriptions are sent to.
	 */
	public short to;

	public short fromWhichPlayer;

}
