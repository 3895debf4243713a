package app.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import Messages.SceneDescriptionMessage;

import app.core.AppContext;
import app.model.SceneDescriptor;
import app.plasma.world.FlightRecorder;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.Playback;
import server.PublicAddressServer;
import server.SessionListServer;

/**
 * A session between this program instance (the host) and a second one in its own process
 * (the client), through the program's own classes; the steps build on each other.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MultiplayerSessionTest {

	/**
	 * The mode of the first session and of every join in steps a to h; step a checks that the list
	 * shows the code of ConnectionMode.TCP_UDP_CLIENT_SERVER, so the two must name the same mode.
	 */
	private static final String MODE = "TCP_UDP_CLIENT_SERVER";

	private static File userDir;

	private static SessionListServer sessionList;

	private static HeliRenderLoop engine;

	private static Peer client;

	private static String hostAddress;

	private static int hostPort;

	/** What the last comparison saw, for the failure message. */
	private static String lastSeen = "";

	/** A program instance in its own process, driven by MultiplayerPeer's commands. */
	private static final class Peer {

		private final Process process;

		private final PrintWriter commands;

		private final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();

		/**
		 * Starts a second JVM on the same class path, with its own user dir under userDir and this
		 * run's session list URL, and blocks until it answers "ready" (up to 180 s).
		 */
		Peer(final String name) throws Exception {
			final File dir = new File(userDir, name);
			final ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), "-Dprogram.userdir=" + dir.getPath(),
					"-DheliX.sessionListUrl=" + System.getProperty("heliX.sessionListUrl"), MultiplayerPeer.class.getName());
			// Merges the peer's error output into the one stream the reader drains, so a full
			// error pipe cannot stall the peer.
			builder.redirectErrorStream(true);
			this.process = builder.start();
			this.commands = new PrintWriter(this.process.getOutputStream(), true);

			final BufferedReader output = new BufferedReader(new InputStreamReader(this.process.getInputStream()));
			final Thread reader = new Thread(new Runnable() {
				public void run() {
					try {
						String line;
						while ((line = output.readLine()) != null) {
							// Only lines starting "@@ " count as answers, taken in arrival order;
							// every other line is echoed with the peer's name.
							if (line.startsWith("@@ ")) {
								Peer.this.answers.add(line.substring(3));
							}
							else {
								System.out.println(name + "> " + line);
							}
						}
					}
					catch (Exception e) {
						// A broken stream still yields an answer, so the waiting command fails
						// with this text rather than waiting out its timeout.
						Peer.this.answers.add("lost " + e);
					}
				}
			});
			// A daemon, so a reader still blocked on a peer that never exits cannot keep the test
			// JVM alive.
			reader.setDaemon(true);
			reader.start();

			assertEquals("ready", this.answers.poll(180, TimeUnit.SECONDS));
		}

		/**
		 * Each command must bring exactly one "@@ " line; answers are matched to commands by order
		 * alone.
		 */
		String ask(final String command) throws Exception {
			this.commands.println(command);
			final String answer = this.answers.poll(60, TimeUnit.SECONDS);
			assertNotNull("no answer to " + command, answer);
			return answer;
		}

		/**
		 * Gives the peer 20 s to leave on its own; the result of waitFor is ignored and the
		 * process is destroyed either way.
		 */
		void exit() throws Exception {
			this.commands.println("exit");
			this.process.waitFor(20, TimeUnit.SECONDS);
			this.process.destroy();
		}
	}

	private interface Condition {
		boolean holds() throws Exception;
	}

	/**
	 * Polls every 100 ms for up to 30 s; the failure message carries lastSeen, which only near()
	 * and the mode loop set.
	 */
	private static void await(final String what, final Condition condition) throws Exception {
		final long end = System.currentTimeMillis() + 30000;
		while (!condition.holds()) {
			assertTrue(what + " (last seen: " + lastSeen + ")", System.currentTimeMillis() < end);
			Thread.sleep(100);
		}
	}

	private static String host(final String command) throws Exception {
		return MultiplayerPeer.execute(engine, command);
	}

	/**
	 * Splits on single spaces; a double space or empty text gives an empty word, and parseFloat
	 * throws on it.
	 */
	private static float[] floats(final String text) {
		final String[] words = text.split(" ");
		final float[] values = new float[words.length];
		for (int i = 0; i < words.length; i++) {
			values[i] = Float.parseFloat(words[i]);
		}
		return values;
	}

	/**
	 * "none" means the helicopter is not there yet. Each value may differ by 0.05; only as many
	 * values as expected holds are compared.
	 */
	private static boolean near(final String expected, final String actual) {
		lastSeen = actual + ", expected " + expected;
		if (actual.equals("none")) {
			return false;
		}
		final float[] a = floats(expected);
		final float[] b = floats(actual);
		for (int i = 0; i < a.length; i++) {
			if (Math.abs(a[i] - b[i]) > 0.05f) {
				return false;
			}
		}
		return true;
	}

	/** The sessions the session list shows, each as its parameters. */
	private static Map<String, String>[] listed() throws Exception {
		final URL url = new URL(System.getProperty("heliX.sessionListUrl") + "?command=list");
		final BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), "UTF-8"));
		final java.util.List<Map<String, String>> sessions = new java.util.ArrayList<Map<String, String>>();
		String line;
		while ((line = in.readLine()) != null) {
			final Map<String, String> session = new HashMap<String, String>();
			final String[] pairs = line.split("&");
			for (int i = 0; i < pairs.length; i++) {
				final int equals = pairs[i].indexOf('=');
				session.put(pairs[i].substring(0, equals), pairs[i].substring(equals + 1));
			}
			sessions.add(session);
		}
		in.close();
		return sessions.toArray(new Map[0]);
	}

	@BeforeClass
	public static void start() throws Exception {
		// A fresh directory per run, so runs never share the user settings of host or peers.
		userDir = new File(System.getProperty("java.io.tmpdir"), "multiplayer-" + System.nanoTime());
		// Set before the engine starts, so the host's files go under "host".
		System.setProperty("program.userdir", new File(userDir, "host").getPath());

		// Port 0 takes a free port; the URL property must be set before hosting and before the
		// peer is built, since its command line copies it.
		sessionList = SessionListServer.start(0);
		System.setProperty("heliX.sessionListUrl", "http://127.0.0.1:" + sessionList.getPort() + "/sessions/sessions.php");

		engine = MultiplayerPeer.startEngine();
		// Placed before hosting, so step d can compare the scene and wind the client received with
		// the host's.
		host("place Box 3.0 0.0 -3.0");
		host("setwind 2.5 45.0 0.5 3.0 4.0 70");

		// The answer is "true" followed by the port the session listens on.
		final String[] hosted = host("host secret " + MODE).split(" ");
		assertEquals("true", hosted[0]);
		hostPort = Integer.parseInt(hosted[1]);

		client = new Peer("client");
	}

	@AfterClass
	public static void stop() throws Exception {
		if (client != null) {
			client.exit();
		}
		MultiplayerSession.getInstance().closeSession(null);
		sessionList.stop();
	}

	@Test
	public void a_hostedSessionIsListed() throws Exception {
		final Map<String, String>[] sessions = listed();
		// Exactly one entry, because this run's list server is new.
		assertEquals(1, sessions.length);
		assertEquals("TestSession", URLDecoder.decode(sessions[0].get("name"), "UTF-8"));
		assertEquals(String.valueOf(hostPort), sessions[0].get("port"));
		// "1" because the session was hosted with a password.
		assertEquals("1", sessions[0].get("locked"));
		// the list learns that the session asks for a password, not the password
		final Field held = SessionListServer.class.getDeclaredField("sessions");
		held.setAccessible(true);
		assertFalse(held.get(sessionList).toString().contains("secret"));
		assertEquals(ModeCodes.format(ConnectionMode.TCP_UDP_CLIENT_SERVER), sessions[0].get("mode"));
		assertTrue(URLDecoder.decode(sessions[0].get("airport"), "UTF-8").startsWith(MultiplayerPeer.AIRPORT));
		hostAddress = sessions[0].get("ip");
	}

	@Test
	public void b_joinPickedSessionAndSeeEachOther() throws Exception {
		// the port both dialogs show with default settings
		assertEquals("true", client.ask("join Client " + hostAddress + " - secret " + MODE));
		await("the host does not see the client", new Condition() {
			public boolean holds() throws Exception {
				// Each pilot reads "id,name,flag;"; the host sees the client as 0, the client sees
				// the host as -1.
				return host("pilots").equals("0,Client,true;");
			}
		});
		await("the client does not see the host", new Condition() {
			public boolean holds() throws Exception {
				return client.ask("pilots").equals("-1,Host,true;");
			}
		});
		assertEquals("ONLINE_CLIENT true", client.ask("state"));
		assertEquals("ONLINE_SERVER true", host("state"));
		// The count includes the host.
		assertEquals("2", listed()[0].get("players"));
	}

	@Test
	public void c_wrongPasswordIsRefused() throws Exception {
		final Peer intruder = new Peer("intruder");
		try {
			// The join's answer is not checked; the refusal shows in the state and the dialog.
			intruder.ask("join Intruder " + hostAddress + " " + hostPort + " wrong " + MODE);
			await("the intruder stays in the session", new Condition() {
				public boolean holds() throws Exception {
					return intruder.ask("state").equals("DEFAULT false");
				}
			});
			await("the intruder is not told why", new Condition() {
				public boolean holds() throws Exception {
					return intruder.ask("dialogs").contains(AppContext.getInstance().getBundle().getString("MP17"));
				}
			});
			assertFalse(host("pilots").contains("Intruder"));
		}
		finally {
			intruder.exit();
		}
	}

	@Test
	public void d_sceneAndWindReachTheClient() throws Exception {
		assertEquals(host("airport"), client.ask("airport"));
		assertEquals(host("wind"), client.ask("wind"));
		// the client starts where the host's scene puts player 0
		final SceneDescriptor scene = new SceneDescriptor();
		scene.setEnvironment(engine.getAirport().createDescriptor());
		final SceneDescriptionMessage start = scene.toMessage((short) 0, engine);
		final float[] own = floats(client.ask("own"));
		assertEquals(start.startPositionX, own[0], 0.5f);
		assertEquals(start.startPositionZ, own[2], 0.5f);
		// The two x values must differ by more than 1 m, so the client did not spawn at the host's
		// position.
		assertTrue("the client starts on the host's spot", Math.abs(own[0] - floats(host("own"))[0]) > 1.0f);

		host("setwind 1.5 90.0 0.2 2.0 5.0 60");
		await("the new wind does not reach the client", new Condition() {
			public boolean holds() throws Exception {
				return client.ask("wind").equals(host("wind"));
			}
		});
	}

	@Test
	public void e_chatReachesTheOtherPilot() throws Exception {
		// The count before sending, so exactly one more line can be expected afterwards.
		final long sent = Long.parseLong(client.ask("chatcount"));
		client.ask("chat hello host");
		await("the chat line does not reach the host", new Condition() {
			public boolean holds() throws Exception {
				return host("chatlog").contains("Client: hello host");
			}
		});
		assertEquals(String.valueOf(sent + 1), client.ask("chatcount"));
		assertTrue(client.ask("chatlog").contains("Client: hello host"));
	}

	@Test
	public void f_statusMovesTheRemoteHelicopter() throws Exception {
		final float[] moved = floats(host("move 3.0 -4.0 90.0"));
		assertEquals(3.0f, moved[0], 0.01f);
		assertEquals(-4.0f, moved[2], 0.01f);
		await("the host's helicopter does not move on the client", new Condition() {
			public boolean holds() throws Exception {
				return near(host("own"), client.ask("remote -1"));
			}
		});
		// away from the pilot, whose rotor check would crash it
		client.ask("move -2.0 -8.0 30.0");
		await("the client's helicopter does not move on the host", new Condition() {
			public boolean holds() throws Exception {
				// Expected comes from the client's own state, actual from the host's copy.
				return near(client.ask("own"), host("remote 0"));
			}
		});
	}

	@Test
	public void g_crashIsAnnounced() throws Exception {
		assertEquals("false", client.ask("crashed"));
		// the host, in the air, checks for a collision at the client's helicopter
		host("lift 3.0");
		Thread.sleep(100);
		assertEquals("true", host("collide 0"));
		await("the client's helicopter does not crash", new Condition() {
			public boolean holds() throws Exception {
				return client.ask("crashed").equals("true");
			}
		});
	}

	@Test
	public void h_disconnectReturnsBothToTheDefaultMode() throws Exception {
		// the host removes the client
		MultiplayerSession.getInstance().disconnectPlayer((short) 0);
		await("the removed client stays in the session", new Condition() {
			public boolean holds() throws Exception {
				return client.ask("state").equals("DEFAULT false");
			}
		});
		// told by the server's message, or by the closed link when that is quicker
		await("the removed client is not told", new Condition() {
			public boolean holds() throws Exception {
				final String dialogs = client.ask("dialogs");
				return dialogs.contains(AppContext.getInstance().getBundle().getString("MP18"))
						|| dialogs.contains(AppContext.getInstance().getBundle().getString("MP20"));
			}
		});
		await("the host keeps the removed client", new Condition() {
			public boolean holds() throws Exception {
				// An empty list means the host holds no remote pilot.
				return host("pilots").length() == 0;
			}
		});

		// the client leaves
		assertEquals("true", client.ask("join Client " + hostAddress + " " + hostPort + " secret " + MODE));
		await("the host does not see the client again", new Condition() {
			public boolean holds() throws Exception {
				return host("pilots").equals("0,Client,true;");
			}
		});
		client.ask("close");
		assertEquals("DEFAULT false", client.ask("state"));
		await("the host keeps the client that left", new Condition() {
			public boolean holds() throws Exception {
				return host("pilots").length() == 0;
			}
		});

		// the host ends the session
		assertEquals("true", client.ask("join Client " + hostAddress + " " + hostPort + " secret " + MODE));
		await("the host does not see the client a third time", new Condition() {
			public boolean holds() throws Exception {
				return host("pilots").equals("0,Client,true;");
			}
		});
		// a replay on the host keeps the session's mode, and leaving the session leaves the replay's
		FlightRecorder.getInstance().record(1);
		Thread.sleep(300L);
		FlightRecorder.getInstance().record(1);
		Playback.getInstance().play(1);
		// The replay runs, but the state still reports the session.
		assertEquals("ONLINE_SERVER true", host("state"));
		host("close");
		assertEquals("VIDEO false", host("state"));
		// A second play ends the replay, and the state falls back to DEFAULT, not to the closed
		// session.
		Playback.getInstance().play(1);
		assertEquals("DEFAULT false", host("state"));
		await("the client stays in the ended session", new Condition() {
			public boolean holds() throws Exception {
				return client.ask("state").equals("DEFAULT false");
			}
		});
		// Closing the session takes it off the list.
		assertEquals(0, listed().length);
	}

	@Test
	public void i_eachModeHostsAndJoinsAndTheJoinedPilotFlies() throws Exception {
		final String[] modes = { "TCP_CLIENT_SERVER", "UDP_CLIENT_SERVER", "TCP_UDP_PEER_TO_PEER" };
		for (int i = 0; i < modes.length; i++) {
			// "-" stands for no password; MODE itself was covered by the earlier steps.
			assertTrue(modes[i], host("host - " + modes[i]).startsWith("true"));
			assertEquals(modes[i], "true", client.ask("join Client " + hostAddress + " - - " + modes[i]));
			// Height before flying; "fly" answers a position whose height must exceed this one by
			// 3 m.
			final float start = floats(client.ask("own"))[1];
			assertTrue(modes[i] + ": the joined pilot does not lift off", floats(client.ask("fly 0.8"))[1] > start + 3.0f);
			await(modes[i] + ": the host does not see the joined pilot fly", new Condition() {
				public boolean holds() throws Exception {
					// Sets lastSeen itself because near() is not used here.
					lastSeen = host("remote 0");
					return !lastSeen.equals("none") && floats(lastSeen)[1] > start + 3.0f;
				}
			});
			// Both sides close, so each mode starts with no session.
			client.ask("close");
			host("close");
		}
	}

	@Test
	public void j_publicAddressIsAskedAndAnnounced() throws Exception {
		// the address service answers the address it is reached at; reached at one other than the session's
		String address = null;
		// Keeps the last non-loopback IPv4 address found; which one wins among several depends on
		// enumeration order.
		for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
			for (InetAddress each : Collections.list(face.getInetAddresses())) {
				address = (each instanceof Inet4Address && !each.isLoopbackAddress()) ? each.getHostAddress() : address;
			}
		}
		// Skips the step on a machine with no such address.
		Assume.assumeNotNull(address);
		final PublicAddressServer service = PublicAddressServer.start(0);
		System.setProperty("heliX.publicIpUrl", "http://" + address + ":" + service.getPort() + "/myip.php");
		try {
			assertTrue(host("host - " + MODE + " public").startsWith("true"));
			final String announced = address;
			await("the session is not listed with the public address", new Condition() {
				public boolean holds() throws Exception {
					final Map<String, String>[] sessions = listed();
					return sessions.length == 1 && announced.equals(sessions[0].get("ip"));
				}
			});
		}
		finally {
			// The session is closed even on failure, before the service stops.
			host("close");
			service.stop();
		}
	}
}
