package Messages;

import com.captiveimagination.jgn.message.Message;
import com.captiveimagination.jgn.message.type.PlayerMessage;

/**
 * The server's answer to a pilot description with a wrong password.
 */
public final class HelloMessage extends Message implements PlayerMessage {

	/**
	 * No fields: the message type alone tells the pilot his password was refused.
	 */
	private static final long serialVersionUID = 1L;

}
