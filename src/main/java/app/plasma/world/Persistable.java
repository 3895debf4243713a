package app.plasma.world;

import app.model.Helicopter;

/**
 * A part of the engine that follows the helicopter selected as camera and HUD target.
 */
public interface Persistable {

	/**
	 * Sets the helicopter to follow.
	 *
	 * @param helicopter
	 *            the target, or null
	 */
	void setTarget(Helicopter helicopter);
}
