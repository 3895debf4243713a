package app.plasma.world;

import app.heli.control.Collider;
import app.model.Helicopter;
import app.model.HelicopterInfo;
import app.paths.AppPaths;
import app.ui.menu.MainFrame;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.openmali.vecmath2.Vector3f;

/**
 * Records the flight of the own helicopter into the current flight file: each simulation step one line with the time,
 * the position and the orientation (the body axes in world axes) of the helicopter.
 */
public final class FlightRecorder {

	private static FlightRecorder instance = null;
	private HeliRenderLoop engine = null;
	private PrintWriter writer = null;
	private HelicopterInfo helicopter = null;
	private float time = 0.0f;
	private final Vector3f axis = new Vector3f();
	private final Vector3f column = new Vector3f();

	private FlightRecorder() {
	}

	public static FlightRecorder getInstance() {
		if (FlightRecorder.instance == null) {
			FlightRecorder.instance = new FlightRecorder();
		}
		return FlightRecorder.instance;
	}

	/**
	 * Removes the flight file of the previous run.
	 */
	public static void initialize() {
		// The result is not checked; a missing file is fine.
		new File(AppPaths.getCurrentFlightFile()).delete();
	}

	public final void setEngine(final HeliRenderLoop engine) {
		this.engine = engine;
	}

	final HeliRenderLoop getEngine() {
		return this.engine;
	}

	/**
	 * Starts or stops recording.
	 *
	 * @param state
	 *            1 for a key (starts or stops), 0 for a held switch (records while held)
	 */
	public final void record(final int state) {
		// When not recording, any state starts a recording; while recording, only a key stops it,
		// so pressing a held switch again keeps recording.
		if (this.writer == null) {
			this.startRecording();
		} else if (state == 1) {
			this.stopRecording();
		}
	}

	/**
	 * Stops recording; the flight file keeps what was recorded.
	 */
	public final synchronized void stopRecording() {
		if (this.writer != null) {
			// Closing flushes the buffered writer; until then the lines may not be in the file.
			this.writer.close();
			this.writer = null;
		}
	}

	/**
	 * Gets the helicopter of the current flight file: the recorded one, or the one of the loaded flight.
	 *
	 * @return its description, or null before a recording or a loaded flight
	 */
	public final HelicopterInfo getHelicopter() {
		return this.helicopter;
	}

	/**
	 * Stops recording and replaying while the scene is changed.
	 *
	 * @param idle
	 *            true while the scene is changed
	 */
	public final void setIdle(final boolean idle) {
		if (idle) {
			// Also ends a replay.
			this.stopRecording();
			SimulationState.getInstance().reset();
		}
	}

	/**
	 * Replays the loaded flight.
	 *
	 * @param frame
	 *            the main window
	 */
	public final void startReplay(final MainFrame frame) {
		this.stopRecording();
		// The helicopter is read after start, once the replayed flight is loaded.
		SimulationState.getInstance().start(frame.getEngine());
		// the current flight file holds the loaded flight now
		this.helicopter = SimulationState.getInstance().getFlight();
	}

	final boolean isRecording() {
		return this.writer != null;
	}

	final float getTime() {
		return this.time;
	}

	private synchronized void startRecording() {
		final Helicopter selected;
		// Without an engine or a selected helicopter nothing opens; the writer stays null, so the
		// next record call tries again.
		if (this.engine == null || (selected = this.engine.getSelectedHelicopter()) == null) {
			return;
		}
		try {
			final File file = new File(AppPaths.getCurrentFlightFile());
			file.getParentFile().mkdirs();
			// FileWriter truncates the file, so each recording replaces the previous one.
			this.writer = new PrintWriter(new BufferedWriter(new FileWriter(file)));
		} catch (IOException e) {
			// The writer stays null, so no step is recorded.
			System.out.println("Unable to record to " + AppPaths.getCurrentFlightFile());
			return;
		}
		// Set only once the file is open, so a failed start keeps the previous helicopter.
		this.helicopter = selected.getInfo();
		this.time = 0.0f;
	}

	/**
	 * Records one simulation step.
	 *
	 * @param seconds
	 *            the time of the step
	 */
	final synchronized void step(final float seconds) {
		final Helicopter selected;
		final Collider collider;
		if (this.writer == null || (selected = this.engine.getSelectedHelicopter()) == null || (collider = selected.getCollider()) == null) {
			return;
		}
		// The time counts from 0 at the start of the recording, so the first line holds the length
		// of the first step.
		this.time += seconds;
		final Vector3f position = collider.getPosition();
		final StringBuilder line = new StringBuilder();
		// Each line holds 13 numbers: time, x, y, z, then three axes.
		line.append(this.time).append(' ').append(position.getX()).append(' ').append(position.getY()).append(' ').append(position.getZ());
		for (int c = 0; c < 3; c++) {
			// Unit x, y, z in turn; rotated to world, each is a column of the body orientation.
			this.axis.set(c == 0 ? 1.0f : 0.0f, c == 1 ? 1.0f : 0.0f, c == 2 ? 1.0f : 0.0f);
			collider.rotateToWorld(this.column, this.axis);
			line.append(' ').append(this.column.getX()).append(' ').append(this.column.getY()).append(' ').append(this.column.getZ());
		}
		this.writer.println(line.toString());
	}
}
