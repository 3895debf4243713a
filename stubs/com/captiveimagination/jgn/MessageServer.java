// Stand-in for the JGN class com.captiveimagination.jgn.MessageServer, written for this project
// (the real library is not served by any registry). One local transport end (TCP or UDP):
// its bound address and how long a connection on it may stay silent.
package com.captiveimagination.jgn;

import java.net.SocketAddress;

public final class MessageServer {

	private final SocketAddress socketAddress;
	private volatile long connectionTimeout = Long.MAX_VALUE;

	public MessageServer(SocketAddress socketAddress) {
		this.socketAddress = socketAddress;
	}

	public SocketAddress getSocketAddress() {
		return this.socketAddress;
	}

	/** Milliseconds without anything received after which a connection is dropped. */
	public void setConnectionTimeout(long connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}

	public long getConnectionTimeout() {
		return this.connectionTimeout;
	}
}
