// Stand-in for the JGN class com.captiveimagination.jgn.message.Message, written for this project
// (the real library is not served by any registry). Subclasses carry their data in fields and
// travel as Java-serialized objects; sender and destination ids travel in the frame header.
package com.captiveimagination.jgn.message;

import java.io.Serializable;

public abstract class Message implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient short playerId = -1;
	private transient short destinationPlayerId = -1;
	private long timeout = 30000;

	/** The sender's player id (-1 = the server). */
	public short getPlayerId() {
		return this.playerId;
	}

	public void setPlayerId(short playerId) {
		this.playerId = playerId;
	}

	/** -1 = the server, -2 = everybody, otherwise a client's player id. */
	public short getDestinationPlayerId() {
		return this.destinationPlayerId;
	}

	public void setDestinationPlayerId(short destinationPlayerId) {
		this.destinationPlayerId = destinationPlayerId;
	}

	/** Milliseconds a CertifiedMessage waits for its acknowledgement before it fails. */
	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public long getTimeout() {
		return this.timeout;
	}
}
