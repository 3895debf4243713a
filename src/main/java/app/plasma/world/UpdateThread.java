package app.plasma.world;

import app.model.Helicopter;
import app.settings.FlightStatistics;
import app.settings.GameOptions;
import app.ui.menu.MainFrame;

import java.awt.Component;

/**
 * The simulation thread: every period it polls the controller, resets the own helicopter on request and, unless the
 * simulation is paused, steps the physics, the recording and the replay; then it updates the sound.
 * While a component of the window is busy (a helicopter is being loaded), it waits.
 */
public final class UpdateThread extends Thread {

	/** The period of the simulation steps, in milliseconds. */
	private static final long PERIOD = 10L;
	private final MainFrame frame;
	private volatile boolean running;
	private volatile boolean componentActive;
	/**
	 * Crash state at the previous step, so a crash is counted once, when it begins.
	 */
	private boolean crashed = false;

	public UpdateThread(final MainFrame frame) {
		super("UpdateThread");
		this.frame = frame;
		this.running = true;
		this.componentActive = false;
		this.setDaemon(true);
	}

	@Override
	public final void run() {
		long last = System.nanoTime();
		while (this.running) {
			final long now = System.nanoTime();
			final float seconds = (now - last) / 1.0E9f;
			// Advanced even while the simulation is held, so the first step after a load is not
			// one long step.
			last = now;
			if (!this.componentActive) {
				this.step(seconds);
			}
			try {
				// A step comes every period plus its own work, so seconds is measured rather than
				// taken from PERIOD.
				Thread.sleep(UpdateThread.PERIOD);
			} catch (InterruptedException e) {
			}
		}
	}

	private void step(final float seconds) {
		InputSystem.getInstance().poll();
		final SimulationState simulationState = SimulationState.getInstance();
		if (simulationState.isResetRequested()) {
			simulationState.setResetRequested(false);
			final Helicopter helicopter = this.frame.getEngine().getSelectedHelicopter();
			if (helicopter != null) {
				// With this option a reset counts as a crash, unless that crash was already
				// counted below.
				if (GameOptions.getInstance().isUseResetAsCrash() && !helicopter.getCollider().isCrashed()) {
					FlightStatistics.getInstance().incrementCrashNumber();
				}
				helicopter.reset(true);
			}
		}
		final Helicopter own = this.frame.getEngine().getSelectedHelicopter();
		// Training runs even while the simulation is paused.
		if (own != null && own.getCollider() instanceof app.heli.control.model.Helicopter) {
			((app.heli.control.model.Helicopter) own.getCollider()).train(seconds);
		}
		if (!PauseManager.getInstance().isPaused()) {
			PhysicsSystem.getInstance().step(seconds);
			FlightRecorder.getInstance().step(seconds);
			simulationState.step(seconds);
		}
		final Helicopter selected = this.frame.getEngine().getSelectedHelicopter();
		final boolean crashed = selected != null && selected.getCollider() != null && selected.getCollider().isCrashed();
		if (crashed && !this.crashed) {
			FlightStatistics.getInstance().incrementCrashNumber();
		}
		this.crashed = crashed;
		SoundSystem.getInstance().update();
	}

	/**
	 * Ends the thread after the current step.
	 */
	public final void shutdown() {
		this.running = false;
		// Wakes the sleep so the loop ends without waiting out the period.
		this.interrupt();
	}

	/**
	 * Holds the simulation while a component is busy.
	 *
	 * @param active
	 *            true while the component is busy
	 * @param component
	 *            the component, or null for the window
	 */
	public final void setComponentActive(final boolean active, final Component component) {
		this.componentActive = active;
	}
}
