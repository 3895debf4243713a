package app.multiplayer;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import app.model.SceneDescriptor;

/**
 * Writes the state of a hosted session (scene and pilots) to the session log, each time
 * the session is announced to the session list.
 */
public final class SessionUpdater implements Runnable {

	private final String sessionName;

	private final FileWriter log;

	private final HashMap pilots;

	private final SceneDescriptor scene;

	public SessionUpdater(final String sessionName, final FileWriter log, final HashMap pilots, final SceneDescriptor scene) {
		this.sessionName = sessionName;
		this.log = log;
		this.pilots = pilots;
		this.scene = scene;
	}

	public final void run() {
		// Without a log file nothing is written, and nothing else is done.
		if (this.log == null) {
			return;
		}

		final StringBuilder line = new StringBuilder();

		line.append(new Date()).append(" session ").append(this.sessionName);
		line.append(", scene ").append(this.scene.getEnvironment());
		// The count comes first, then each pilot's id, name and host address, all on one line.
		line.append(", pilots ").append(this.pilots.size());

		final Iterator entries = this.pilots.values().iterator();

		while (entries.hasNext()) {
			final PilotEntry pilot = (PilotEntry) entries.next();

			line.append(": ").append(pilot.info.getId()).append(" ").append(pilot.info.getPlayerName());
			line.append(" (").append(pilot.info.getAddress().getHostAddress()).append(")");
		}

		try {
			// Each announcement adds exactly one line, flushed at once so the file is complete
			// even if the program stops abruptly.
			this.log.write(line.append(System.getProperty("line.separator")).toString());
			this.log.flush();
		}
		catch (IOException e) {
			// A failed write is only reported on the console; the session goes on.
			System.out.println("Cannot write the session log: " + e.getMessage());
		}
	}
}
