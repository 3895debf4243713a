package app.plasma.world;

import app.joystick.Joystick;

/**
 * Polls the controller of the engine for the simulation thread: the stick axes and the buttons bound to functions.
 */
public final class InputSystem {

	private static InputSystem instance = null;
	private HeliRenderLoop engine = null;

	private InputSystem() {
	}

	public static InputSystem getInstance() {
		if (InputSystem.instance == null) {
			InputSystem.instance = new InputSystem();
		}
		return InputSystem.instance;
	}

	public final void setEngine(final HeliRenderLoop engine) {
		this.engine = engine;
	}

	/**
	 * Polls the controller, if there is one.
	 */
	public final void poll() {
		final Joystick joystick;
		// Does nothing without an engine or a controller.
		if (this.engine != null && (joystick = this.engine.getJoystick()) != null) {
			joystick.poll();
		}
	}
}
