package Messages;

import com.captiveimagination.jgn.message.Message;
import com.captiveimagination.jgn.message.type.PlayerMessage;

/**
 * A chat line of a pilot, sent to every player.
 */
public final class ChatMessage extends Message implements PlayerMessage {

	private static final long serialVersionUID = 1L;

	public String text;

	/**
	 * Player id of the pilot who wrote the line.
	 */
	public short playerID;

}
