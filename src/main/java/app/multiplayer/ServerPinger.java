package app.multiplayer;

/**
 * Runs beside a session without a pilot (dedicated server): renews the session's entry
 * in the session list every minute and prints the pilots on the console.
 */
public final class ServerPinger extends Thread {

	/**
	 * Sleep length between two announcements, in milliseconds (one minute).
	 */
	private static final long INTERVAL = 60000;

	volatile boolean stopped = false;

	public ServerPinger() {
		super("ServerPinger");
		// As a daemon it never keeps the program alive once the session's other threads have
		// ended.
		setDaemon(true);
	}

	@Override
	public final void run() {
		while (!this.stopped) {
			try {
				Thread.sleep(INTERVAL);
			}
			catch (InterruptedException e) {
				return;
			}

			// The flag may have been set during the sleep; checking it again keeps a stopped
			// pinger from announcing one more time.
			if (this.stopped) {
				return;
			}

			final MultiplayerSession session = MultiplayerSession.getInstance();

			session.updateSessionList("update");
			session.printStatus();
		}
	}
}
