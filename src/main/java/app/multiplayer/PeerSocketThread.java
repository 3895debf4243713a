package app.multiplayer;

import Messages.RemoteStatus;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Receives the helicopter states other pilots send directly to this one
 * (peer-to-peer mode) and hands them to the session.
 */
public final class PeerSocketThread extends Thread {

	DatagramSocket socket;

	volatile boolean stopped = false;

	/**
	 * Opens the receiving socket on the port (0: any free port).
	 */
	public PeerSocketThread(final int port) throws SocketException {
		super("PeerSocketThread");
		this.socket = new DatagramSocket(port);
		setDaemon(true);
	}

	@Override
	public final void run() {
		final DatagramSocket socket = this.socket;
		// One buffer serves every datagram. Longer datagrams are cut to 8192 bytes, then fail to
		// deserialize and are skipped.
		final byte[] buffer = new byte[8192];

		while (!this.stopped) {
			final DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

			try {
				socket.receive(packet);

				final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(packet.getData(), 0, packet.getLength()));
				// Classes outside the Messages package and the one named message class are
				// rejected, so readObject throws and the datagram is skipped.
				in.setObjectInputFilter(ObjectInputFilter.Config.createFilter("Messages.*;com.captiveimagination.jgn.message.Message;!*"));

				final Object status = in.readObject();

				if (status instanceof RemoteStatus) {
					MultiplayerSession.getInstance().messageReceived((RemoteStatus) status);
				}
			}
			catch (SocketException e) {
				// Closing the socket ends the thread.
				return;
			}
			catch (Exception e) {
				// not a helicopter state: skip the datagram
			}
		}
	}
}
