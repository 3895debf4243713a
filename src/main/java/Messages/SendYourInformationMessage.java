package Messages;

import com.captiveimagination.jgn.message.Message;
import com.captiveimagination.jgn.message.type.PlayerMessage;

/**
 * Asks the receiver to send its description to player <code>to</code>.
 */
public final class SendYourInformationMessage extends Message implements PlayerMessage {

	private static final long serialVersionUID = 1L;

	/**
	 * Player id that the receiver sends its description to.
	 */
	public short to;

}
