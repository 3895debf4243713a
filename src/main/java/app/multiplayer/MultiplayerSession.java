/*
 * Runs one multiplayer flight session, either hosting it (with a local player, or as a
 * console-only server when no render loop is given) or joining one, over JGN client and server
 * objects plus optional peer-to-peer UDP sockets. hostGame or joinGame opens the sockets, threads
 * and windows, and closeSession tears all of them down. JGN callbacks arrive in messageReceived,
 * connected and disconnected, which answer directly or pass work to a MessageDispatcher. The
 * pilots map and the lastSeenTimes array are shared with the dispatcher and the keep-alive thread.
 * The closing flag makes late callbacks do nothing once a close has begun.
 */
package app.multiplayer;

import Messages.ChatMessage;
import Messages.CrashMessage;
import Messages.DisconnectMessage;
import Messages.HelloMessage;
import Messages.PlayerAndHelicopterDescriptionMessage;
import Messages.RemoteStatus;
import Messages.RemoteStatusMessage;
import Messages.RemoteStatusMessage21;
import Messages.SceneDescriptionMessage;
import Messages.SendPlayerInformationMessage;
import Messages.SendYourInformationMessage;
import Messages.StillAliveMessage;
import Messages.WindMessage;
import Messages.YourIpMessage;

import com.captiveimagination.jgn.JGN;
import com.captiveimagination.jgn.clientserver.JGNClient;
import com.captiveimagination.jgn.clientserver.JGNConnection;
import com.captiveimagination.jgn.clientserver.JGNConnectionListener;
import com.captiveimagination.jgn.clientserver.JGNDirectConnection;
import com.captiveimagination.jgn.clientserver.JGNServer;
import com.captiveimagination.jgn.event.MessageListener;
import com.captiveimagination.jgn.message.LocalRegistrationMessage;
import com.captiveimagination.jgn.message.Message;

import app.core.AppContext;
import app.core.LocaleListener;
import app.model.Environment;
import app.model.Helicopter;
import app.model.HelicopterInfo;
import app.model.HelicopterModel;
import app.model.SceneDescriptor;
import app.model.SimObject;
import app.model.UtilityItem;
import app.plasma.registry.Jitter;
import app.plasma.world.HeliRenderLoop;
import app.settings.FlightStatistics;
import app.settings.GameOptions;
import app.training.ui.ControlManager;
import app.ui.menu.HeliViewMenu;
import app.mode.ConnectionState;
import app.mode.EventManager;
import app.util.FileNames;
import app.util.MessageDialog;
import app.plasma.math.ParticleMotion;
import app.dialog.ConfirmDialog;
import app.heli.control.state.HeliState;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import org.openmali.vecmath2.Vector3f;

/**
 * Single session object, reached through getInstance; it listens to locale changes, JGN connection
 * events and JGN messages.
 */
public final class MultiplayerSession implements LocaleListener, JGNConnectionListener, MessageListener {

	/**
	 * Set first thing in closeSession and cleared by hostGame and joinGame; most callbacks return
	 * at once while it is true.
	 */
	private boolean					closing;

	/**
	 * Created lazily by getInstance and never replaced, so state from one session carries into the
	 * next unless hostGame or joinGame resets it.
	 */
	private static MultiplayerSession	instance;

	/**
	 * At most one of client and server is non-null during a session; hostGame and joinGame refuse
	 * to start while either is set.
	 */
	private JGNClient					client						= null;
	private JGNServer					server						= null;

	/**
	 * Opened only in peer-to-peer mode; broadcastStatus sends serialized status packets through
	 * it.
	 */
	private DatagramSocket			datagramSocket				= null;

	private HeliRenderLoop				game						= null;

	/**
	 * On a host serverAddress is the chosen local interface; on a joiner it is the resolved host,
	 * and localAddress is the chosen local interface.
	 */
	private InetAddress				localAddress, serverAddress;

	/**
	 * With a base port B above zero, peer-to-peer uses B for the peer socket and B + 1 for the
	 * datagram socket; at zero the system picks free ports.
	 */
	private int						basePort, port, localPort, datagramPort;

	/**
	 * Counts consecutive failed sends in broadcastRemoteStatus, wraps back to 0 at 100 and resets
	 * to 0 on any successful send.
	 */
	private int						sendFailures;

	/**
	 * Airport plus utilities that connected sends to each new player; null after closeSession, and
	 * initScene recreates it.
	 */
	private SceneDescriptor		sceneDescription			= null;

	private boolean					started;	// whether a hosted session has been started

	/**
	 * Selects which JGN transports are opened: reliable only, fast only, or both for any other
	 * mode.
	 */
	private ConnectionMode				mode;

	private PlayerInfo					player;

	/**
	 * Peer-to-peer socket thread; its socket is closed and its stopped flag set by closeSession.
	 */
	private PeerSocketThread				peerSocket;

	/**
	 * Maps a player id (Short) to a PilotEntry; the dispatcher receives this same map and fills
	 * it.
	 */
	private HashMap				pilots;
	/**
	 * 33 slots indexed by player id + 1, so the host id -1 uses slot 0 and id 31 the last slot; -1
	 * marks no record.
	 */
	private long[]					lastSeenTimes;
	/**
	 * Player id to the millisecond time of the last info request, used by requestInfoFrom to limit
	 * requests to one per 10 seconds.
	 */
	private HashMap 				messageTimes;

	/**
	 * Started at the end of a successful host or join and shut down in closeSession.
	 */
	private KeepAliveThread			keepAlive					= null;
	/**
	 * Only a dedicated server (no render loop) starts one; closeSession stops it through its
	 * stopped flag.
	 */
	private ServerPinger				serverPinger				= null;

	private HudWindow					hudWindow					= null;
	private ChatWindow					chatWindow					= null;

	/**
	 * Receives description, scene, IP and disconnect work off the JGN callback thread; recreated
	 * for each session.
	 */
	private MessageDispatcher			dispatcher					= null;

	/**
	 * Milliseconds between status sends, 100 by default or 1000 / heliX.PPS.
	 */
	private long						pollInterval;

	private String					sessionName, password;

	/**
	 * Written by JGN callbacks and signalJoined and polled by the wait loop in joinGame, hence
	 * volatile.
	 */
	private volatile boolean		joined, joinFailed, registrationFailed;

	private Frame				frame;
	/**
	 * Menus told by notifyListeners when the server list changes.
	 */
	private ArrayList				listeners;

	private ResourceBundle			bundle;

	/**
	 * Set when the host replies with port -999, which happens for the first player joining a
	 * dedicated server; joinGame then enters the server state instead of the client state.
	 */
	private boolean					relayedOnly;

	/**
	 * Handed to the SessionUpdater on each listing update.
	 */
	private FileWriter				logWriter					= null;

	//--------------------------------------------------------------------

	private MultiplayerSession() {

		// Every message type sent or received through JGN here is registered up front, in the
		// constructor, before any client or server exists.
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

		pollInterval = 100;
		sendFailures = 0;
		peerSocket = null;

		// Optional packets-per-second override; for example heliX.PPS=20 gives 1000 / 20 = 50 ms.
		// A non-numeric value makes parseInt throw out of the constructor.
		String propPPS = System.getProperty("heliX.PPS");

		mode = ConnectionMode.UNKNOWN_MODE;

		if(propPPS != null) {
			int PPS = Integer.parseInt(propPPS);
			pollInterval = (long)(1000. / PPS);
		}

		listeners = new ArrayList();

		// Dialog texts are looked up by key in this bundle; refresh replaces it when the locale
		// changes.
		bundle = AppContext.getInstance().getBundle();

		AppContext.getInstance().addListener(this);

	}

	//--------------------------------------------------------------------

	public static MultiplayerSession getInstance() {

		// No locking here, so the first call is expected from a single thread.
		if(instance == null) instance = new MultiplayerSession();

		return instance;

	}

	//--------------------------------------------------------------------

	public boolean isPeerToPeer() {

		return mode == ConnectionMode.TCP_UDP_PEER_TO_PEER;

	}

	//--------------------------------------------------------------------

	public boolean hostGame(HeliRenderLoop game,
						    String sessionName,
						    String playerName,
						    int port,
						    int basePort,
						    boolean useExternalAddress,
						    ConnectionMode mode,
						    String password,
						    Environment environment,
						    Vector utilities,
							String preferredAddress,
						    FileWriter logWriter)
	{

		// Trainings are stopped only when a render loop exists; a dedicated server has none.
		if(game != null) ControlManager.getInstance().stopTrainings();

		this.sessionName = sessionName;
		this.logWriter = logWriter;
		this.password = password;
		frame = null;
		if(game != null) frame = game.getMainFrame();

		joined = false;
		joinFailed = false;
		registrationFailed = false;

		// Already hosting: shows the notice and reports success without opening a second server.
		if(server != null) {

			if(frame != null) new MessageDialog(frame, bundle.getString("MP1"));
			else System.out.println(bundle.getString("MP1"));

			return true;

		}

		if(client != null) {

			new MessageDialog(frame, bundle.getString("MP2"));

			return false;

		}

		// init
		this.game = game;
		this.mode = mode;

		closing = false;

		// A scene is needed before hosting, because connected sends it to every new player.
		if(environment == null) {

			closeSession("choseAirportFirst");

			return false;

		}

		try {

			// May prompt on the console or in a dialog when the machine has several addresses and
			// the preferred one is not among them.
			serverAddress = findLocalAddress(preferredAddress);

		}
		catch(UnknownHostException e) {

			closeSession("MP3");

			return false;

		}

		// A null address means the selection dialog was cancelled.
		if(serverAddress == null) {

			closeSession("MP3");

			return false;

		}

		EventManager.getInstance().setState(ConnectionState.ONLINE_SERVER);

		// The scene is built before the server starts, so the first connected callback already
		// finds it.
		initScene(environment, utilities);

		// The map must exist before the server thread starts, as connected reads its size.
		pilots = new HashMap();

		try {

			// TCP client-server and peer-to-peer bind only the reliable transport, UDP
			// client-server only the fast one, every other mode both on the same port.
			if(mode == ConnectionMode.TCP_CLIENT_SERVER || mode == ConnectionMode.TCP_UDP_PEER_TO_PEER) {

				server = new JGNServer(new InetSocketAddress(serverAddress, port), null);

			}
			else if(mode == ConnectionMode.UDP_CLIENT_SERVER) {

				server = new JGNServer(null, new InetSocketAddress(serverAddress, port));

			}
			else {

				server = new JGNServer(new InetSocketAddress(serverAddress, port), new InetSocketAddress(serverAddress, port));

			}

		}
		catch(IOException e) {

			closeSession("MP4");

			return false;

		}

		if(mode == ConnectionMode.TCP_CLIENT_SERVER ||
		   mode == ConnectionMode.TCP_UDP_PEER_TO_PEER ||
		   mode == ConnectionMode.TCP_UDP_CLIENT_SERVER)
		{

			// Reads back the bound port, so a requested port of 0 turns into the port the system
			// actually chose.
			port = ((InetSocketAddress)server.getReliableServer().getSocketAddress()).getPort();

		}
		else port = ((InetSocketAddress)server.getFastServer().getSocketAddress()).getPort();

		if(mode == ConnectionMode.TCP_CLIENT_SERVER || mode == ConnectionMode.TCP_UDP_PEER_TO_PEER || mode == ConnectionMode.TCP_UDP_CLIENT_SERVER)
			server.getReliableServer().setConnectionTimeout(30000000);

		if(mode == ConnectionMode.UDP_CLIENT_SERVER || mode == ConnectionMode.TCP_UDP_CLIENT_SERVER)
			server.getFastServer().setConnectionTimeout(30000000);

		// Registered before the server thread starts, so no early connection or message goes
		// unseen.
		server.addClientConnectionListener(this);
		server.addMessageListener(this);

		JGN.createThread(server).start();

		// Peer-to-peer hosts also open a peer socket and a datagram socket; e.g. base port 5000
		// gives 5000 and 5001.
		if(mode == ConnectionMode.TCP_UDP_PEER_TO_PEER) {

			localPort = 0;
			datagramPort = 0;

			if(basePort > 0) {

				localPort = basePort;
				datagramPort = basePort + 1;

			}

			try {

				peerSocket = new PeerSocketThread(localPort);

			}
			catch(SocketException e) {

				closeSession("MP5");

				return false;

			}

			// Stores the real port of the peer socket, which differs from localPort when that was
			// 0.
			localPort = peerSocket.socket.getLocalPort();

			try {

				if(datagramPort > 0) datagramSocket = new DatagramSocket(datagramPort);
				else datagramSocket = new DatagramSocket();

			}
			catch(SocketException e) {

				closeSession("MP6");

				return false;

			}

			// Started only after the datagram socket opened, so a failure above leaves no running
			// peer thread.
			peerSocket.start();

		}
		else localPort = port;

		// The address announced to the session list and to players; it becomes the public one only
		// when the lookup returns a non-empty answer.
		InetAddress address = serverAddress;

		if(useExternalAddress) {

			try {

				String publicIp = fetchPublicIp();

				if(publicIp != null && publicIp.length() > 0) address = InetAddress.getByName(publicIp);

			}
			catch(Exception e) {}

		}

		// All slots start at -1, meaning no player has been seen yet.
		lastSeenTimes = new long[33];

		for(int i = 0; i < 33; i++) lastSeenTimes[i] = -1;

		messageTimes = new HashMap();

		if(game != null) {

			// The host always takes id -1, the same id that keys slot 0 of lastSeenTimes.
			player = new PlayerInfo((short) -1, playerName, address, localPort, game.getStatusText());

			Helicopter helicopter = game.getSelectedHelicopter();

			if(helicopter != null) {

				player.setHelicopterName(helicopter.getInfo().getName());

				HelicopterModel heliModel = null;

				HelicopterInfo heliInfo = helicopter.getInfo();

				if(heliInfo instanceof HelicopterModel) heliModel = (HelicopterModel)heliInfo;

				if(heliModel != null) player.setSkinName(heliModel.getSkinName());

			}

			// create the chat window
			ensureChatWindow();

			// show the HUD
			showHud();

		}
		else {

			// A dedicated server still gets a PlayerInfo, since its id and address are used by the
			// listing and by message handling.
			player = new PlayerInfo((short) -1, playerName, address, localPort, "Server");

		}

		// The dispatcher shares pilots and lastSeenTimes with this object.
		dispatcher = new MessageDispatcher(pilots, lastSeenTimes, game, mode);

		dispatcher.start();

		// Announces the new session before any player joins.
		updateSessionList("update");

		if(game != null) new MessageDialog(frame, bundle.getString("MP7") + "\nIP:" + address.getHostAddress() + ", Port: " + port);
		else System.out.println(bundle.getString("MP7") + "\nIP:" + address.getHostAddress() + ", Port: " + port);

		// Marks the session as listed, so closeSession knows to remove it.
		started = true;

		// Skipped when a callback closed the session during setup.
		if(!closing && game != null) EventManager.getInstance().setState(ConnectionState.ONLINE_SERVER);

		keepAlive = new KeepAliveThread(lastSeenTimes, (short) -1, game);
		keepAlive.start();

		// Only the console server needs the pinger, as it has no render loop of its own.
		if(game == null) {

			serverPinger = new ServerPinger();
			serverPinger.start();

		}

		return true;

	}

	//--------------------------------------------------------------------

	public boolean hasSession() {

		// True while either side object exists, even if its connection has since dropped.
		if(client == null && server == null) return false;

		return true;

	}

	//--------------------------------------------------------------------

	public boolean isConnected() {

		if(client != null) {

			// A client counts as connected only when JGN reports a live server connection.
			if(client.getServerConnection() == null) return false;
			else if(client.getServerConnection().isConnected()) return true;

			return false;

		}
		else if(server != null) {

			if(server.isAlive()) return true;

			return false;

		}

		return false;

	}

	//--------------------------------------------------------------------

	public boolean joinGame(HeliRenderLoop game,
						    String playerName,
						    String hostAddress,
						    int port,
						    int basePort,
						    ConnectionMode mode,
						    String password)
	{

		// Unlike hostGame this needs a render loop: the player record below reads its status text.
		ControlManager.getInstance().stopTrainings();

		this.password = password;

		frame = null;

		relayedOnly = false;

		if(game != null) frame = game.getMainFrame();

		// A process cannot host and join at the same time.
		if(server != null) {

			new MessageDialog(frame, bundle.getString("MP8"));

			return false;

		}

		if(client != null) {

			new MessageDialog(frame, bundle.getString("MP2"));

			return false;

		}

		// The wait loop below reads these flags, so they are cleared before any listener is
		// registered.
		joined = false;
		joinFailed = false;
		registrationFailed = false;

		this.game = game;

		closing = false;

		this.mode = mode;

		try {

			// An empty last address never matches, so several addresses always lead to the saved
			// default, a dialog or a console prompt.
			localAddress = findLocalAddress("");

		}
		catch(UnknownHostException e) {

			closeSession("MP9");

			return false;

		}

		if(localAddress == null) {

			closeSession("MP9");

			return false;

		}

		try {

			serverAddress = InetAddress.getByName(hostAddress);

		}
		catch(UnknownHostException e) {

			closeSession("MP10");

			return false;

		}

		EventManager.getInstance().setState(ConnectionState.ONLINE_CLIENT);

		this.port = port;

		// With base port 0 the client binds ephemeral local ports; e.g. base port 6000 gives the
		// peer socket 6000 and the datagram socket 6001.
		this.basePort = 0;
		localPort = 0;
		datagramPort = 0;

		if(basePort > 0) {

			localPort = basePort;
			datagramPort = basePort + 1;

			this.basePort = basePort;

		}

		if(this.mode == ConnectionMode.TCP_UDP_PEER_TO_PEER) {

			try {

				peerSocket = new PeerSocketThread(localPort);

			}
			catch(SocketException e) {

				closeSession("MP5");

				return false;

			}

			localPort = peerSocket.socket.getLocalPort();

		}
		else localPort = this.basePort;

		// Id -99 is a placeholder until the server assigns one; a host receiving a description
		// with -99 puts in the sender's id.
		player = new PlayerInfo((short) -99, playerName, localAddress, localPort, game.getStatusText());

		// the pilots list is there before the client: as soon as the client is set, the render loop reads it
		pilots = new HashMap();

		try {

			// The client binds the same transports as the matching host mode, on the local address
			// and base port.
			if(this.mode == ConnectionMode.TCP_CLIENT_SERVER || this.mode == ConnectionMode.TCP_UDP_PEER_TO_PEER) {

				client = new JGNClient(new InetSocketAddress(localAddress, this.basePort), null);

			}
			else if(this.mode == ConnectionMode.UDP_CLIENT_SERVER) {

				client = new JGNClient(null, new InetSocketAddress(localAddress, this.basePort));

			}
			else {

				client = new JGNClient(new InetSocketAddress(localAddress, this.basePort), new InetSocketAddress(localAddress, this.basePort));

			}

		}
		catch(IOException e) {

			closeSession("MP11");

			return false;

		}

		if(this.mode == ConnectionMode.TCP_UDP_PEER_TO_PEER) {

			try {

				if(datagramPort > 0) datagramSocket = new DatagramSocket(datagramPort);
				else datagramSocket = new DatagramSocket();

			}
			catch(SocketException e) {

				closeSession("MP6");

				return false;

			}

		}

		// Fresh per session, with -1 in every slot as on the host.
		lastSeenTimes = new long[33];

		for(int i = 0; i < 33; i++) lastSeenTimes[i] = -1;

		messageTimes = new HashMap();

		dispatcher = new MessageDispatcher(pilots, lastSeenTimes, game, this.mode);
		dispatcher.start();

		// Listeners are added before the client thread starts and before connecting, so the
		// registration reply is not missed.
		client.addClientConnectionListener(this);
		client.addServerConnectionListener(this);
		client.addMessageListener(this);

		if(this.mode == ConnectionMode.TCP_UDP_PEER_TO_PEER) peerSocket.start();

		if(this.mode == ConnectionMode.TCP_CLIENT_SERVER ||
		   this.mode == ConnectionMode.TCP_UDP_CLIENT_SERVER ||
		   this.mode == ConnectionMode.TCP_UDP_PEER_TO_PEER)
		{

			client.getReliableServer().setConnectionTimeout(30000000);

		}

		if(this.mode == ConnectionMode.TCP_UDP_CLIENT_SERVER || this.mode == ConnectionMode.UDP_CLIENT_SERVER)
			client.getFastServer().setConnectionTimeout(30000000);

		// JGN needs this update thread running for connectAndWait below to make progress.
		JGN.createThread(client).start();

		try {

			// Waits up to 8000 for one transport, or 12000 when both must connect.
			if(this.mode == ConnectionMode.TCP_CLIENT_SERVER || this.mode == ConnectionMode.TCP_UDP_PEER_TO_PEER) {

				client.connectAndWait(new InetSocketAddress(serverAddress, port), null, 8000);

			}
			else if(this.mode == ConnectionMode.UDP_CLIENT_SERVER) {

				client.connectAndWait(null, new InetSocketAddress(serverAddress, port), 8000);

			}
			else {

				client.connectAndWait(new InetSocketAddress(serverAddress, port), new InetSocketAddress(serverAddress, port), 12000);

			}

		}
		catch(ConnectException e) {

			closeSession("MP12");

			return false;

		}
		catch(IOException e) {

			closeSession("MP12");

			return false;

		}
		catch(InterruptedException e) {

			closeSession("MP13");

			return false;

		}

		// The server has assigned an id at this point; it replaces the -99 placeholder.
		player.setId(client.getPlayerId());

		// Waits up to 30 seconds, checking every 10 ms, for a JGN callback or signalJoined to
		// settle the join.
		long timeout = System.currentTimeMillis();

		while(System.currentTimeMillis() < timeout + 30000) {

			// closed meanwhile, as by a wrong password: the reason is shown already
			if(closing) return false;

			// Set by messageFailed when the registration message cannot be delivered.
			if(registrationFailed) {

				closeSession("MP14");

				return false;

			}

			// Set through signalJoined(true).
			if(joined) {

				// create the chat window
				ensureChatWindow();

				// show the HUD
				showHud();

				if(!closing) {

					// A relayed-only client is the sole pilot on a dedicated server, so it takes
					// the server state.
					if(!relayedOnly) EventManager.getInstance().setState(ConnectionState.ONLINE_CLIENT);
					else EventManager.getInstance().setState(ConnectionState.ONLINE_SERVER);

					// fromWhichPlayer -1 asks the host for its own description, and the reply
					// comes back to this player's id.
					SendPlayerInformationMessage message = new SendPlayerInformationMessage();

					message.to = player.getId();
					message.fromWhichPlayer = -1;

					client.sendToServer(message);

					keepAlive = new KeepAliveThread(lastSeenTimes, player.getId(), game);
					keepAlive.start();

					return true;

				}

				// The session closed while the windows were being built.
				return false;

			}
			else if(joinFailed) {

				closeSession("MP21");

				return false;

			}

			try {

				Thread.sleep(10);

			}
			catch(InterruptedException e) {

				closeSession("MP15");

				return false;

			}

		}

		// Thirty seconds passed without success or failure being signalled.
		closeSession("MP15");

		return false;

	}

	//--------------------------------------------------------------------

	public void showNotice() {

		new MessageDialog(frame, bundle.getString("MP16"));

	}

	//--------------------------------------------------------------------

	private void sendIpToPlayer(short playerID, String ip, int port) {

		// Tells a new player its address as the server sees it; port -999 marks a relayed-only
		// client.
		YourIpMessage yourIpMessage = new YourIpMessage();

		yourIpMessage.port = port;
		yourIpMessage.ipName = ip;

		server.sendToPlayer(yourIpMessage, playerID);

	}

	//--------------------------------------------------------------------

	public void connected(JGNConnection connection) {

		// Only a host answers new connections; a client ignores this callback.
		if(server == null) return;

		short id = connection.getPlayerId();

		JGNDirectConnection directConnection = (JGNDirectConnection)connection;

		SocketAddress socketAddress = null;

		// The observed address is taken from the transport the mode uses: fast for UDP
		// client-server, reliable for every other mode.
		if(mode == ConnectionMode.UDP_CLIENT_SERVER) socketAddress = directConnection.getFastClient().getAddress();
		else socketAddress = directConnection.getReliableClient().getAddress();

		int port = ((InetSocketAddress)socketAddress).getPort();
		String ip = ((InetSocketAddress)socketAddress).getAddress().getHostAddress();

		// A dedicated server with no pilots yet sends port -999, which the client reads as
		// relayedOnly.
		if(game == null && server != null && pilots.size() == 0) sendIpToPlayer(id, ip, -999);
		else sendIpToPlayer(id, ip, port);

		// Then the scene, the wind and all known descriptions go to the new player, in that order.
		SceneDescriptionMessage sceneDescriptionMessage = sceneDescription.toMessage(id, game); 

		server.sendToPlayer(sceneDescriptionMessage, id);

		sendWind(id);

		sendPlayerDescriptions(id);

	}

	//--------------------------------------------------------------------

	private void sendPlayerDescriptions(short id) {

		if(server == null) return;

		// Id -1 is the host itself, which needs no descriptions sent.
		if(id != -1) {

			// send connected player to the new client
			PlayerAndHelicopterDescriptionMessage playerDescriptionMessage = player.toDescriptionMessage();

			server.sendToPlayer(playerDescriptionMessage, id);

			Iterator entries = pilots.values().iterator();
			PlayerAndHelicopterDescriptionMessage message;

			// send all other known players + helicopters to the new player

			while(entries.hasNext()) {

				PilotEntry entry = (PilotEntry)entries.next();

				message = entry.info.toDescriptionMessage();

				// A player is never sent its own description back.
				if(message.id != id) server.sendToPlayer(message, id);

			}

		}

	}

	//--------------------------------------------------------------------

	private void updateLastSeen(short playerID) {

		// The own id never counts as seen.
		if(playerID == player.getId()) return;

		// A slot above 0 means the player was seen before, so only the timestamp moves on, in game
		// time or wall-clock time on a dedicated server; e.g. id 4 updates slot 5. Otherwise the
		// player's info is requested, limited by requestInfoFrom.
		if(lastSeenTimes[playerID + 1] > 0) {

			if(game != null) lastSeenTimes[playerID + 1] = game.getGameMilliTime();
			else lastSeenTimes[playerID + 1] = Calendar.getInstance().getTimeInMillis();

		}
		else requestInfoFrom(playerID);

	}

	//--------------------------------------------------------------------

	public void messageReceived(Message message) {

		// Messages arriving during or after a close are dropped.
		if(closing) return;

		// Status updates reach a pilot's status sink only for known pilots; any error is swallowed
		// so one bad packet does not stop the listener.
		if(message instanceof RemoteStatusMessage21) {

			try {

				RemoteStatusMessage21 status = (RemoteStatusMessage21)message;

				updateLastSeen(status.playerID);

				// apply status to simObject
				if(!pilots.containsKey(status.playerID)) return;

				if(((PilotEntry)pilots.get(status.playerID)).statusSink != null)
					((PilotEntry)pilots.get(status.playerID)).statusSink.applyStatus(status);

			}
			catch(Exception e) {}

			return;

		}
		else if(message instanceof RemoteStatusMessage) {

			try {

				RemoteStatusMessage status = (RemoteStatusMessage)message;

				updateLastSeen(status.playerID);

				// apply status to simObject
				if(!pilots.containsKey(status.playerID)) return;

				if(((PilotEntry)pilots.get(status.playerID)).statusSink != null)
					((PilotEntry)pilots.get(status.playerID)).statusSink.applyStatus(status);

			}
			catch(Exception e) {}

			return;

		}
		else if(message instanceof PlayerAndHelicopterDescriptionMessage) {

			PlayerAndHelicopterDescriptionMessage phMsg = (PlayerAndHelicopterDescriptionMessage)message;

			short playerID = phMsg.id;

			// A player's own description coming back is ignored.
			if(player.getId() == playerID) return;

			if(phMsg.id == -99) phMsg.id = message.getPlayerId();

			// A host ignores descriptions addressed to another player; they only pass through.
			if(server != null && phMsg.getDestinationPlayerId() >= 0) return;

			// With a password set, a wrong or missing one gets a HelloMessage back, and the
			// receiver closes its session on that message.
			if(server != null && password.length() > 0 && !password.equals(phMsg.password)) {

				HelloMessage helloMessage = new HelloMessage();

				server.sendToPlayer(helloMessage, phMsg.id);

				return;

			}

			dispatcher.dispatch(phMsg);

			return;

		}
		else if(message instanceof SendPlayerInformationMessage) {

			SendPlayerInformationMessage spiMsg = (SendPlayerInformationMessage)message;

			// fromWhichPlayer -2, sent by requestPlayerInfo, asks the host to send every
			// description to the requester.
			if(spiMsg.fromWhichPlayer == -2) {

				sendPlayerDescriptions(spiMsg.to);

				return;

			}

			PlayerAndHelicopterDescriptionMessage phMsg = null;

			// The description comes from the own record or from a known pilot; an unknown id gets
			// no reply.
			if(spiMsg.fromWhichPlayer == player.getId()) phMsg = player.toDescriptionMessage();
			else if(pilots.containsKey(spiMsg.fromWhichPlayer)) phMsg = ((PilotEntry)pilots.get(spiMsg.fromWhichPlayer)).info.toDescriptionMessage();

			if(phMsg == null) return;

			// A host sends it straight to the requester; a client sends it to the server for
			// target -1, or to that player otherwise.
			if(server != null && spiMsg.to != -1) {

				server.sendToPlayer(phMsg, spiMsg.to);

				return;

			}

			if(client != null) {

				if(spiMsg.to == -1) {

					client.sendToServer(phMsg);

					return;

				}

				client.sendToPlayer(phMsg, spiMsg.to);

				return;

			}

		}
		else if(message instanceof CrashMessage) {

			CrashMessage crashMessage = (CrashMessage)message;

			// A crash report counts only with online collisions on and only when this player is
			// the receiver.
			if(game == null || !GameOptions.getInstance().isOnlineCollision() || crashMessage.collisionPartnerReceiver != player.getId()) return;

			game.resumeHelicopter();

			return;

		}
		else if(message instanceof SendYourInformationMessage) {

			SendYourInformationMessage syiMessage = (SendYourInformationMessage)message;

			short toWhom = syiMessage.to;

			// A host answers with its own player record to the asking id.
			if(server != null) {

				server.sendToPlayer(player.toPlayerMessage(game.getStatusText()), toWhom);

				return;

			}

			// Target -1 is the host, reached through the server connection.
			if(toWhom == -1) {

				client.sendToServer(player.toPlayerMessage(game.getStatusText()));

				return;

			}

			client.sendToPlayer(player.toPlayerMessage(game.getStatusText()), toWhom);

			return;

		}
		else if(message instanceof WindMessage) {

			WindMessage windMessage = (WindMessage)message;

			// A dedicated server has no wind of its own; it relays the message to all players.
			if(game == null) {

				if(server != null) server.sendToAll(windMessage);

				return;

			}

			// The received values set the local wind model and the airport brightness.
			Jitter.getInstance().configure(windMessage.continuousVelocity, windMessage.continuousDirection,
										   windMessage.turbulentVelocityAmplitude, windMessage.timeConstantAmplitude,
										   windMessage.timeConstantAngular, true);

			game.getAirport().setBrightness(windMessage.lightness);

			return;

		}
		else if(message instanceof YourIpMessage) {

			YourIpMessage yourIpMessage = (YourIpMessage)message;

			// Port -999 from connected marks this client as relayed only; the port is then set to
			// 0 before dispatch.
			if(yourIpMessage.port == -999) {

				relayedOnly = true;

				yourIpMessage.port = 0;

			}

			dispatcher.dispatch(message);

			return;

		}
		else if(message instanceof SceneDescriptionMessage) {

			// A client hands the scene to the dispatcher; a dedicated server adopts it and sends
			// it on to every pilot.
			if(client != null) dispatcher.dispatch(message);

			if(server != null && game == null) {

				if(sceneDescription == null) sceneDescription = new SceneDescriptor();

				sceneDescription.fromMessage((SceneDescriptionMessage)message);

				sendSceneDescription();

				return;

			}

		}
		else if(message instanceof ChatMessage) {

			// Chat also counts as a sign of life; text from players not yet in the pilots map is
			// not shown.
			updateLastSeen(((ChatMessage)message).playerID);

			ChatMessage chatMessage = (ChatMessage)message;

			if(chatWindow != null) {

				short playerID = chatMessage.playerID;

				if(pilots.containsKey(playerID)) {

					PilotEntry pilot = (PilotEntry)pilots.get(playerID);

					addChatMessage(pilot.info.getPlayerName(), chatMessage.text, false);

				}

			}

			return;

		}
		else if(message instanceof HelloMessage) {

			// Received when the host rejected the password.
			closeSession("MP17");

			return;

		}
		else if(message instanceof DisconnectMessage) {

			DisconnectMessage disconnectMessage = (DisconnectMessage)message;

			// A disconnect aimed at this player closes the session; for anyone else the dispatcher
			// removes that pilot.
			if(disconnectMessage.whoToDisconnect == player.getId()) {

				closeSession("MP18");

				return;

			}

			dispatcher.dispatch(new DisconnectEvent(disconnectMessage.whoToDisconnect, false, false));

		}

	}

	//--------------------------------------------------------------------

	public boolean isServerRunning() {

		if(server == null) return false;

		return server.isAlive();

	}

	//--------------------------------------------------------------------

	public void messageFailed(Message message) {

		if(closing) return;

		// Only the registration message matters; its failure ends the wait loop in joinGame.
		if(message instanceof LocalRegistrationMessage) registrationFailed = true;

	}

	//--------------------------------------------------------------------

	public void messageCertified(Message message) {

		// A certified still-alive message proves the player it names is reachable.
		if(message instanceof StillAliveMessage) {

			StillAliveMessage msg = (StillAliveMessage)message;

			updateLastSeen(msg.whoShouldBeAlive);

		}

	}

	//--------------------------------------------------------------------

	public void messageSent(Message message) {}

	//--------------------------------------------------------------------

	public void handleYourIp(YourIpMessage yourIpMessage) {

		if(closing) return;

		// Stores the address the host observed and tells every player about it.
		if(client != null) {

			player.setIpName(yourIpMessage.ipName);

			client.broadcast(player.toPlayerMessage(game.getStatusText()));

		}

	}

	//--------------------------------------------------------------------

	public void disconnected(JGNConnection connection) {

		// Host connections use id -1, so a negative id means the link to the host was lost and the
		// session closes; losing the own connection also closes it.
		if(closing) return;

		if(connection != null) {

			short id = connection.getPlayerId();

			if(id != player.getId()) {

				if(id < 0) {

					closeSession("MP19");

					return;

				}

				dispatcher.dispatch(new DisconnectEvent(id, false, false));

			}
			else closeSession("MP20");

		}

	}

	//--------------------------------------------------------------------

	public synchronized void updateSessionList(String action) {

		// a closing session is only taken off the list: an update still under way must not list it again
		if(server == null || (closing && action != "delete")) return;

		// The list URL can be overridden through the heliX.sessionListUrl property.
		String urlAddress = "";
		URL url;
		InputStream in = null;

		// A delete request sends only the announced address.
		if(action == "delete") {

			urlAddress = System.getProperty("heliX.sessionListUrl", "http://flightsim.example/sessions/sessions.php");

			urlAddress += "?command=delete&ip=" + player.getAddress().getHostAddress();

		}
		else {

			urlAddress = System.getProperty("heliX.sessionListUrl", "http://flightsim.example/sessions/sessions.php");

			urlAddress += "?command=update&ip=" + player.getAddress().getHostAddress();

			if(mode == ConnectionMode.TCP_CLIENT_SERVER ||
			   mode == ConnectionMode.TCP_UDP_CLIENT_SERVER ||
			   mode == ConnectionMode.TCP_UDP_PEER_TO_PEER)
			{

				// The port announced is the reliable one in TCP modes and the fast one in UDP-only
				// mode.
				urlAddress += "&port=" + ((InetSocketAddress)server.getReliableServer().getSocketAddress()).getPort();

			}
			else urlAddress += "&port=" + ((InetSocketAddress)server.getFastServer().getSocketAddress()).getPort();

			urlAddress += "&airport=" + FileNames.encode(sceneDescription.getEnvironment().toString());

			urlAddress += "&name=" + FileNames.encode(sessionName);

			// A playing host counts itself; a dedicated server counts only the pilots.
			if(game != null) urlAddress += "&players=" + (pilots.size() + 1);
			else urlAddress += "&players=" + pilots.size();

			urlAddress += "&mode=" + ModeCodes.format(mode);

			// Only whether a password exists is published, as "1" or empty.
			urlAddress += "&password=" + (password.length() > 0 ? "1" : "");

			urlAddress += buildPilotsParameter();

			(new SessionUpdater(sessionName, logWriter, pilots, sceneDescription)).run();

		}

		// Opening the stream issues the request; the answer is discarded and any error ignored.
		try {

			url = new URL(urlAddress);
			in = url.openStream();
			in.close();

		}
		catch(Exception e) {}

	}

	//--------------------------------------------------------------------

	public void broadcastStatus(RemoteStatus status) {

		// Serializes the status once and sends the same bytes to every pilot's address and port;
		// the datagram socket is only opened in peer-to-peer mode.
		if(closing) return;

		status.playerID = player.getId();

		ByteArrayOutputStream bOutputStream = new ByteArrayOutputStream();

		try {

			ObjectOutputStream oOutputStream = new ObjectOutputStream(bOutputStream);

			oOutputStream.writeObject(status);

			byte[] data = bOutputStream.toByteArray();

			Iterator entries = pilots.entrySet().iterator();

			while(entries.hasNext()) {

				PilotEntry entry = (PilotEntry)((Map.Entry)entries.next()).getValue();
				PlayerInfo info = entry.info;

				DatagramPacket packet = new DatagramPacket(data, data.length, info.getAddress(), info.getPort());

				datagramSocket.send(packet);

			}

		}
		catch(Exception e) {

			e.printStackTrace();

		}

	}

	//--------------------------------------------------------------------

	public void broadcastRemoteStatus(RemoteStatusMessage21 status) {

		if(closing) return;

		// Every status is stamped with this player's id before sending.
		status.playerID = player.getId();

		try {

			if(client != null) client.broadcast(status);
			else if(server != null) server.sendToAll(status);

			sendFailures = 0;

		}
		catch(Exception e) {

			e.printStackTrace();

			sendFailures++;

			// The counter wraps, e.g. after 100 failures in a row it reads 0 again.
			if(sendFailures >= 100) sendFailures = 0;

		}

	}

	//--------------------------------------------------------------------

	public void clearPlayerDescription() {

		/*
		 * Resets the helicopter name of the current player and sends
		 * this information to all players in the current game.
		 */

		if(player != null) {

			// Players are only told when a helicopter name was set before.
			if(player.getHelicopterName() != null) {

				player.setHelicopterName(null);

				if(client != null) client.broadcast(player.toPlayerMessage(game.getStatusText()));
				else if(server != null) server.sendToAll(player.toPlayerMessage(game.getStatusText()));

			}

			// refresh the HUD
			refreshHud();

		}

	}

	//--------------------------------------------------------------------

	public void updatePlayerDescription() {

		/*
		 * Stores the description of the helicopter that the player
		 * controls in 'player' and sends it to all players in the
		 * current game.
		 */

		if(player != null) {

			// Needs a render loop; with no helicopter selected the current record is still sent
			// unchanged.
			Helicopter selectedHeli = game.getSelectedHelicopter();

			if(selectedHeli != null) {

				player.setHelicopterName(selectedHeli.getInfo().getName());

				HelicopterModel heliModel = null;

				HelicopterInfo heliInfo = selectedHeli.getInfo();

				if(heliInfo instanceof HelicopterModel) heliModel = (HelicopterModel)heliInfo;

				if(heliModel != null) player.setSkinName(heliModel.getSkinName());

			}

			if(client != null) client.broadcast(player.toPlayerMessage(game.getStatusText()));
			else if(server != null) server.sendToAll(player.toPlayerMessage(game.getStatusText()));

			// refresh the HUD
			refreshHud();

		}

	}

	//--------------------------------------------------------------------

	public void requestPlayerInfo() {

		// The dispatcher is reset before fresh descriptions arrive.
		dispatcher.dispatch(new ResetEvent());

		if(client != null) {

			// A client asks the host with -2 for every description; a host asks all players to
			// send their own.
			SendPlayerInformationMessage message = new SendPlayerInformationMessage();

			message.fromWhichPlayer = -2;
			message.to = player.getId();

			client.sendToServer(message);

		}
		else if(server != null) {

			SendYourInformationMessage message = new SendYourInformationMessage();

			message.to = player.getId();

			server.sendToAll(message);

		}

	}

	//--------------------------------------------------------------------

	public HashMap getPilots() { return pilots; }

	//--------------------------------------------------------------------

	public void showHud() {

		if(server != null || client != null) {

			// Created once per session and reused; closeSession disposes it and saves its bounds.
			if(hudWindow == null)
				hudWindow = new HudWindow(frame,
										  server != null,
					  					  game.getMainFrame().getSettings().getHudX(),
					  					  game.getMainFrame().getSettings().getHudY(),
					  					  game.getMainFrame().getSettings().getHudWidth(),
					  					  game.getMainFrame().getSettings().getHudHeight(),
					  					  game);

			hudWindow.setVisible(true);

		}

	}

	//--------------------------------------------------------------------

	public void showChat() {

		if(server != null || client != null) {

			// Needs a render loop, since the window bounds come from the main frame settings.
			if(chatWindow == null)
				chatWindow = new ChatWindow(frame,
											player.getPlayerName(),
					  						game.getMainFrame().getSettings().getChatX(),
					  						game.getMainFrame().getSettings().getChatY(),
					  						game.getMainFrame().getSettings().getChatWidth(),
					  						game.getMainFrame().getSettings().getChatHeight());

			chatWindow.setVisible(true);

		}

	}

	//--------------------------------------------------------------------

	public void addChatMessage(String sender, String text, boolean own) {

		if(chatWindow != null) {

			if(own) chatWindow.appendOwnMessage(sender, text);
			else chatWindow.appendMessage(sender, text);

			// An unread message brings the chat window forward.
			if(chatWindow.hasUnread()) {

				chatWindow.setVisible(true);

				chatWindow.toFront();

			}

		}

	}

	//--------------------------------------------------------------------

	public void refreshHud() {

		if(closing) return;

		if(hudWindow != null) {

			hudWindow.refresh();

			// Raising the HUD takes focus, so focus is handed back to the main frame or chat
			// window that had it.
			if(hudWindow.isAutoRaise()) {

				Component focusedWindow = null;

				if(frame.hasFocus()) focusedWindow = frame;
				else if(chatWindow != null && chatWindow.hasFocus()) focusedWindow = chatWindow;

				hudWindow.setVisible(true);
				hudWindow.toFront();

				if(focusedWindow != null) focusedWindow.requestFocus();

			}

		}

	}

	//--------------------------------------------------------------------

	public PlayerInfo getPlayer() { return player; }

	//--------------------------------------------------------------------

	public void sendChat(String text) {

		if(closing) return;

		// The message carries the sender id, which receivers use to find the sender's name.
		ChatMessage chatMessage = new ChatMessage();
		chatMessage.text = text;
		chatMessage.setTimeout(10);
		chatMessage.playerID = player.getId();

		if(client != null) client.broadcast(chatMessage);
		else if(server != null) server.sendToAll(chatMessage);

		// increase the number of sent chat messages
		FlightStatistics.getInstance().incrementChatNumber();

	}

	//--------------------------------------------------------------------

	public void stopWithConfirmation(String closeReason) {

		// confirmation on leaving multiplayer session
		if(game.getMainFrame().isAskDisconnectConfirmation()) {

			ConfirmDialog stopDialog = new ConfirmDialog(frame, "sureForStoppingMultiplayerTitle", "sureForStoppingMultiplayer", "dontShowAgain");

			stopDialog.setVisible(true);

			game.getMainFrame().setAskDisconnectConfirmation(!stopDialog.isDontShowAgain());

			if(!stopDialog.isConfirmed()) return;

		}

		closeSession(closeReason);

	}

	//--------------------------------------------------------------------

	public void closeSession(String closeReason) {

		// Set before anything else, so callbacks fired by the closing sockets are ignored.
		closing = true;

		if(game != null) EventManager.getInstance().leaveState(ConnectionState.ONLINE_SERVER,
															 	ConnectionState.ONLINE_CLIENT);

		// Only a listed session is deleted from the list; updateSessionList still runs for delete
		// while closing.
		if(started) updateSessionList("delete");

		// Threads stop before sockets close, so none of them keeps sending on a closed socket.
		if(dispatcher != null) dispatcher.shutdown();

		if(keepAlive != null) keepAlive.shutdown();

		if(serverPinger != null) {

			serverPinger.stopped = true;

			serverPinger = null;

		}

		if(peerSocket != null) {

			if(peerSocket.socket != null) {

				peerSocket.socket.close();

				peerSocket.socket = null;

			}

			peerSocket.stopped = true;

			peerSocket = null;

		}

		// Nulled in any case, so broadcastStatus sees no socket after a close.
		if(datagramSocket != null) datagramSocket.close();
		datagramSocket = null;

		if(client != null) {

			try {

				// Errors while closing are ignored so the rest of the teardown still runs.
				client.close();

			}
			catch(Exception e) {}

			client = null;

		}

		if(server != null) {

			try {

				server.close();

			}
			catch(Exception e) {}

			server = null;

		}

		// Window bounds go back to the settings so the next session opens them in the same place.
		if(hudWindow != null) {

			Point location = hudWindow.getLocation();
			Dimension size = hudWindow.getSize();

			game.getMainFrame().getSettings().setHudBounds(location.x, location.y, size.width, size.height);

			hudWindow.dispose();
			hudWindow = null;

		}

		if(chatWindow != null) {

			Point location = chatWindow.getLocation();
			Dimension size = chatWindow.getSize();

			game.getMainFrame().getSettings().setChatBounds(location.x, location.y, size.width, size.height);

			chatWindow.dispose();
			chatWindow = null;

		}

		// A null reason closes without showing a dialog.
		if(closeReason != null) new MessageDialog(frame, bundle.getString(closeReason), false);

		// the pilots list stays until the next session makes its own: the render loop may have seen this session a moment ago

		started = false;
		// The next session recreates the dispatcher and the scene.
		dispatcher = null;
		sceneDescription = null;

	}

	//--------------------------------------------------------------------

	private static String fetchPublicIp() {

		// Returns the first line of the lookup response, "" on any error, or null for an empty
		// response; callers check both.
		String ip = "";

		try {

			URL url = new URL(System.getProperty("heliX.publicIpUrl", "http://version.flightsim.example/myip.php"));
			URLConnection urlConnection = url.openConnection();

			BufferedReader bfReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

			ip = bfReader.readLine();

			bfReader.close();

		}
		catch(Exception e) {}

		return ip;

	}

	//--------------------------------------------------------------------

	public long getPollInterval() { return pollInterval; }

	//--------------------------------------------------------------------

	private InetAddress findLocalAddress(String lastIp) throws UnknownHostException {

		// Lists every address of the local host name.
		InetAddress[] addresses = InetAddress.getAllByName(InetAddress.getLocalHost().getHostName());

		for(int i = 0; i < addresses.length; i++)
			System.out.println("Found " + addresses[i].getHostAddress());

		if(addresses.length == 0) return null;

		int index = 0;

		// With one address it is used directly; with several, a match for lastIp (longer than
		// three characters) wins.
		if(addresses.length > 1) {

			index = -1;

			if(lastIp.length() > 3) {

				for(int i = 0; i < addresses.length; i++) {

					if(addresses[i].getHostAddress().equals(lastIp)) {

						index = i;

						break;

					}

				}

			}

			if(index < 0) {

				index = 0;

				// Without a frame or render loop the choice is read from the console until a valid
				// index is typed; e.g. with 3 addresses only 0, 1 or 2 ends the loop.
				if(frame == null || game == null) {

					// if no frame is available (for dedicated server)

					for(int i = 0; i < addresses.length; i++) System.out.println("Index: " + i + " Address: " + addresses[i].getHostAddress());

					boolean run = true;

					BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

					while(run) {

						System.out.print("Choose index >> ");

						try {

							index = Integer.parseInt(in.readLine());

						}
						catch(Exception e) {}

						if(index >= 0 && index < addresses.length) run = false;

					}

				}
				else {

					// show GUI

					index = -1;

					for(int i = 0; i < addresses.length; i++) {

						// With a GUI the saved default address is used if present; otherwise a
						// dialog asks, and a cancel returns null.
						if(addresses[i].getHostAddress().equalsIgnoreCase(game.getMainFrame().getDefaultIPName())) {

							index = i;

							break;

						}

					}

					if(index == -1) {

						IpSelectionDialog dialog = new IpSelectionDialog(frame, addresses);

						if(!dialog.isConfirmed()) return null;

						index = dialog.getSelectedIndex();

						// The choice is remembered as the new default, or the default is cleared.
						if(dialog.isRemember()) game.getMainFrame().setDefaultIPName(addresses[index].getHostAddress());
						else game.getMainFrame().setDefaultIPName("");

					}

				}

			}

		}

		System.out.println("Using " + addresses[index].getHostAddress());

		return addresses[index];

	}

	//--------------------------------------------------------------------

	public void addListener(HeliViewMenu listener) {

		// Adding the same menu twice has no effect.
		if(!listeners.contains(listener)) listeners.add(listener);

	}

	//--------------------------------------------------------------------

	public void notifyListeners() {

		Iterator iter = listeners.iterator();

		while(iter.hasNext()) ((HeliViewMenu)iter.next()).onServersChanged();

	}

	//--------------------------------------------------------------------

	public String getPassword() { return password; }

	//--------------------------------------------------------------------

	public void disconnectPlayer(short playerID) {

		// Only a live server tells everyone; the pilot is removed locally in any case through the
		// dispatcher.
		if(server != null && server.isAlive()) {

			DisconnectMessage message = new DisconnectMessage();

			message.whoToDisconnect = playerID;

			server.sendToAll(message);

		}

		dispatcher.dispatch(new DisconnectEvent(playerID, false, true));

	}

	//--------------------------------------------------------------------

	public boolean isStarted() { return started; }

	//--------------------------------------------------------------------

	public void signalJoined(boolean success) {

		// Sets one of the two flags polled by the wait loop in joinGame.
		if(success) joined = true;
		else joinFailed = true;

	}

	//--------------------------------------------------------------------

	public void refresh() { bundle = AppContext.getInstance().getBundle(); }

	//--------------------------------------------------------------------

	public boolean checkCollision(Vector3f position, float radius) {

		// No collision is checked without a session, a selected helicopter, or while landed.
		if(!hasSession()) return false;

		if(game.getSelectedHelicopter() == null) return false;

		if(((HeliState)game.getSelectedHelicopter().getCollider()).isLanded()) return false;

		float minDistance = (float)1e6;

		SimObject closestSimObject = null;

		float distance;

		if(pilots != null) {

			SimObject simObject;

			try {

				Iterator i = pilots.values().iterator();

				while(i.hasNext()) {

					PilotEntry pilot = (PilotEntry)i.next();

					simObject = pilot.simObject;

					// Finds the nearest pilot whose helicopter is not crashed; an error while
					// walking the map leaves the nearest found so far.
					if(simObject != null && !simObject.getCollider().isCrashed()) {

						distance = ParticleMotion.distance(position, simObject.getCollider().getPosition());

						if(distance < minDistance) {

							minDistance = distance;
							closestSimObject = simObject;

						}

					}

				}

			}
			catch(Exception e) {}

			// The nearest distance is compared with 1.5 times radius squared; e.g. radius 2 gives
			// a limit of 6.
			if(minDistance < 1.5 * radius * radius) {

				Set playerIDs = pilots.keySet();

				Iterator iter = playerIDs.iterator();

				while(iter.hasNext()) {

					short playerID = ((Short)iter.next()).shortValue();

					PilotEntry pilot = (PilotEntry)pilots.get(playerID);

					if(pilot.simObject != closestSimObject) continue;

					CrashMessage crashMessage = new CrashMessage();

					crashMessage.collisionPartnerSender = player.getId();
					crashMessage.collisionPartnerReceiver = playerID;

					// A client reaches the host (id -1) through the server connection and any
					// other pilot directly.
					if(client != null) {

						if(playerID == -1) client.sendToServer(crashMessage);
						else client.sendToPlayer(crashMessage, playerID);

					}

					if(server != null) server.sendToPlayer(crashMessage, playerID);

					break;

				}

				// The own helicopter is reset as well, and true reports the hit.
				game.resumeHelicopter();

				return true;

			}

		}

		return false;

	}

	//--------------------------------------------------------------------

	public void sendWind(short playerID) {

		WindMessage windMessage = new WindMessage();

		// With a render loop the wind model and airport brightness are sent; otherwise only the
		// default brightness 90 is set.
		if(game != null) {

			windMessage.continuousVelocity = Jitter.getInstance().getRadius();
			windMessage.continuousDirection = Jitter.getInstance().getAngle();
			windMessage.turbulentVelocityAmplitude = Jitter.getInstance().getMaxSpeed();
			windMessage.timeConstantAmplitude = Jitter.getInstance().getPeriod();
			windMessage.timeConstantAngular = Jitter.getInstance().getAngularPeriod();

			windMessage.lightness = 90;

			if(game.getAirport() != null) windMessage.lightness = game.getAirport().getBrightness();

		}
		else windMessage.lightness = 90;

		if(server != null) {

			// A negative id means every player; a client always sends to the server.
			if(playerID < 0) server.sendToAll(windMessage);
			else server.sendToPlayer(windMessage, playerID);

		}
		else if(client != null) client.sendToServer(windMessage);

	}

	//--------------------------------------------------------------------

	public void requestInfoFrom(short playerID) {

		// Only players unknown or not yet ready are asked; e.g. after a request at time t the next
		// one for that id goes out only after t + 10000 ms.
		if(!pilots.containsKey(playerID) || !((PilotEntry)pilots.get(playerID)).ready) {

			long time = System.currentTimeMillis();

			if(!messageTimes.containsKey(playerID)) messageTimes.put(playerID, (long)-1);

			long lastTime = ((Long)messageTimes.get(playerID)).longValue();

			if(time > lastTime + 10000) {

				messageTimes.put(playerID, time);

				// A client asks the host to forward the request; a host asks the player directly.
				if(client != null) {

					SendPlayerInformationMessage message = new SendPlayerInformationMessage();

					message.to = player.getId();
					message.fromWhichPlayer = playerID;

					client.sendToServer(message);

				}
				else if(server != null) {

					SendYourInformationMessage message = new SendYourInformationMessage();

					message.to = player.getId();

					server.sendToPlayer(message, playerID);

				}

			}

		}

	}

	//--------------------------------------------------------------------

	private String buildPilotsParameter() {

		String urlAddress = "";

		// Builds "&pilots=" followed by name(address) pairs joined by ":", the own player first,
		// e.g. A(a):B(b).
		urlAddress += "&pilots=" + FileNames.encode(player.getPlayerName());
		urlAddress += "(" + FileNames.encode(player.getAddress().toString()) + ")";

		if(pilots != null) {

			Iterator entries = pilots.entrySet().iterator();

			while(entries.hasNext()) {

				Map.Entry entry = (Map.Entry)entries.next();

				PilotEntry pilot = (PilotEntry)entry.getValue();

				urlAddress += ":" + FileNames.encode(pilot.info.getPlayerName());
				urlAddress += "(" + FileNames.encode(pilot.info.getAddress().toString()) + ")";

			}

		}

		return urlAddress;

	}

	//--------------------------------------------------------------------

	public boolean isClosing() { return closing; }

	//--------------------------------------------------------------------

	public void dropPlayer(short playerID) {

		if(server != null) {

			try {

				// Failures to drop the connection are ignored.
				server.disconnect(playerID);

			}
			catch(IOException e) {}

		}

	}

	//--------------------------------------------------------------------

	public void sendStillAlive(short whoShouldBeAlive) {

		StillAliveMessage message = new StillAliveMessage();

		message.whoShouldBeAlive = whoShouldBeAlive;

		// A host can reach any player; a client sends only to other clients, never to the host id
		// -1.
		if(server != null) server.sendToPlayer(message, whoShouldBeAlive);
		else if(client != null && whoShouldBeAlive != -1) client.sendToPlayer(message, whoShouldBeAlive);

	}

	//--------------------------------------------------------------------

	public void sendSceneDescription() {

		// With a render loop the scene is rebuilt from the current airport and pending utilities
		// first.
		if(game != null)
			initScene(new Environment(game.getAirport().getType(),
									  game.getAirport().getSubtype()),
					  game.getPendingUtilities());

		if(server != null) {

			if(pilots != null) {

				Set playerIDs = pilots.keySet();

				Iterator iter = playerIDs.iterator();

				while(iter.hasNext()) {

					short playerID = ((Short)iter.next()).shortValue();

					// Each pilot gets a message built for its own id; afterwards the listing is
					// updated.
					SceneDescriptionMessage sceneDescriptionMessage = sceneDescription.toMessage(playerID, game);

					server.sendToPlayer(sceneDescriptionMessage, playerID);

				}

			}

			updateSessionList("update");

		}
		else if(client != null) {

			// A client sends its scene to the server with id 0; a dedicated server then takes it
			// over and sends it on.
			SceneDescriptionMessage sceneDescriptionMessage = sceneDescription.toMessage((short) 0, game);

			client.sendToServer(sceneDescriptionMessage);

		}

	}

	//--------------------------------------------------------------------

	private void initScene(Environment environment, Vector utilities) {

		// Utilities are replaced, not merged: the list is cleared before the new ones are added.
		if(sceneDescription == null) sceneDescription = new SceneDescriptor();

		sceneDescription.setEnvironment(environment);

		sceneDescription.clearUtilities();

		if(utilities != null)
			for(int i = 0; i < utilities.size(); i++)
				sceneDescription.addUtility((UtilityItem)utilities.elementAt(i));

		// The render loop moves to the new environment's position.
		if(game != null) game.setEnvironmentPosition(environment.getFile(), environment.getType());

	}

	//--------------------------------------------------------------------

	public String getServerAddressText() {

		// Empty when no session has set an address.
		if(serverAddress != null) return serverAddress.getHostAddress();

		return "";

	}

	//--------------------------------------------------------------------

	public void printStatus() {

		// Console listing of the pilots, one line per pilot as id : name : port : address.
		if(server != null && hasSession()) {

			System.out.println("Status: online");

			int size = pilots.size();

			System.out.println("Number of Pilots: " + size);

			PilotEntry pilot;

			Iterator iter = pilots.values().iterator();

			while(iter.hasNext()) {

				pilot = (PilotEntry)iter.next();

				System.out.println(pilot.info.getId() + " : " + pilot.info.getPlayerName() + " : " +
								   pilot.info.getPort() + " : " + pilot.info.getAddress());

			}

		}

	}

	//--------------------------------------------------------------------

	public void setSkinName(String skinName) {

		if(player != null) {

			player.setSkinName(skinName);

			// Players get the new skin at once, broadcast by a client or sent to all by a host.
			if(client != null) client.broadcast(player.toPlayerMessage(game.getStatusText()));
			else if(server != null) server.sendToAll(player.toPlayerMessage(game.getStatusText()));

		}

	}

	//--------------------------------------------------------------------

	private void ensureChatWindow() {

		// Same window as showChat, created without showing it; needs a render loop for the bounds.
		if(chatWindow == null)
			chatWindow = new ChatWindow(frame,
					  					player.getPlayerName(),
					  					game.getMainFrame().getSettings().getChatX(),
					  					game.getMainFrame().getSettings().getChatY(),
					  					game.getMainFrame().getSettings().getChatWidth(),
					  					game.getMainFrame().getSettings().getChatHeight());

	}

	//--------------------------------------------------------------------

}
