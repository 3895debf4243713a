// Part of the stand-in for JGN's client/server layer, written for this project (the real library is
// not served by any registry): what JGNServer and JGNClient share.
//
// Wire format: a frame is  kind:byte  sender:short  destination:short  sequence:int  [payload],
// the payload of a MESSAGE frame being the Java-serialized message; TCP sends each frame after an
// int length, UDP sends one frame per datagram.
package com.captiveimagination.jgn.clientserver;

import com.captiveimagination.jgn.JGN;
import com.captiveimagination.jgn.MessageServer;
import com.captiveimagination.jgn.event.MessageListener;
import com.captiveimagination.jgn.message.Message;
import com.captiveimagination.jgn.message.type.CertifiedMessage;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.PortUnreachableException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

abstract class Endpoint {

	static final byte MESSAGE = 0;
	static final byte ACK = 1;			// sequence = the acknowledged message's, destination = its sender
	static final byte REGISTER = 2;		// client -> server: sequence = the client's UDP port or -1; reply: destination = new id
	static final byte JOIN = 3;			// server -> client: player `sender` is connected
	static final byte LEAVE = 4;		// player `sender` is gone (-1: the server closes)
	static final int HEADER = 9;

	private static final class Pending {

		final Message message;
		final long deadline;

		Pending(Message message, long deadline) {
			this.message = message;
			this.deadline = deadline;
		}
	}

	final List<MessageListener> messageListeners = new CopyOnWriteArrayList<>();
	final List<JGNConnectionListener> clientListeners = new CopyOnWriteArrayList<>();
	final Queue<Runnable> events = new ConcurrentLinkedQueue<>();
	private final Map<Integer, Pending> pending = new ConcurrentHashMap<>();
	private final AtomicInteger sequence = new AtomicInteger();
	MessageServer reliableServer;
	MessageServer fastServer;
	DatagramSocket udp;
	volatile boolean alive = true;

	public void addMessageListener(MessageListener listener) {
		this.messageListeners.add(listener);
	}

	public void addClientConnectionListener(JGNConnectionListener listener) {
		this.clientListeners.add(listener);
	}

	public MessageServer getReliableServer() {
		return this.reliableServer;
	}

	public MessageServer getFastServer() {
		return this.fastServer;
	}

	public boolean isAlive() {
		return this.alive;
	}

	/** Runs what arrived and was sent since the last call, then fails overdue certifications and silent links. */
	public void update() {
		Runnable event;
		while((event = this.events.poll()) != null) event.run();
		long now = System.currentTimeMillis();
		for(Iterator<Pending> i = this.pending.values().iterator(); i.hasNext(); ) {
			Pending p = i.next();
			if(p.deadline < now) {
				i.remove();
				this.messageListeners.forEach(l -> l.messageFailed(p.message));
			}
		}
		checkTimeouts(now);
	}

	/** Handles one frame on the update thread. */
	abstract void handle(JGNDirectConnection link, byte[] frame);

	/** Called by a reader thread when a link broke. */
	abstract void lost(JGNDirectConnection link);

	/** Called by the UDP reader thread for each datagram. */
	abstract void datagram(SocketAddress from, byte[] frame);

	abstract void checkTimeouts(long now);

	void arrived(JGNDirectConnection link, byte[] frame) {
		link.lastHeard = System.currentTimeMillis();
		this.events.add(() -> handle(link, frame));
	}

	final long timeoutOf(JGNDirectConnection link) {
		return (link.out != null ? this.reliableServer : this.fastServer).getConnectionTimeout();
	}

	/** Reports to the message listeners on the update thread. */
	final void later(Consumer<MessageListener> report) {
		this.events.add(() -> this.messageListeners.forEach(report));
	}

	/** Sends a message to the links (null: nobody to send it to); certified ones wait for an ACK. */
	final void send(Collection<JGNDirectConnection> links, Message message, short sender, short destination) {
		message.setPlayerId(sender);
		message.setDestinationPlayerId(destination);
		int seq = this.sequence.incrementAndGet();
		boolean certified = message instanceof CertifiedMessage;
		try {
			if(links == null) throw new ConnectException("player " + destination + " is not connected");
			byte[] frame = frame(MESSAGE, sender, destination, seq, encode(message));
			if(certified) this.pending.put(seq, new Pending(message, System.currentTimeMillis() + message.getTimeout()));
			for(JGNDirectConnection link : links) transmit(link, frame, certified);
			later(l -> l.messageSent(message));
		}
		catch(IOException e) {
			this.pending.remove(seq);
			later(l -> l.messageFailed(message));
		}
	}

	/** Certified messages and control frames go over TCP, others over UDP; with one transport all go over it. */
	final void transmit(JGNDirectConnection link, byte[] frame, boolean reliable) throws IOException {
		if(link.out != null && (reliable || link.udpAddress == null || this.udp == null)) {
			synchronized(link.out) {
				link.out.writeInt(frame.length);
				link.out.write(frame);
				link.out.flush();
			}
		}
		else this.udp.send(new DatagramPacket(frame, frame.length, link.udpAddress));
	}

	/** Sends a frame whose failure needs no report of its own: a broken link is reported by its reader. */
	final void forward(JGNDirectConnection link, byte[] frame, boolean reliable) {
		try {
			transmit(link, frame, reliable);
		}
		catch(IOException e) {
			// nothing more to do here
		}
	}

	final void acknowledge(JGNDirectConnection link, byte[] frame, short self) {
		forward(link, frame(ACK, self, sender(frame), sequence(frame), new byte[0]), true);
	}

	final void certify(int seq) {
		Pending p = this.pending.remove(seq);
		if(p != null) this.messageListeners.forEach(l -> l.messageCertified(p.message));
	}

	final void startReader(JGNDirectConnection link) {
		daemon(() -> {
			try {
				DataInputStream in = new DataInputStream(new BufferedInputStream(link.socket.getInputStream()));
				while(true) {
					byte[] frame = new byte[in.readInt()];
					in.readFully(frame);
					if(frame.length >= HEADER) arrived(link, frame);
				}
			}
			catch(IOException e) {
				lost(link);
			}
		});
	}

	/** Reads datagrams; `connectedTo` is the link a connected socket talks to (null on the server). */
	final void startUdpReader(JGNDirectConnection connectedTo) {
		daemon(() -> {
			byte[] buffer = new byte[65536];
			while(!this.udp.isClosed()) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					this.udp.receive(packet);
					if(packet.getLength() >= HEADER) datagram(packet.getSocketAddress(), Arrays.copyOf(buffer, packet.getLength()));
				}
				catch(PortUnreachableException e) {
					lost(connectedTo);
				}
				catch(IOException e) {
					return;
				}
			}
		});
	}

	private static void daemon(Runnable reader) {
		Thread thread = new Thread(reader, "JGN reader");
		thread.setDaemon(true);
		thread.start();
	}

	static byte[] frame(byte kind, short sender, short destination, int seq, byte[] payload) {
		return ByteBuffer.allocate(HEADER + payload.length).put(kind).putShort(sender).putShort(destination).putInt(seq).put(payload).array();
	}

	static byte[] withSender(byte[] frame, short sender) {
		byte[] copy = frame.clone();
		ByteBuffer.wrap(copy).putShort(1, sender);
		return copy;
	}

	static short sender(byte[] frame) {
		return ByteBuffer.wrap(frame).getShort(1);
	}

	static short destination(byte[] frame) {
		return ByteBuffer.wrap(frame).getShort(3);
	}

	static int sequence(byte[] frame) {
		return ByteBuffer.wrap(frame).getInt(5);
	}

	static byte[] encode(Message message) throws IOException {
		if(!JGN.isRegistered(message.getClass())) throw new NotSerializableException(message.getClass().getName() + " is not registered");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try(ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(message);
		}
		return bytes.toByteArray();
	}

	/** Reads a registered message whose fields are primitives, Strings or arrays of those. */
	static Message decode(byte[] frame) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(frame, HEADER, frame.length - HEADER)) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class<?> type = super.resolveClass(desc);
				Class<?> element = type;
				while(element.isArray()) element = element.getComponentType();
				if(element.isPrimitive() || element == String.class || Message.class.isAssignableFrom(element)) return type;
				throw new InvalidClassException(desc.getName(), "not a message field type");
			}
		};
		Object object = in.readObject();
		if(!JGN.isRegistered(object.getClass())) throw new InvalidClassException(object.getClass().getName(), "not registered");
		Message message = (Message)object;
		message.setPlayerId(sender(frame));
		message.setDestinationPlayerId(destination(frame));
		return message;
	}
}
