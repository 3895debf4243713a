// Stand-in for the JGN class com.captiveimagination.jgn.clientserver.JGNDirectConnection, written for
// this project (the real library is not served by any registry). One link between a client and the
// server: the TCP socket (reliable) and/or the peer's UDP address (fast). On a client, the other
// players are connections without a link of their own (their messages pass through the server).
package com.captiveimagination.jgn.clientserver;

import com.captiveimagination.jgn.MessageClient;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketAddress;

public class JGNDirectConnection implements JGNConnection {

	final Socket socket;
	final DataOutputStream out;
	volatile SocketAddress udpAddress;
	volatile short playerId;
	volatile boolean connected;
	volatile long lastHeard = System.currentTimeMillis();

	JGNDirectConnection(short playerId, Socket socket, SocketAddress udpAddress) throws IOException {
		this.playerId = playerId;
		this.socket = socket;
		this.out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
		this.udpAddress = udpAddress;
	}

	JGNDirectConnection(short playerId, SocketAddress udpAddress) {
		this.playerId = playerId;
		this.socket = null;
		this.out = null;
		this.udpAddress = udpAddress;
	}

	public short getPlayerId() {
		return this.playerId;
	}

	public boolean isConnected() {
		return this.connected;
	}

	public MessageClient getReliableClient() {
		return this.socket == null ? null : new MessageClient(this.socket.getRemoteSocketAddress());
	}

	public MessageClient getFastClient() {
		return this.udpAddress == null ? null : new MessageClient(this.udpAddress);
	}

	final void close() {
		this.connected = false;
		try {
			if(this.socket != null) this.socket.close();
		}
		catch(IOException e) {
			// the socket is unusable either way
		}
	}
}
