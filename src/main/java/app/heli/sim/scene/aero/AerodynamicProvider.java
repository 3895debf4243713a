package app.heli.sim.scene.aero;

import app.heli.control.flight.AerodynamicModel;

/**
 * A model with smoke and dust effects.
 */
public interface AerodynamicProvider
{
	/**
	 * Provides the model behind this helicopter's smoke and dust effects.
	 */
	public abstract AerodynamicModel getAerodynamicModel();
}
