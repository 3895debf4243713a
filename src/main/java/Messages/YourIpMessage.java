package Messages;

import com.captiveimagination.jgn.message.Message;
import com.captiveimagination.jgn.message.type.PlayerMessage;

/**
 * Tells a new client the address and port the server sees it at
 * (port -999: the client is the first one at a server without a pilot).
 */
public final class YourIpMessage extends Message implements PlayerMessage {

	private static final long serialVersionUID = 1L;

	public String ipName;

	/**
	 * -999 is a flag, not a port: the first client at a server without a pilot.
	 */
	public int port;

}
