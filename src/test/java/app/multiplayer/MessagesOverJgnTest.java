package app.multiplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.captiveimagination.jgn.JGN;
import com.captiveimagination.jgn.clientserver.JGNClient;
import com.captiveimagination.jgn.clientserver.JGNServer;
import com.captiveimagination.jgn.event.MessageListener;
import com.captiveimagination.jgn.message.Message;

import Messages.ChatMessage;
import Messages.CrashMessage;
import Messages.DisconnectMessage;
import Messages.HelloMessage;
import Messages.PlayerAndHelicopterDescriptionMessage;
import Messages.RemoteStatusMessage21;
import Messages.SceneDescriptionMessage;
import Messages.SendPlayerInformationMessage;
import Messages.SendYourInformationMessage;
import Messages.StillAliveMessage;
import Messages.WindMessage;
import Messages.YourIpMessage;

/**
 * The session's messages travel between a server and two clients (TCP and UDP, as in
 * the mode TCP_UDP_CLIENT_SERVER) with their fields, the way MultiplayerSession sends them.
 */
public class MessagesOverJgnTest {

	/**
	 * Collects every received message, and separately the ones JGN reports as certified.
	 */
	private static final class Inbox implements MessageListener {

		final LinkedBlockingQueue<Message> received = new LinkedBlockingQueue<Message>();

		final LinkedBlockingQueue<Message> certified = new LinkedBlockingQueue<Message>();

		public void messageReceived(final Message message) {
			this.received.add(message);
		}

		public void messageSent(final Message message) {
		}

		public void messageCertified(final Message message) {
			this.certified.add(message);
		}

		public void messageFailed(final Message message) {
		}

		/** The next message of the kind, skipping others. */
		<T extends Message> T next(final Class<T> kind) throws InterruptedException {
			// Waits at most 5 s in 100 ms polls; messages of other kinds are taken off the queue
			// and dropped, not kept for later calls.
			final long end = System.currentTimeMillis() + 5000;
			while (System.currentTimeMillis() < end) {
				final Message message = this.received.poll(100, TimeUnit.MILLISECONDS);
				if (kind.isInstance(message)) {
					return kind.cast(message);
				}
			}
			throw new AssertionError("no " + kind.getSimpleName() + " arrived");
		}
	}

	private JGNServer server;

	private JGNClient first, second;

	private final Inbox serverInbox = new Inbox(), firstInbox = new Inbox(), secondInbox = new Inbox();

	/**
	 * These classes must be registered before the server or clients start, or their messages
	 * cannot be sent or read.
	 */
	@Before
	public void connect() throws Exception {
		// the registrations of MultiplayerSession's constructor
		JGN.register(PlayerAndHelicopterDescriptionMessage.class);
		JGN.register(SendYourInformationMessage.class);
		JGN.register(SceneDescriptionMessage.class);
		JGN.register(HelloMessage.class);
		JGN.register(ChatMessage.class);
		JGN.register(YourIpMessage.class);
		JGN.register(RemoteStatusMessage21.class);
		JGN.register(DisconnectMessage.class);
		JGN.register(CrashMessage.class);
		JGN.register(WindMessage.class);
		JGN.register(SendPlayerInformationMessage.class);
		JGN.register(StillAliveMessage.class);

		final InetAddress local = InetAddress.getLoopbackAddress();
		// Port 0 lets the system choose free ports for the reliable and the fast socket.
		this.server = new JGNServer(new InetSocketAddress(local, 0), new InetSocketAddress(local, 0));
		this.server.addMessageListener(this.serverInbox);
		// The server needs its own JGN thread running before any client connects.
		JGN.createThread(this.server).start();
		// The port chosen for the reliable socket is read back for the clients.
		final int port = ((InetSocketAddress) this.server.getReliableServer().getSocketAddress()).getPort();

		this.first = join(local, port, this.firstInbox);
		this.second = join(local, port, this.secondInbox);
	}

	private static JGNClient join(final InetAddress local, final int port, final Inbox inbox) throws Exception {
		final JGNClient client = new JGNClient(new InetSocketAddress(local, 0), new InetSocketAddress(local, 0));
		client.addMessageListener(inbox);
		JGN.createThread(client).start();
		// Blocks until connected or 12000 ms have passed.
		client.connectAndWait(new InetSocketAddress(local, port), new InetSocketAddress(local, port), 12000);
		return client;
	}

	@After
	public void close() throws Exception {
		// The clients close before the server they are connected to.
		this.first.close();
		this.second.close();
		this.server.close();
	}

	@Test
	public void descriptionAndChatReachEverybody() throws Exception {
		final PlayerAndHelicopterDescriptionMessage description = new PlayerAndHelicopterDescriptionMessage();
		// id is an ordinary field and arrives as set; getPlayerId() is the sender's id that JGN
		// assigns.
		description.id = -99;
		description.password = "secret";
		description.playerName = "Anna";
		description.helicopterName = "Trainer/Trainer.obj";
		description.skinName = "1,0,2";
		description.ipName = "127.0.0.1";
		description.port = 4711;
		description.statusText = "status";
		// A broadcast from a client reaches the server as well as the other client.
		this.first.broadcast(description);

		final PlayerAndHelicopterDescriptionMessage atServer = this.serverInbox.next(PlayerAndHelicopterDescriptionMessage.class);
		assertEquals(this.first.getPlayerId(), atServer.getPlayerId());
		// The server also receives the password field.
		assertEquals("secret", atServer.password);
		final PlayerAndHelicopterDescriptionMessage atSecond = this.secondInbox.next(PlayerAndHelicopterDescriptionMessage.class);
		assertEquals(-99, atSecond.id);
		assertEquals(this.first.getPlayerId(), atSecond.getPlayerId());
		assertEquals("Anna", atSecond.playerName);
		assertEquals("Trainer/Trainer.obj", atSecond.helicopterName);
		assertEquals("1,0,2", atSecond.skinName);
		assertEquals(4711, atSecond.port);

		final ChatMessage chat = new ChatMessage();
		chat.text = "hello";
		chat.setTimeout(10);
		chat.playerID = this.second.getPlayerId();
		this.second.broadcast(chat);
		final ChatMessage chatAtFirst = this.firstInbox.next(ChatMessage.class);
		assertEquals("hello", chatAtFirst.text);
		assertEquals(this.second.getPlayerId(), chatAtFirst.playerID);
		assertEquals("hello", this.serverInbox.next(ChatMessage.class).text);
	}

	@Test
	public void sceneWindAndStatusKeepTheirValues() throws Exception {
		final SceneDescriptionMessage scene = new SceneDescriptionMessage();
		scene.environmentFile = "Field/Field";
		scene.environmentType = "SkyBox";
		scene.utilityFile = new String[] { "Box.obj" };
		scene.utilityType = new String[] { "Box" };
		scene.utilityPosX = new float[] { 3.0f };
		scene.utilityPosY = new float[] { 0.5f };
		scene.utilityPosZ = new float[] { -3.0f };
		scene.startPositionX = 4.0f;
		scene.startPositionZ = -5.0f;
		// sendToPlayer delivers only to the second client.
		this.server.sendToPlayer(scene, this.second.getPlayerId());
		final SceneDescriptionMessage arrived = this.secondInbox.next(SceneDescriptionMessage.class);
		assertEquals("Field/Field", arrived.environmentFile);
		assertArrayEquals(new String[] { "Box.obj" }, arrived.utilityFile);
		assertArrayEquals(new float[] { 0.5f }, arrived.utilityPosY, 0.0f);
		assertEquals(-5.0f, arrived.startPositionZ, 0.0f);

		final WindMessage wind = new WindMessage();
		wind.continuousVelocity = 2.5f;
		wind.timeConstantAngular = 4.0f;
		wind.lightness = 70;
		// sendToAll delivers to every connected client.
		this.server.sendToAll(wind);
		final WindMessage windAtFirst = this.firstInbox.next(WindMessage.class);
		assertEquals(2.5f, windAtFirst.continuousVelocity, 0.0f);
		assertEquals(4.0f, windAtFirst.timeConstantAngular, 0.0f);
		assertEquals(70, windAtFirst.lightness);

		final RemoteStatusMessage21 status = new RemoteStatusMessage21();
		status.playerID = this.first.getPlayerId();
		status.positionX = 1.0f;
		status.positionY = 2.0f;
		status.positionZ = 3.0f;
		// A 3x3 rotation as nine floats, which must arrive unchanged.
		status.rotation = new float[] { 0, 0, 1, 0, 1, 0, -1, 0, 0 };
		this.first.broadcast(status);
		final RemoteStatusMessage21 statusAtSecond = this.secondInbox.next(RemoteStatusMessage21.class);
		assertEquals(this.first.getPlayerId(), statusAtSecond.playerID);
		assertEquals(2.0f, statusAtSecond.positionY, 0.0f);
		assertArrayEquals(status.rotation, statusAtSecond.rotation, 0.0f);
	}

	@Test
	public void stillAliveIsCertifiedByTheOtherClient() throws Exception {
		final StillAliveMessage stillAlive = new StillAliveMessage();
		stillAlive.whoShouldBeAlive = this.second.getPlayerId();
		// Certification is reported on the sender's own listener, so it is awaited in the first
		// client's inbox.
		this.first.sendToPlayer(stillAlive, this.second.getPlayerId());

		// A null here means no certification within 5 s.
		final Message certified = this.firstInbox.certified.poll(5, TimeUnit.SECONDS);
		assertNotNull("the still-alive message was not certified", certified);
		assertTrue(certified instanceof StillAliveMessage);
		assertEquals(this.second.getPlayerId(), ((StillAliveMessage) certified).whoShouldBeAlive);
	}
}
