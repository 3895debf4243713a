package Messages;

import com.captiveimagination.jgn.message.Message;
import com.captiveimagination.jgn.message.type.PlayerMessage;

/**
 * Describes a pilot: his name, the helicopter he flies and its colours, the address
 * other pilots reach him at, and the status text of his simulator.
 */
public final class PlayerAndHelicopterDescriptionMessage extends Message implements PlayerMessage {

	private static final long serialVersionUID = 1L;

	/** The pilot's player id; -99 while the pilot does not know it yet. */
	public short id;

	/**
	 * Checked by the server; a wrong one is answered with a HelloMessage.
	 */
	public String password;

	public String playerName;

	/** The helicopter file, null when the pilot has no helicopter. */
	public String helicopterName;

	public String skinName;

	public String ipName;

	/**
	 * With ipName, where other pilots reach this pilot directly.
	 */
	public int port;

	public String statusText;

}
