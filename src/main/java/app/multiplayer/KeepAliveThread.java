package app.multiplayer;

import Messages.RemoteStatus;
import Messages.RemoteStatusMessage;
import Messages.RemoteStatusMessage21;

import java.util.Calendar;

import org.openmali.vecmath2.Vector3f;

import app.heli.control.Collider;
import app.model.Helicopter;
import app.plasma.world.HeliRenderLoop;

/**
 * Keeps the session alive while it runs: sends the state of the own helicopter to the
 * other pilots at the poll interval, asks the other pilots every few seconds whether
 * they are still there, and removes those who have not been heard of for too long.
 */
public final class KeepAliveThread extends Thread {

	/**
	 * Milliseconds between still-alive rounds.
	 */
	private static final long STILL_ALIVE_INTERVAL = 2000;

	/**
	 * Milliseconds of silence after which a pilot is removed.
	 */
	private static final long TIMEOUT = 20000;

	private final long[] lastSeenTimes;

	private final short ownId;

	private final HeliRenderLoop game;

	/**
	 * Set from another thread through shutdown().
	 */
	private volatile boolean stopped = false;

	/**
	 * Reused on every send so that no vectors are allocated at the poll rate.
	 */
	private final Vector3f axis = new Vector3f();

	private final Vector3f column = new Vector3f();

	public KeepAliveThread(final long[] lastSeenTimes, final short ownId, final HeliRenderLoop game) {
		super("KeepAliveThread");
		this.lastSeenTimes = lastSeenTimes;
		this.ownId = ownId;
		this.game = game;
		// A daemon thread does not keep the JVM running.
		setDaemon(true);
	}

	public final void shutdown() {
		this.stopped = true;
		// The interrupt ends the sleep, so the thread stops without waiting out the poll interval.
		interrupt();
	}

	@Override
	public final void run() {
		final MultiplayerSession session = MultiplayerSession.getInstance();

		long lastCheck = System.currentTimeMillis();

		while (!this.stopped) {
			if (this.game != null) {
				sendStatus(session);
			}

			// Checks happen at most every 2 s and only on loop passes. With a 500 ms poll
			// interval, that is every fourth pass.
			if (System.currentTimeMillis() - lastCheck >= STILL_ALIVE_INTERVAL) {
				lastCheck = System.currentTimeMillis();

				checkPilots(session);
			}

			try {
				Thread.sleep(session.getPollInterval());
			}
			catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Asks every other client whether it is still there, or removes it when it has been
	 * silent too long (the link to the server itself is watched by the connection).
	 */
	private void checkPilots(final MultiplayerSession session) {
		// This must be the clock MessageDispatcher stamps the last-seen times with: game time when
		// there is a game.
		final long now = this.game != null ? this.game.getGameMilliTime() : Calendar.getInstance().getTimeInMillis();

		// Slot i belongs to player id i - 1, so slot 0 (id -1) is never checked.
		for (int i = 1; i < this.lastSeenTimes.length && !this.stopped; i++) {
			final short id = (short) (i - 1);

			// A value of 0 or less marks a free slot; removed pilots get -1.
			if (id == this.ownId || this.lastSeenTimes[i] <= 0) {
				continue;
			}

			// Last seen at 10000 with now at 30001 is more than 20000 ms, so the pilot is removed.
			if (now - this.lastSeenTimes[i] > TIMEOUT) {
				session.disconnectPlayer(id);
			}
			else {
				session.sendStillAlive(id);
			}
		}
	}

	/**
	 * Sends the position and attitude of the own helicopter.
	 */
	private void sendStatus(final MultiplayerSession session) {
		final Helicopter helicopter = this.game.getSelectedHelicopter();
		final Collider collider;

		if (helicopter == null || (collider = helicopter.getCollider()) == null) {
			return;
		}

		// Peer-to-peer sends RemoteStatus; every other mode sends RemoteStatusMessage21.
		final RemoteStatusMessage status = session.isPeerToPeer() ? new RemoteStatus() : new RemoteStatusMessage21();

		final Vector3f position = collider.getPosition();
		status.positionX = position.getX();
		status.positionY = position.getY();
		status.positionZ = position.getZ();

		// Column c of the row-major 3x3 rotation is the world image of unit axis c. The element at
		// row r, column c sits at 3 * r + c.
		for (int c = 0; c < 3; c++) {
			this.axis.set(c == 0 ? 1.0f : 0.0f, c == 1 ? 1.0f : 0.0f, c == 2 ? 1.0f : 0.0f);
			collider.rotateToWorld(this.column, this.axis);

			status.rotation[c] = this.column.getX();
			status.rotation[3 + c] = this.column.getY();
			status.rotation[6 + c] = this.column.getZ();
		}

		if (status instanceof RemoteStatus) {
			session.broadcastStatus((RemoteStatus) status);
		}
		else {
			session.broadcastRemoteStatus((RemoteStatusMessage21) status);
		}
	}
}
