package app.multiplayer;

import Messages.PlayerAndHelicopterDescriptionMessage;
import Messages.SceneDescriptionMessage;
import Messages.YourIpMessage;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;

import org.openmali.vecmath2.Point3f;

import app.model.ColorSet;
import app.model.Helicopter;
import app.model.LampNode;
import app.model.NodeEntry;
import app.model.SceneDescriptor;
import app.model.SimObject;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.PhysicsSystem;
import app.scene.build.ModelFactory;

/**
 * Works off, one after the other on its own thread, what takes longer than the network
 * thread may wait: the pilot descriptions (loading the remote helicopters), the scene
 * of the session, the own address, and pilots leaving.
 */
public final class MessageDispatcher extends Thread {

	private final HashMap pilots;

	private final long[] lastSeenTimes;

	private final HeliRenderLoop game;

	private final LinkedList queue = new LinkedList();

	/**
	 * Read and written only under the queue lock.
	 */
	private boolean stopped = false;

	public MessageDispatcher(final HashMap pilots, final long[] lastSeenTimes, final HeliRenderLoop game, final ConnectionMode mode) {
		super("MessageDispatcher");
		this.pilots = pilots;
		this.lastSeenTimes = lastSeenTimes;
		this.game = game;
		setDaemon(true);
	}

	public final void dispatch(final Object event) {
		synchronized (this.queue) {
			this.queue.addLast(event);
			// Wakes run() if it is waiting on an empty queue.
			this.queue.notifyAll();
		}
	}

	public final void shutdown() {
		synchronized (this.queue) {
			this.stopped = true;
			// Events still queued are dropped, not handled.
			this.queue.clear();
			this.queue.notifyAll();
		}
	}

	@Override
	public final void run() {
		while (true) {
			Object event;

			synchronized (this.queue) {
				// The loop re-checks after each wake-up, so a wake-up without an event does no
				// harm.
				while (!this.stopped && this.queue.isEmpty()) {
					try {
						this.queue.wait();
					}
					catch (InterruptedException e) {
						return;
					}
				}

				if (this.stopped) {
					return;
				}

				// Events are handled in the order they were dispatched.
				event = this.queue.removeFirst();
			}

			// Handling runs outside the lock, so dispatch() does not wait while models load.
			try {
				handle(event);
			}
			catch (Exception e) {
				// A failing event is logged, and the thread goes on with the next one.
				e.printStackTrace();
			}
		}
	}

	private void handle(final Object event) {
		final MultiplayerSession session = MultiplayerSession.getInstance();

		if (event instanceof PlayerAndHelicopterDescriptionMessage) {
			describe((PlayerAndHelicopterDescriptionMessage) event);
		}
		else if (event instanceof YourIpMessage) {
			session.handleYourIp((YourIpMessage) event);
		}
		else if (event instanceof SceneDescriptionMessage) {
			loadScene((SceneDescriptionMessage) event);
		}
		else if (event instanceof DisconnectEvent) {
			final DisconnectEvent disconnect = (DisconnectEvent) event;

			remove(disconnect.playerId);

			if (disconnect.kicked) {
				session.dropPlayer(disconnect.playerId);
			}

			session.updateSessionList("update");
		}
		else if (event instanceof ResetEvent) {
			// The ids are copied under the lock because remove() takes the lock itself and changes
			// the map.
			final Object[] ids;
			synchronized (this.pilots) {
				ids = this.pilots.keySet().toArray();
			}

			for (int i = 0; i < ids.length; i++) {
				remove(((Short) ids[i]).shortValue());
			}
		}

		// Runs after every event, including types handled by none of the branches.
		session.notifyListeners();
		session.refreshHud();
	}

	/**
	 * Adds or updates the pilot of the description, with his helicopter.
	 */
	private void describe(final PlayerAndHelicopterDescriptionMessage message) {
		// The address stays null until setIpName resolves it.
		final PlayerInfo info = new PlayerInfo(message.id, message.playerName, null, message.port, message.statusText);
		info.setIpName(message.ipName);
		info.setHelicopterName(message.helicopterName);
		info.setSkinName(message.skinName);

		PilotEntry entry;
		boolean added = false;

		synchronized (this.pilots) {
			entry = (PilotEntry) this.pilots.get(Short.valueOf(message.id));

			if (entry == null) {
				entry = new PilotEntry(info);
				this.pilots.put(Short.valueOf(message.id), entry);
				added = true;
			}
		}

		// The old description is kept only to compare helicopter names.
		final PlayerInfo previous = entry.info;
		entry.info = info;

		if (this.game != null) {
			final String name = info.getHelicopterName();

			// The model is rebuilt when the helicopter name changes or is cleared; the same name
			// keeps the loaded model.
			if (entry.helicopter != null && (name == null || !name.equals(previous.getHelicopterName()))) {
				removeHelicopter(entry);
			}

			if (name != null && entry.helicopter == null) {
				final Helicopter helicopter = ModelFactory.createEntity(name, "Helicopter", false, this.game, false, true);

				if (helicopter != null) {
					helicopter.setHidden(false);
					this.game.addRenderable(new NodeEntry(helicopter, this.game.getRootBranch()));

					entry.helicopter = helicopter;
					entry.simObject = (SimObject) helicopter;
					entry.statusSink = new StatusSink(helicopter);
				}
			}

			if (entry.helicopter != null) {
				applySkin(entry.helicopter.getColorSet(), info.getSkinName());
			}

			// Set only when there is a game; without one the entry keeps its initial true.
			entry.hidden = entry.helicopter == null;
		}

		// The pilot counts as described even when no helicopter could be loaded.
		entry.ready = true;

		// Slot id + 1, matching the layout KeepAliveThread reads.
		this.lastSeenTimes[message.id + 1] = now();

		if (added) {
			MultiplayerSession.getInstance().updateSessionList("update");
		}
	}

	/**
	 * Shows the helicopter in the pilot's colours: one colour index per colour slot.
	 */
	private static void applySkin(final ColorSet colorSet, final String skinName) {
		if (colorSet == null || skinName == null || skinName.length() == 0) {
			return;
		}

		// For "2,0,5", slot 0 gets index 2, slot 1 index 0 and slot 2 index 5. Indices beyond the
		// slot count are ignored. A part that is not a number throws after the earlier slots are
		// already set.
		final String[] indices = skinName.split(",");

		for (int i = 0; i < indices.length && i < colorSet.getGroupCount(); i++) {
			colorSet.setSelection(i, Integer.parseInt(indices[i]), false);
		}
	}

	/**
	 * Loads the scene of the session and puts the own helicopter to the start position
	 * the server has given this player; joining has succeeded when the scene is there.
	 */
	private void loadScene(final SceneDescriptionMessage message) {
		final SceneDescriptor scene = new SceneDescriptor();
		scene.fromMessage(message);

		boolean loaded = true;

		if (this.game != null) {
			final LampNode previous = this.game.getAirport();

			// Pending utilities are cleared before the new scene loads.
			this.game.getPendingUtilities().removeAllElements();

			// no physics step runs until the rebuilt helicopter stands on its start
			synchronized (PhysicsSystem.getInstance()) {
				loaded = scene.load(this.game);

				if (loaded && this.game.getAirport() != null) {
					final Point3f start = new Point3f(message.startPositionX, message.startPositionY, message.startPositionZ);

					// the brightness the session's wind message has set stays in a new airport
					if (previous != null && previous != this.game.getAirport()) {
						this.game.getAirport().setBrightness(previous.getBrightness());
					}
					this.game.getAirport().setPoint(start);

					if (this.game.getSelectedHelicopter() != null) {
						this.game.getSelectedHelicopter().setStart(start);
					}
				}
			}
		}

		// Also signalled when loading failed, and with true when there is no game.
		MultiplayerSession.getInstance().signalJoined(loaded);
	}

	private void remove(final short playerId) {
		final PilotEntry entry;

		synchronized (this.pilots) {
			entry = (PilotEntry) this.pilots.remove(Short.valueOf(playerId));
		}

		// -1 makes KeepAliveThread skip this slot.
		this.lastSeenTimes[playerId + 1] = -1;

		if (entry != null) {
			removeHelicopter(entry);
		}
	}

	private void removeHelicopter(final PilotEntry entry) {
		if (entry.helicopter != null && this.game != null) {
			this.game.removeRenderable(new NodeEntry(entry.helicopter, this.game.getRootBranch()));
		}

		entry.statusSink = null;
		entry.simObject = null;
		entry.helicopter = null;
		entry.hidden = true;
	}

	/**
	 * This must match the clock KeepAliveThread compares the last-seen times against.
	 */
	private long now() {
		if (this.game != null) {
			return this.game.getGameMilliTime();
		}

		return Calendar.getInstance().getTimeInMillis();
	}
}
