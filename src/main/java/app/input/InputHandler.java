package app.input;

import app.plasma.world.HeliRenderLoop;
import app.plasma.world.InputSystem;

/**
 * Hands a new engine to the input system, whose poll reads the engine's
 * controller once per simulation step.
 */
public final class InputHandler {
	/**
	 * Created on the first getInstance call; the class keeps no other state.
	 */
	private static InputHandler instance = null;

	private InputHandler() {
	}

	public static InputHandler getInstance() {
		if (instance == null)
			instance = new InputHandler();
		return instance;
	}

	/**
	 * Sets the engine whose controller is read.
	 * @param loop the engine
	 */
	public final void register(HeliRenderLoop loop) {
		// The engine is handed straight to the input system; this class keeps no reference to it.
		InputSystem.getInstance().setEngine(loop);
	}
}
