// Stand-in for the JGN class com.captiveimagination.jgn.clientserver.JGNServer, written for this
// project (the real library is not served by any registry). Listens on TCP and/or UDP, gives each
// registering client the lowest free player id (0, 1, 2, ...; the server itself is -1), passes a
// client's messages on to everybody (-2) or to one client, and delivers every message it gets,
// passed-on ones included, to its own listeners.
package com.captiveimagination.jgn.clientserver;

import com.captiveimagination.jgn.MessageServer;
import com.captiveimagination.jgn.Updatable;
import com.captiveimagination.jgn.message.Message;
import com.captiveimagination.jgn.message.type.CertifiedMessage;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class JGNServer extends Endpoint implements Updatable {

	private final ServerSocket serverSocket;
	private final Map<Short, JGNDirectConnection> connections = new ConcurrentHashMap<>();
	private final Map<SocketAddress, JGNDirectConnection> byUdpAddress = new ConcurrentHashMap<>();

	/** Either address may be null: that transport is off. */
	public JGNServer(SocketAddress reliableAddress, SocketAddress fastAddress) throws IOException {
		this.serverSocket = reliableAddress == null ? null : new ServerSocket();
		try {
			if(this.serverSocket != null) {
				this.serverSocket.setReuseAddress(true);
				this.serverSocket.bind(reliableAddress);
				this.reliableServer = new MessageServer(this.serverSocket.getLocalSocketAddress());
			}
			if(fastAddress != null) {
				// both transports on one address: UDP takes the port TCP got (also one the system chose)
				if(fastAddress.equals(reliableAddress))
					fastAddress = new InetSocketAddress(((InetSocketAddress)fastAddress).getAddress(), this.serverSocket.getLocalPort());
				this.udp = new DatagramSocket(fastAddress);
				this.fastServer = new MessageServer(this.udp.getLocalSocketAddress());
			}
		}
		catch(IOException e) {
			if(this.serverSocket != null) this.serverSocket.close();
			throw e;
		}
		if(this.serverSocket != null) {
			Thread acceptor = new Thread(this::accept, "JGN acceptor");
			acceptor.setDaemon(true);
			acceptor.start();
		}
		if(this.udp != null) startUdpReader(null);
	}

	private void accept() {
		try {
			while(true) {
				Socket socket = this.serverSocket.accept();
				socket.setTcpNoDelay(true);
				startReader(new JGNDirectConnection((short)-1, socket, null));
			}
		}
		catch(IOException e) {
			// the server socket was closed
		}
	}

	public void sendToAll(Message message) {
		send(this.connections.values(), message, (short)-1, (short)-2);
	}

	public void sendToPlayer(Message message, short playerId) {
		JGNDirectConnection link = this.connections.get(playerId);
		send(link == null ? null : List.of(link), message, (short)-1, playerId);
	}

	/** Drops the client (on the update thread), telling it so. */
	public void disconnect(short playerId) throws IOException {
		JGNDirectConnection link = this.connections.get(playerId);
		if(link != null) this.events.add(() -> drop(link));
	}

	public void close() throws IOException {
		this.alive = false;
		for(JGNDirectConnection link : this.connections.values()) {
			forward(link, frame(LEAVE, (short)-1, link.playerId, 0, new byte[0]), true);
			link.close();
		}
		if(this.udp != null) this.udp.close();
		if(this.serverSocket != null) this.serverSocket.close();
	}

	@Override
	void datagram(SocketAddress from, byte[] frame) {
		JGNDirectConnection link = this.byUdpAddress.get(from);
		if(link == null) {
			// with TCP on, clients register over TCP and name their UDP port there
			if(this.serverSocket != null || frame[0] != REGISTER) return;
			link = new JGNDirectConnection((short)-1, from);
			this.byUdpAddress.put(from, link);
		}
		arrived(link, frame);
	}

	@Override
	void lost(JGNDirectConnection link) {
		this.events.add(() -> drop(link));
	}

	@Override
	void checkTimeouts(long now) {
		for(JGNDirectConnection link : this.connections.values()) {
			if(now - link.lastHeard > timeoutOf(link)) drop(link);
		}
	}

	@Override
	void handle(JGNDirectConnection link, byte[] frame) {
		if(frame[0] == REGISTER) {
			register(link, sequence(frame));
			return;
		}
		if(!link.connected) return;
		if(frame[0] == LEAVE) {
			drop(link);
			return;
		}
		if(frame[0] == ACK) {
			if(destination(frame) == -1) certify(sequence(frame));
			else passOn(this.connections.get(destination(frame)), frame, true);
			return;
		}
		if(frame[0] != MESSAGE) return;
		byte[] stamped = withSender(frame, link.playerId);
		Message message;
		try {
			message = decode(stamped);
		}
		catch(IOException | ClassNotFoundException e) {
			return;
		}
		boolean certified = message instanceof CertifiedMessage;
		short destination = message.getDestinationPlayerId();
		if(destination == -2) {
			for(JGNDirectConnection other : this.connections.values()) {
				if(other != link) passOn(other, stamped, certified);
			}
		}
		else if(destination >= 0) passOn(this.connections.get(destination), stamped, certified);
		if(certified && destination < 0) acknowledge(link, frame, (short)-1);
		this.messageListeners.forEach(l -> l.messageReceived(message));
	}

	private void passOn(JGNDirectConnection link, byte[] frame, boolean reliable) {
		if(link != null) forward(link, frame, reliable);
	}

	private void register(JGNDirectConnection link, int udpPort) {
		boolean known = link.connected;
		if(!known) {
			short id = 0;
			while(this.connections.containsKey(id)) id++;
			link.playerId = id;
			if(link.socket != null && this.udp != null && udpPort >= 0) {
				link.udpAddress = new InetSocketAddress(link.socket.getInetAddress(), udpPort);
				this.byUdpAddress.put(link.udpAddress, link);
			}
			link.connected = true;
			this.connections.put(id, link);
		}
		forward(link, frame(REGISTER, (short)-1, link.playerId, 0, new byte[0]), true);
		if(known) return;
		for(JGNDirectConnection other : this.connections.values()) {
			if(other == link) continue;
			forward(other, frame(JOIN, link.playerId, other.playerId, 0, new byte[0]), true);
			forward(link, frame(JOIN, other.playerId, link.playerId, 0, new byte[0]), true);
		}
		this.clientListeners.forEach(l -> l.connected(link));
	}

	private void drop(JGNDirectConnection link) {
		if(link.connected) forward(link, frame(LEAVE, link.playerId, link.playerId, 0, new byte[0]), true);
		link.close();
		if(link.udpAddress != null) this.byUdpAddress.remove(link.udpAddress, link);
		if(!this.connections.remove(link.playerId, link)) return;
		for(JGNDirectConnection other : this.connections.values())
			forward(other, frame(LEAVE, link.playerId, other.playerId, 0, new byte[0]), true);
		this.clientListeners.forEach(l -> l.disconnected(link));
	}
}
