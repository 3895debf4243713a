package app.multiplayer;

import Messages.PlayerAndHelicopterDescriptionMessage;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * What is known of a pilot of the session: id, name, helicopter and colours, the
 * address and port he is reached at, and the status text of his simulator.
 */
public final class PlayerInfo {

	private short id;

	private String playerName;

	/**
	 * Null means the pilot has no helicopter; the dispatcher then removes any loaded one.
	 */
	private String helicopterName = null;

	/**
	 * An empty skin applies no colours.
	 */
	private String skinName = "";

	/**
	 * Null until setIpName succeeds; toDescriptionMessage throws NullPointerException while it is
	 * null.
	 */
	private InetAddress address;

	private final int port;

	private String statusText;

	public PlayerInfo(final short id, final String playerName, final InetAddress address, final int port, final String statusText) {
		this.id = id;
		this.playerName = playerName;
		this.address = address;
		this.port = port;
		this.statusText = statusText;
	}

	public final short getId() {
		return this.id;
	}

	public final void setId(final short id) {
		this.id = id;
	}

	public final String getPlayerName() {
		return this.playerName;
	}

	public final String getHelicopterName() {
		return this.helicopterName;
	}

	public final void setHelicopterName(final String helicopterName) {
		this.helicopterName = helicopterName;
	}

	public final String getSkinName() {
		return this.skinName;
	}

	public final void setSkinName(final String skinName) {
		this.skinName = skinName;
	}

	public final InetAddress getAddress() {
		return this.address;
	}

	/**
	 * The port the pilot receives the helicopter states at in peer-to-peer mode, else
	 * the port of his session connection.
	 */
	public final int getPort() {
		return this.port;
	}

	/**
	 * Sets the address as the server sees it.
	 */
	public final void setIpName(final String ipName) {
		try {
			this.address = InetAddress.getByName(ipName);
		}
		catch (UnknownHostException e) {
			// On an unknown name the previous address is kept.
			System.out.println("Unknown address " + ipName);
		}
	}

	public final String getStatusText() {
		return this.statusText;
	}

	/**
	 * The description of this pilot; the session's own pilot adds the session password
	 * when he is a client, so that the server admits him.
	 */
	public final PlayerAndHelicopterDescriptionMessage toDescriptionMessage() {
		final PlayerAndHelicopterDescriptionMessage message = new PlayerAndHelicopterDescriptionMessage();

		message.id = this.id;
		message.playerName = this.playerName;
		message.helicopterName = this.helicopterName;
		message.skinName = this.skinName;
		message.ipName = this.address.getHostAddress();
		message.port = this.port;
		message.statusText = this.statusText;
		message.password = "";

		final MultiplayerSession session = MultiplayerSession.getInstance();
		// Only the session's own pilot, with an id other than -1 and a password set, sends the
		// password.
		if (this == session.getPlayer() && this.id != -1 && session.getPassword() != null) {
			message.password = session.getPassword();
		}

		return message;
	}

	/**
	 * The description of this pilot with a new status text.
	 */
	public final PlayerAndHelicopterDescriptionMessage toPlayerMessage(final String statusText) {
		// The new status text is kept for later descriptions too.
		this.statusText = statusText;

		return toDescriptionMessage();
	}
}
