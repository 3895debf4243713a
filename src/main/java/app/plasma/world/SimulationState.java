package app.plasma.world;

import app.core.AppContext;
import app.heli.control.Collider;
import app.model.Helicopter;
import app.model.HelicopterInfo;
import app.model.NodeEntry;
import app.mode.ConnectionState;
import app.mode.EventManager;
import app.paths.AppPaths;
import app.physics.rope.ContactSolver;
import app.scene.build.ModelFactory;
import app.ui.menu.MainFrame;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

import org.openmali.vecmath2.Matrix3f;

/**
 * The replay of a recorded flight: a helicopter of the flight's kind moves along the samples of the current flight
 * file, at a speed that the play control sets. It also carries the reset request of the own flight.
 */
public final class SimulationState {

	private static SimulationState instance = null;

	/** Run when the flight is cleared completely. */
	public Runnable pendingTask = null;
	private HeliRenderLoop engine = null;
	private HelicopterInfo flight = null;
	private volatile Helicopter helicopter = null;
	/**
	 * Each element is a float[13] read from one line: the time, the position x, y, z, then the
	 * nine rotation entries column by column, in file order.
	 */
	private Vector samples = new Vector();
	private volatile int index = 0;
	private volatile float time = 0.0f;
	/**
	 * Play rate, where 1 replays in real time. Each click of the play control halves or doubles it
	 * without limit, e.g. 1, 2, 4.
	 */
	private volatile float speed = 1.0f;
	private volatile boolean playing = false;
	private volatile boolean looping = false;
	private volatile boolean resetRequested = false;
	private final Matrix3f rotation = new Matrix3f();

	private SimulationState() {
	}

	public static SimulationState getInstance() {
		if (SimulationState.instance == null) {
			SimulationState.instance = new SimulationState();
		}
		return SimulationState.instance;
	}

	/**
	 * Sets the helicopter of the flight to replay.
	 *
	 * @param flight
	 *            its description
	 */
	public final void setFlight(final HelicopterInfo flight) {
		this.flight = flight;
	}

	/**
	 * Gets the helicopter of the replay.
	 *
	 * @return the helicopter, or null when no flight is replayed
	 */
	public final Helicopter getHelicopter() {
		return this.helicopter;
	}

	final HelicopterInfo getFlight() {
		return this.flight;
	}

	/**
	 * Ends the replay and removes its helicopter.
	 */
	public final synchronized void reset() {
		final Helicopter replayed = this.helicopter;
		// Cleared before the model is removed, so getHelicopter, which is not synchronized,
		// already returns null.
		this.helicopter = null;
		if (replayed != null) {
			this.engine.removeRenderable(new NodeEntry(replayed, this.engine.getRootBranch()));
			// The modes change only when a replay was showing.
			EventManager.getInstance().setStateBeneath(ConnectionState.DEFAULT);
			EventManager.getInstance().leaveState(ConnectionState.VIDEO);
		}
		this.samples = new Vector();
		this.index = 0;
		this.time = 0.0f;
		this.playing = false;
	}

	/**
	 * Ends the replay and forgets the flight.
	 */
	public final void clear() {
		this.reset();
		this.flight = null;
	}

	/**
	 * Sets whether the own flight is active; an active flight ends the replay.
	 */
	public final void setActive(final boolean active) {
		if (active) {
			this.reset();
		}
	}

	/**
	 * Sets whether the replay plays and whether it starts again at its end.
	 */
	public final void setOptions(final boolean playing, final boolean looping) {
		this.playing = playing;
		this.looping = looping;
	}

	/**
	 * Requests a reset of the own helicopter to its start in the next simulation step.
	 */
	public final void setResetRequested(final boolean resetRequested) {
		this.resetRequested = resetRequested;
	}

	/**
	 * Shows the play control of the replay.
	 *
	 * @param frame
	 *            the owner
	 */
	public final void showPlayControl(final MainFrame frame) {
		final JDialog dialog = new JDialog(frame, AppContext.getInstance().getBundle().getString("playControl"));
		final JButton play = new JButton(">");
		final JButton pause = new JButton("||");
		final JButton slower = new JButton("<<");
		final JButton faster = new JButton(">>");
		final JCheckBox loop = new JCheckBox("loop", this.looping);
		final ActionListener listener = new ActionListener() {
			public void actionPerformed(final ActionEvent event) {
				if (event.getSource() == play) {
					SimulationState.this.playing = true;
				} else if (event.getSource() == pause) {
					SimulationState.this.playing = false;
				} else if (event.getSource() == slower) {
					SimulationState.this.speed = SimulationState.this.speed * 0.5f;
				} else if (event.getSource() == faster) {
					SimulationState.this.speed = SimulationState.this.speed * 2.0f;
				} else {
					// Only the loop check box reaches this branch, because the four buttons are
					// matched above.
					SimulationState.this.looping = loop.isSelected();
				}
			}
		};
		dialog.getContentPane().setLayout(new FlowLayout());
		final JButton[] buttons = new JButton[] { slower, play, pause, faster };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].addActionListener(listener);
			dialog.getContentPane().add(buttons[i]);
		}
		loop.addActionListener(listener);
		dialog.getContentPane().add(loop);
		dialog.pack();
		dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);
	}

	/**
	 * Starts the replay of the current flight file with a helicopter of the flight's kind.
	 */
	final synchronized void start(final HeliRenderLoop loop) {
		// Any earlier replay is removed first, even if this one then fails to load.
		this.reset();
		// Kept even on an early return, so the next reset can reach the render loop.
		this.engine = loop;
		if (this.flight == null || loop == null || loop.getAirport() == null) {
			return;
		}
		final Vector read = new Vector();
		try {
			final BufferedReader reader = new BufferedReader(new FileReader(AppPaths.getCurrentFlightFile()));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					final StringTokenizer tokens = new StringTokenizer(line);
					final float[] sample = new float[13];
					// Lines with fewer than 13 tokens are skipped and extra tokens are ignored. A
					// token that is not a number ends the read, and no replay starts.
					if (tokens.countTokens() < sample.length) {
						continue;
					}
					for (int i = 0; i < sample.length; i++) {
						sample[i] = Float.parseFloat(tokens.nextToken());
					}
					read.add(sample);
				}
			} finally {
				reader.close();
			}
		} catch (IOException | NumberFormatException e) {
			System.out.println("Unable to read the flight " + AppPaths.getCurrentFlightFile());
			return;
		}
		if (read.isEmpty()) {
			return;
		}
		final Helicopter replayed = ModelFactory.createEntity(this.flight.getName(), this.flight.getType(), false, loop, true, true);
		if (replayed == null) {
			return;
		}
		// Taken out of the contact solver, so the replayed model moves only by the samples.
		ContactSolver.getInstance().removeObject(replayed.getCollider());
		this.samples = read;
		this.playing = true;
		// Placed at the first sample before it is added to the scene.
		this.apply(replayed, 0);
		loop.addRenderable(new NodeEntry(replayed, loop.getRootBranch()));
		// Set last, so step and getHelicopter see it only once it is placed and shown.
		this.helicopter = replayed;
		// the replay mode, but a training or a session keeps its own and goes back to the replay mode when it ends
		EventManager.getInstance().setStateBeneath(ConnectionState.VIDEO);
		if (EventManager.getInstance().getState() == ConnectionState.DEFAULT) {
			EventManager.getInstance().setState(ConnectionState.VIDEO);
		}
	}

	/**
	 * Moves the replay on by one simulation step.
	 */
	final synchronized void step(final float seconds) {
		final Helicopter replayed = this.helicopter;
		if (replayed == null || !this.playing) {
			return;
		}
		// Replay time scales with the speed, e.g. a 0.01 s step at speed 2 adds 0.02 s.
		this.time += seconds * this.speed;
		// Moves to the last sample not later than the replay time. A fast replay can skip several
		// samples in one step.
		while (this.index < this.samples.size() - 1 && ((float[]) this.samples.elementAt(this.index + 1))[0] <= this.time) {
			this.index++;
		}
		// At the last sample the replay either starts again or stops there, holding the final
		// pose.
		if (this.index >= this.samples.size() - 1) {
			if (this.looping) {
				this.index = 0;
				this.time = 0.0f;
			} else {
				this.playing = false;
			}
		}
		this.apply(replayed, this.index);
	}

	final boolean isResetRequested() {
		return this.resetRequested;
	}

	final float getTime() {
		return this.time;
	}

	final float getSpeed() {
		return this.speed;
	}

	/**
	 * Poses the model at a sample: its position, its velocity toward the next sample, and its
	 * rotation.
	 */
	private void apply(final Helicopter replayed, final int index) {
		final float[] sample = (float[]) this.samples.elementAt(index);
		final float[] next = (float[]) this.samples.elementAt(Math.min(index + 1, this.samples.size() - 1));
		final Collider collider = replayed.getCollider();
		collider.setPosition(sample[1], sample[2], sample[3]);
		// the velocity of the track up to the next sample, none at its end
		final float seconds = next[0] - sample[0];
		if (seconds > 0.0f) {
			// E.g. x going from 2 to 5 over 0.5 s gives 6 per second.
			collider.getLinearVelocity().set((next[1] - sample[1]) / seconds, (next[2] - sample[2]) / seconds, (next[3] - sample[3]) / seconds);
		} else {
			collider.getLinearVelocity().set(0.0f, 0.0f, 0.0f);
		}
		for (int c = 0; c < 3; c++) {
			for (int r = 0; r < 3; r++) {
				// Entries 4 to 6 fill the first column, 7 to 9 the second and 10 to 12 the third.
				this.rotation.set(r, c, sample[4 + 3 * c + r]);
			}
		}
		collider.setRotation(this.rotation);
	}
}
