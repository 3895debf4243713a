package app.multiplayer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Vector3f;

import app.heli.control.Collider;
import app.joystick.AxisSettings;
import app.mode.EventManager;
import app.model.HelicopterModel;
import app.model.UtilityItem;
import app.paths.AppPaths;
import app.plasma.registry.Jitter;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.TestEngine;
import app.settings.FlightStatistics;
import app.ui.menu.NetworkMenu;
import app.ui.menu.WindowDriver;
import app.util.MessageDialog;

/**
 * One program instance of a multiplayer test: the engine with the test airport and a
 * helicopter, driven by one-line commands. Run as its own process it reads the commands
 * from its input and answers each with a line starting with "@@ "; the test process uses
 * the same commands for its own instance.
 */
public final class MultiplayerPeer {

	/**
	 * These names pick the airport, its variant and the helicopter through AppPaths.
	 */
	static final String AIRPORT = "Field";

	static final String VARIANT = "SkyBox";

	static final String HELICOPTER = "Trainer";

	/** The texts of the message dialogs that opened, in order; each is closed at once. */
	static final List<String> dialogs = new ArrayList<String>();

	/** The dialogs seen, with the time each was first seen. */
	private static final Map<Window, Long> seen = Collections.synchronizedMap(new WeakHashMap<Window, Long>());

	/** The multiplayer menu of this instance. */
	private static NetworkMenu menu;

	private MultiplayerPeer() {
	}

	public static void main(final String[] args) throws Exception {
		final HeliRenderLoop engine = startEngine();
		final PrintStream out = System.out;
		final BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

		// "@@ ready" tells the controlling process that the engine has started and commands can
		// come.
		out.println("@@ ready");
		out.flush();

		String line;
		while ((line = in.readLine()) != null) {
			String answer;
			try {
				answer = execute(engine, line);
			}
			catch (Throwable e) {
				// Any failure becomes the answer, so the loop keeps serving commands.
				answer = "error " + e;
			}
			// Newlines become '|' so each answer stays on one "@@ " line.
			out.println("@@ " + answer.replace('\n', '|'));
			out.flush();

			// "exit" is answered with "bye" before the loop ends.
			if (line.equals("exit")) {
				break;
			}
		}
		// System.exit ends the process even while engine threads are still running.
		System.exit(0);
	}

	/**
	 * Starts the engine with the test airport and helicopter, and a watcher that closes
	 * every message dialog (noting its text) so that nothing waits for a click.
	 */
	static HeliRenderLoop startEngine() throws Exception {
		final HeliRenderLoop engine = TestEngine.start();

		final Thread closer = new Thread(new Runnable() {
			public void run() {
				// Scans every 50 ms until interrupted.
				while (true) {
					final Window[] windows = Window.getWindows();
					for (int i = 0; i < windows.length; i++) {
						final Window window = windows[i];
						if (window instanceof MessageDialog && window.isShowing()) {
							synchronized (dialogs) {
								// Each dialog's text is recorded only once, however many scans see
								// it.
								if (!seen.containsKey(window)) {
									seen.put(window, Long.valueOf(System.currentTimeMillis()));
									dialogs.add(texts(window));
								}
							}
							// a modal dialog closed the moment it shows may leave its caller waiting
							if (System.currentTimeMillis() - seen.get(window).longValue() < 300) {
								continue;
							}
							// Disposal runs on the event thread.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									window.dispose();
								}
							});
						}
					}
					try {
						Thread.sleep(50);
					}
					catch (InterruptedException e) {
						return;
					}
				}
			}
		}, "dialog closer");
		// A daemon thread, so it never keeps the process alive.
		closer.setDaemon(true);
		closer.start();

		engine.loadAirport(AppPaths.getAirportFile(AIRPORT), VARIANT, null, 0);
		engine.setPendingHelicopter(new HelicopterModel(AppPaths.getHelicopterFile(HELICOPTER), false, false));
		engine.loadPendingEntities();
		// Waits for two frames so the loaded airport and helicopter are in place before commands
		// run.
		TestEngine.awaitFrames(2);

		return engine;
	}

	private static String texts(final Container container) {
		final StringBuilder text = new StringBuilder();
		final Component[] children = container.getComponents();
		for (int i = 0; i < children.length; i++) {
			// Label texts are collected depth first, one per line; labels are not searched
			// further.
			if (children[i] instanceof JLabel) {
				text.append(((JLabel) children[i]).getText()).append('\n');
			}
			else if (children[i] instanceof Container) {
				text.append(texts((Container) children[i]));
			}
		}
		return text.toString();
	}

	/**
	 * The chat window of the session, once it has been shown.
	 */
	private static ChatWindow chatWindow() throws Exception {
		// An empty task on the event thread lets pending events finish, so a window just shown
		// counts as showing.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		final Window[] windows = Window.getWindows();
		for (int i = 0; i < windows.length; i++) {
			if (windows[i] instanceof ChatWindow && windows[i].isShowing()) {
				return (ChatWindow) windows[i];
			}
		}
		// null when no chat window is showing.
		return null;
	}

	/**
	 * Chooses the menu item (0 host, 1 join), fills the fields of its dialog in order ("-" keeps what it shows),
	 * chooses the mode and the public address, presses OK and waits until the item has run.
	 */
	private static void dialog(final HeliRenderLoop engine, final int item, final String[] texts, final String mode, final boolean external)
			throws Exception {
		// The menu is created once and reused for every host or join.
		if (menu == null) {
			menu = new NetworkMenu(TestEngine.frame(), engine);
		}
		final MenuItem choice = menu.getMenu().getItem(item);
		final CountDownLatch done = new CountDownLatch(1);
		// The item opens a modal dialog, so it runs later on the event thread; the latch counts
		// down once its action returns.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				choice.dispatchEvent(new ActionEvent(choice, ActionEvent.ACTION_PERFORMED, ""));
				done.countDown();
			}
		});
		List<JOptionPane> panes = new ArrayList<JOptionPane>();
		// Looks for a showing option pane for up to 100 × 100 ms = 10 s; get(0) below throws if
		// none appeared.
		for (int i = 0; i < 100 && panes.isEmpty(); i++) {
			Thread.sleep(100);
			final Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++) {
				if (windows[j].isShowing()) {
					panes.addAll(WindowDriver.all(windows[j], JOptionPane.class));
				}
			}
		}
		final JOptionPane pane = panes.get(0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				final List<JTextField> fields = WindowDriver.all(pane, JTextField.class);
				for (int i = 0; i < texts.length; i++) {
					// "-" keeps the text the field already shows.
					fields.get(i).setText(texts[i].equals("-") ? fields.get(i).getText() : texts[i]);
				}
				// The box index is the ordinal minus 1, so the first ConnectionMode constant is
				// not in the list.
				WindowDriver.find(pane, JComboBox.class).setSelectedIndex(ConnectionMode.valueOf(mode).ordinal() - 1);
				// Every checkbox in the dialog is set to the "public" choice.
				for (JCheckBox box : WindowDriver.all(pane, JCheckBox.class)) {
					box.setSelected(external);
				}
			}
		});
		// OK is found by the look-and-feel's localised label.
		WindowDriver.press(pane, UIManager.getString("OptionPane.okButtonText"));
		// Waits up to 60 s for the menu action to return.
		done.await(60, TimeUnit.SECONDS);
	}

	private static Collider own(final HeliRenderLoop engine) {
		return engine.getSelectedHelicopter().getCollider();
	}

	private static String describe(final Collider collider) {
		final Vector3f position = collider.getPosition();
		final Vector3f axis = new Vector3f();
		// The local x axis in world terms; its x and z give the heading.
		collider.rotateToWorld(axis, new Vector3f(1.0f, 0.0f, 0.0f));
		return position.getX() + " " + position.getY() + " " + position.getZ() + " " + axis.getX() + " " + axis.getZ();
	}

	/**
	 * Runs one command:
	 * place OBJECT X Y Z | host PASSWORD MODE [public] | join NAME ADDRESS PORT PASSWORD MODE (through the menu's
	 * dialogs) | pilots | chat TEXT | chatlog | chatcount | move X Z YAWDEGREES | lift HEIGHT | fly COLLECTIVE | own | remote ID |
	 * collide ID (a collision check at that pilot's helicopter) | crashed | wind |
	 * setwind V DIR TURB TA TANG LIGHT | airport | state | dialogs | close | exit
	 * (password "-": none; port "-": the one the dialog shows)
	 */
	static String execute(final HeliRenderLoop engine, final String line) throws Exception {
		final String[] words = line.split(" ");
		final MultiplayerSession session = MultiplayerSession.getInstance();

		if (words[0].equals("host")) {
			// The fourth field gets the password; any fourth word ticks the public checkbox.
			dialog(engine, 0, new String[] { "TestSession", "Host", "-", words[1] }, words[2], words.length > 3);
			return session.hasSession() + " " + session.getPlayer().getPort();
		}
		if (words[0].equals("join")) {
			// The address goes into the first field and the name into the second.
			dialog(engine, 1, new String[] { words[2], words[1], words[3], words[4] }, words[5], false);
			return String.valueOf(session.hasSession());
		}
		if (words[0].equals("place")) {
			engine.addPendingUtility(new UtilityItem(AppPaths.getObjectFile(words[1]), words[1], Float.parseFloat(words[2]),
					Float.parseFloat(words[3]), Float.parseFloat(words[4])));
			engine.loadPendingEntities();
			return String.valueOf(engine.getPendingUtilities().size());
		}
		if (words[0].equals("pilots")) {
			final StringBuilder pilots = new StringBuilder();
			if (session.getPilots() != null) {
				// Sorted by key so the answer has a stable order.
				final TreeMap sorted = new TreeMap(session.getPilots());
				final Iterator entries = sorted.values().iterator();
				while (entries.hasNext()) {
					final PilotEntry pilot = (PilotEntry) entries.next();
					pilots.append(pilot.info.getId()).append(',').append(pilot.info.getPlayerName()).append(',');
					// true once that pilot's helicopter is loaded.
					pilots.append(pilot.helicopter != null).append(';');
				}
			}
			return pilots.toString();
		}
		if (words[0].equals("chat")) {
			session.showChat();
			final ChatWindow window = chatWindow();
			// Everything after "chat ", spaces included.
			final String text = line.substring(5);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					window.inputField.setText(text);
					// Sends the text as if Enter had been pressed in the input field.
					window.inputField.postActionEvent();
				}
			});
			return "sent";
		}
		if (words[0].equals("chatlog")) {
			final ChatWindow window = chatWindow();
			return window == null ? "" : window.historyArea.getText();
		}
		if (words[0].equals("chatcount")) {
			return String.valueOf(FlightStatistics.getInstance().getChatCount());
		}
		if (words[0].equals("move")) {
			// A turn about the vertical axis; at 90 degrees the local x axis points to world (0,
			// 0, -1).
			final double yaw = Math.toRadians(Double.parseDouble(words[3]));
			final Matrix3f rotation = new Matrix3f();
			rotation.set(0, 0, (float) Math.cos(yaw));
			rotation.set(0, 2, (float) Math.sin(yaw));
			rotation.set(1, 1, 1.0f);
			rotation.set(2, 0, (float) -Math.sin(yaw));
			rotation.set(2, 2, (float) Math.cos(yaw));
			// Only x and z move; the height is kept.
			own(engine).setPosition(Float.parseFloat(words[1]), own(engine).getPosition().getY(), Float.parseFloat(words[2]));
			own(engine).setRotation(rotation);
			// Called after every position or rotation change.
			own(engine).refreshState();
			return describe(own(engine));
		}
		if (words[0].equals("lift")) {
			final Vector3f position = own(engine).getPosition();
			own(engine).setPosition(position.getX(), position.getY() + Float.parseFloat(words[1]), position.getZ());
			own(engine).refreshState();
			return describe(own(engine));
		}
		if (words[0].equals("fly")) {
			final AxisSettings sticks = new AxisSettings();
			// A fresh stick input carries the collective; the 1.5 s sleep lets the flight run
			// before the position is read.
			own(engine).setInput(sticks);
			sticks.setPitch(Float.parseFloat(words[1]));
			Thread.sleep(1500);
			return describe(own(engine));
		}
		if (words[0].equals("own")) {
			return describe(own(engine));
		}
		if (words[0].equals("remote")) {
			// Pilots are keyed by Short, so the id is parsed as one.
			final PilotEntry pilot = (PilotEntry) session.getPilots().get(Short.valueOf(words[1]));
			return pilot == null || pilot.helicopter == null ? "none" : describe(pilot.helicopter.getCollider());
		}
		if (words[0].equals("collide")) {
			final PilotEntry pilot = (PilotEntry) session.getPilots().get(Short.valueOf(words[1]));
			// An unknown id fails here and is answered as an error.
			return String.valueOf(session.checkCollision(pilot.helicopter.getCollider().getPosition(), own(engine).getRadius()));
		}
		if (words[0].equals("crashed")) {
			return String.valueOf(own(engine).isCrashed());
		}
		if (words[0].equals("wind")) {
			final Jitter wind = Jitter.getInstance();
			return wind.getRadius() + " " + wind.getAngle() + " " + wind.getMaxSpeed() + " " + wind.getPeriod() + " " + wind.getAngularPeriod()
					+ " " + engine.getAirport().getBrightness();
		}
		if (words[0].equals("setwind")) {
			Jitter.getInstance().configure(Float.parseFloat(words[1]), Float.parseFloat(words[2]), Float.parseFloat(words[3]),
					Float.parseFloat(words[4]), Float.parseFloat(words[5]), true);
			engine.getAirport().setBrightness(Integer.parseInt(words[6]));
			session.sendWind((short) -2);
			return "sent";
		}
		if (words[0].equals("airport")) {
			final StringBuilder scene = new StringBuilder(engine.getAirport().getType() + " " + engine.getAirport().getSubtype());
			for (int i = 0; i < engine.getPendingUtilities().size(); i++) {
				final UtilityItem utility = (UtilityItem) engine.getPendingUtilities().get(i);
				final float[] position = utility.getPosition();
				scene.append(' ').append(utility.getName()).append('@').append(position[0]).append(',').append(position[1]).append(',').append(position[2]);
			}
			return scene.toString();
		}
		if (words[0].equals("state")) {
			return EventManager.getInstance().getState() + " " + session.hasSession();
		}
		if (words[0].equals("dialogs")) {
			// Same lock as the closer thread.
			synchronized (dialogs) {
				return dialogs.toString();
			}
		}
		if (words[0].equals("close")) {
			session.closeSession(null);
			return "closed";
		}
		if (words[0].equals("exit")) {
			return "bye";
		}
		// The working directory is added to help locate the run.
		return "unknown command " + line + " in " + new File(".").getAbsolutePath();
	}
}
