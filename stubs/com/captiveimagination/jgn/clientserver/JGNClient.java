// Stand-in for the JGN class com.captiveimagination.jgn.clientserver.JGNClient, written for this
// project (the real library is not served by any registry). Connects to a JGNServer over TCP and/or
// UDP, registers there to learn its player id, and sends to the server, to everybody or to one
// player (the server passes those on). The server's notices about other players reach the client
// connection listeners; the link to the server itself, the server connection listeners.
package com.captiveimagination.jgn.clientserver;

import com.captiveimagination.jgn.MessageServer;
import com.captiveimagination.jgn.Updatable;
import com.captiveimagination.jgn.message.LocalRegistrationMessage;
import com.captiveimagination.jgn.message.Message;
import com.captiveimagination.jgn.message.type.CertifiedMessage;
import com.captiveimagination.jgn.message.type.PlayerMessage;

import java.io.IOException;
import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class JGNClient extends Endpoint implements Updatable {

	private final Socket socket;
	private final List<JGNConnectionListener> serverListeners = new CopyOnWriteArrayList<>();
	private final Map<Short, JGNDirectConnection> players = new ConcurrentHashMap<>();
	private volatile JGNDirectConnection server;
	private volatile boolean registered;
	private volatile IOException refusal;
	private volatile short playerId = -1;

	/** Binds the local ends; either address may be null: that transport is off. */
	public JGNClient(SocketAddress reliableAddress, SocketAddress fastAddress) throws IOException {
		this.socket = reliableAddress == null ? null : new Socket();
		try {
			if(this.socket != null) {
				this.socket.setReuseAddress(true);
				this.socket.bind(reliableAddress);
				this.reliableServer = new MessageServer(this.socket.getLocalSocketAddress());
			}
			if(fastAddress != null) {
				this.udp = new DatagramSocket(fastAddress);
				this.fastServer = new MessageServer(this.udp.getLocalSocketAddress());
			}
		}
		catch(IOException e) {
			if(this.socket != null) this.socket.close();
			throw e;
		}
	}

	public void addServerConnectionListener(JGNConnectionListener listener) {
		this.serverListeners.add(listener);
	}

	/** Connects to the server's TCP and/or UDP address and waits until it has given this client its id. */
	public void connectAndWait(SocketAddress reliableAddress, SocketAddress fastAddress, int timeout) throws IOException, InterruptedException {
		long deadline = System.currentTimeMillis() + timeout;
		if(reliableAddress != null) {
			this.socket.connect(reliableAddress, timeout);
			this.socket.setTcpNoDelay(true);
			this.server = new JGNDirectConnection((short)-1, this.socket, fastAddress);
			startReader(this.server);
		}
		else this.server = new JGNDirectConnection((short)-1, fastAddress);
		if(fastAddress != null) {
			this.udp.connect(fastAddress);
			startUdpReader(this.server);
		}
		LocalRegistrationMessage registration = new LocalRegistrationMessage();
		try {
			transmit(this.server, frame(REGISTER, (short)-1, (short)-1, fastAddress == null ? -1 : this.udp.getLocalPort(), new byte[0]), true);
			synchronized(this) {
				long left;
				while(!this.registered && this.refusal == null && (left = deadline - System.currentTimeMillis()) > 0) wait(left);
			}
			if(this.refusal != null) throw this.refusal;
			if(!this.registered) throw new SocketTimeoutException("the server did not answer the registration");
		}
		catch(IOException e) {
			later(l -> l.messageFailed(registration));
			throw e;
		}
	}

	public short getPlayerId() {
		return this.playerId;
	}

	/** The connection to the server, null until registered. */
	public JGNConnection getServerConnection() {
		return this.registered ? this.server : null;
	}

	public void sendToServer(Message message) {
		send(links(), message, this.playerId, (short)-1);
	}

	public void broadcast(Message message) {
		sendThroughServer(message, (short)-2);
	}

	public void sendToPlayer(Message message, short playerId) {
		sendThroughServer(message, playerId);
	}

	/** The server passes on PlayerMessages only. */
	private void sendThroughServer(Message message, short destination) {
		if(message instanceof PlayerMessage) send(links(), message, this.playerId, destination);
		else later(l -> l.messageFailed(message));
	}

	private List<JGNDirectConnection> links() {
		JGNDirectConnection link = this.server;
		return link != null && link.connected ? List.of(link) : null;
	}

	public void close() throws IOException {
		this.alive = false;
		try {
			if(this.server != null && this.server.connected) transmit(this.server, frame(LEAVE, this.playerId, (short)-1, 0, new byte[0]), true);
		}
		finally {
			if(this.server != null) this.server.close();
			if(this.socket != null) this.socket.close();
			if(this.udp != null) this.udp.close();
		}
	}

	@Override
	void arrived(JGNDirectConnection link, byte[] frame) {
		if(frame[0] != REGISTER) {
			super.arrived(link, frame);
			return;
		}
		this.playerId = destination(frame);
		link.connected = true;
		LocalRegistrationMessage registration = new LocalRegistrationMessage();
		registration.setPlayerId((short)-1);
		registration.setDestinationPlayerId(this.playerId);
		this.events.add(() -> {
			this.serverListeners.forEach(l -> l.connected(link));
			this.messageListeners.forEach(l -> l.messageReceived(registration));
		});
		synchronized(this) {
			this.registered = true;
			notifyAll();
		}
	}

	@Override
	void datagram(SocketAddress from, byte[] frame) {
		arrived(this.server, frame);
	}

	@Override
	void lost(JGNDirectConnection link) {
		if(this.registered) {
			this.events.add(this::serverLost);
			return;
		}
		synchronized(this) {
			if(this.refusal == null) this.refusal = new ConnectException("no server answered at that address");
			notifyAll();
		}
	}

	@Override
	void checkTimeouts(long now) {
		JGNDirectConnection link = this.server;
		if(link != null && link.connected && now - link.lastHeard > timeoutOf(link)) serverLost();
	}

	@Override
	void handle(JGNDirectConnection link, byte[] frame) {
		short sender = sender(frame);
		if(frame[0] == ACK) certify(sequence(frame));
		else if(frame[0] == JOIN) {
			JGNDirectConnection player = new JGNDirectConnection(sender, null);
			player.connected = true;
			this.players.put(sender, player);
			this.clientListeners.forEach(l -> l.connected(player));
		}
		else if(frame[0] == LEAVE) {
			if(sender == -1) serverLost();
			else if(sender == this.playerId) {
				// this client was disconnected by the server
				JGNDirectConnection self = new JGNDirectConnection(sender, null);
				shutDown();
				this.clientListeners.forEach(l -> l.disconnected(self));
			}
			else {
				JGNDirectConnection player = this.players.remove(sender);
				if(player == null) return;
				player.connected = false;
				this.clientListeners.forEach(l -> l.disconnected(player));
			}
		}
		else if(frame[0] == MESSAGE) {
			Message message;
			try {
				message = decode(frame);
			}
			catch(IOException | ClassNotFoundException e) {
				return;
			}
			if(message instanceof CertifiedMessage) acknowledge(link, frame, this.playerId);
			this.messageListeners.forEach(l -> l.messageReceived(message));
		}
	}

	private void serverLost() {
		if(!this.server.connected) return;
		shutDown();
		this.serverListeners.forEach(l -> l.disconnected(this.server));
	}

	private void shutDown() {
		this.alive = false;
		this.server.close();
		if(this.udp != null) this.udp.close();
	}
}
