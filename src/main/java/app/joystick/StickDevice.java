package app.joystick;

import net.java.games.input.Component;
import net.java.games.input.Controller;

/**
 * Wrapper around the JInput {@link net.java.games.input.Controller} object.
 * Provides access to joystick components and polling.
 */
public final class StickDevice {
	private Controller controller;

	private String name;

	/**
	 * Creates a joystick wrapper.
	 * @param controller the JInput Controller (joystick) to wrap
	 */
	public StickDevice(Controller controller) {
		super();

		this.controller = controller;
		this.name = controller.getName();
		
		// The name is never null, because it is used as a map key and in file names.
		if(name == null)
			name = "noName";
	}

	/**
	 * Returns the system name of the joystick.
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * Returns the components of the joystick.
	 * @return array of components
	 */
	public final Component[] getComponents() {
		return controller.getComponents();
	}

	/**
	 * Polls the joystick input data.
	 * @return true if the controller is still connected, false otherwise
	 */
	public final boolean poll() {
		// On false, Joystick skips the update and keeps the previous axis values.
		return controller.poll();
	}
}
