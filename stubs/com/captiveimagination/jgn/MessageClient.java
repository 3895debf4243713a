// Stand-in for the JGN class com.captiveimagination.jgn.MessageClient, written for this project
// (the real library is not served by any registry). The far end of one transport of a connection.
package com.captiveimagination.jgn;

import java.net.SocketAddress;

public final class MessageClient {

	private final SocketAddress address;

	public MessageClient(SocketAddress address) {
		this.address = address;
	}

	/** The peer's address, an InetSocketAddress ("/ip:port"). */
	public SocketAddress getAddress() {
		return this.address;
	}
}
