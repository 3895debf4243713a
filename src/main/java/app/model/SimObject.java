package app.model;

import java.util.Vector;

import org.xith3d.loop.UpdatingThread.TimingMode;

import app.control.CursorTarget;
import app.heli.control.flight.AerodynamicModel;
import app.heli.sim.scene.aero.AerodynamicProvider;
import app.plasma.particle.ParticleEmitter;
import app.plasma.world.HeliRenderLoop;
import app.settings.Settings;

/**
 * This class represents the simulated object.
 * 
 *
 */
public final class SimObject extends Helicopter
{

    /**
     * The rotors vector.
     */
	private Vector rotors;
	
    /**
     * The source node.
     */
    private CursorTarget source;
    
    /**
     * The lower and upper value bounds.
     */
    private float[] minValues = new float[2];
    private float[] maxValues = new float[2];
        
    /**
     * The helicopter model description.
     */
    private HelicopterModel description;
    
    /**
     * The primary and secondary particle emitters.
     */
    private ParticleEmitter primaryEmitter = null;
    private ParticleEmitter secondaryEmitter = null;
    
	/**
	 * Adds a rotor.
	 * @param model
	 */
	public final void addRotor(final RotorModel model) {
		rotors.add(model);
	}
	
	/**
	 * Hides rotors depending on the level: all of them from 2 on, only tail rotors at 1.
	 * @param level
	 */
	public final void hideRotors(final int level) {
		for (int i = 0; i < rotors.size(); i++) {
			// A level of 0 or below hides nothing, 1 hides only tail rotors, and 2 or more hides
			// all of them.
			if ((level >= 2) || ((level >= 1) && ((RotorModel) rotors.get(i)).isTailRotor())) {
				((RotorModel) rotors.get(i)).hide();
			}
		}
	}
	
	/**
	 * Set the source node.
	 * @param target
	 */
	public final void setSource(final CursorTarget target) {
		// The getSource methods dereference source, so it must be set before any of them is
		// called. The constructor leaves it null.
		source = target;
	}
	
    /**
     * Update the model.
     */
	@Override
	public final void update(final long time, final long dt, final TimingMode mode) {
		// The base update runs first, then each rotor is advanced by the same dt and timing mode.
		super.update(time, dt, mode);
		
		for (int i = 0; (i < rotors.size()); ++i) {
			((RotorModel) rotors.get(i)).update(dt, mode);
		}
	}

    /**
     * Reset rotors.
     */
	@Override
	public final void reset(final boolean complete) {
		super.reset(complete);
		
		for (int i = 0; i < rotors.size(); i++) {
			((RotorModel) rotors.get(i)).reset();
		}

		// Either emitter can be null after refreshEmitters, so both are checked.
		if (primaryEmitter != null) {
			primaryEmitter.reset();
		}

		if (secondaryEmitter != null) {
			secondaryEmitter.reset();
		}
	}
	
	/**
	 * Returns model info.
	 */
	@Override
	public final HelicopterInfo getInfo() {
		return description;
	}
	
	/**
	 * Return the node value.
	 * @param i
	 * @return float
	 */
	public final float getSourceValue(final int i) {
		return ((source.getRotorSpeed(i)));
	}
	
	/**
	 * Returns the collective of the source, or the pitch of its tail rotor.
	 * @param tail
	 * @return <B>int</B>
	 */
	public final int getSourceCollective(final boolean tail) {
		return source.getCollective(tail);
	}
	
	/**
	 * Returns the nick input of the source.
	 * @return <B>int</B>
	 */
	public final int getSourceNick() {
		return source.getNick();
	}
	
	/**
	 * Returns the sumary count.
	 * @return <B>int</B>
	 */
	public final int getSourceTotal() {
		// This returns the source's roll value.
		return source.getRoll();
	}
	
	/**
	 * Sets the range.
	 * @param index
	 * @param max
	 * @param min
	 */
	public final void setRange(final int index, final float max, final float min) {
		// The argument order is max before min. The index must be 0 or 1.
		maxValues[index] = max;
		minValues[index] = min;
    }
	
	/**
	 * Returns the max value.
	 * @param i
	 * @return <B>float</B>
	 */
	public final float getMax(final int i) {
		// Any index above 1 reads the range at index 0, and a negative index throws.
		if (i > 1) {
			return maxValues[0];
		}
		else {
			return maxValues[i];
		}
	}
	
	/**
	 * Returns the min value.
	 * @param i
	 * @return <B>float</B>
	 */
	public final float getMin(final int i) {
		// Same fallback as getMax: indices above 1 use index 0.
		if (i > 1) {
			return minValues[0];
		}
		else {
			return minValues[i];
		}
	}
    
	/**
	 * Rebuilds the primary and secondary particle emitters from the aerodynamic model.
	 */
	public final void refreshEmitters() {
				
		// getCollider must return an AerodynamicProvider or null. A null result clears both
		// emitters.
		final AerodynamicProvider provider = (AerodynamicProvider) getCollider();
		if (provider != null) {
			final AerodynamicModel model = provider.getAerodynamicModel();
			// An emitter is built only when its intensity exceeds 0.2; at 0.2 or below it is
			// dropped. Offsets are multiplied by getScale, so an offset of 1.0 at scale 0.5
			// becomes 0.5.
			if (model.primaryIntensity > 0.2) {
				primaryEmitter = new ParticleEmitter(renderLoop, getCollider(), model.primaryIntensity, model.primaryRate,
						model.primaryTexture, model.primaryLifetime, model.primarySize, model.primaryFade,	model.primarySpeed, model.primaryDirection[0], 
						model.primaryDirection[1], model.primaryDirection[2], model.primaryOffset[0] * getScale(), model.primaryOffset[1] * getScale(), 
						model.primaryOffset[2] * getScale(), model.primaryVelocity[0], model.primaryVelocity[1], model.primaryVelocity[2], model.primaryGravity);
			}
			else {
				primaryEmitter = null;
			}
			
			if (model.secondaryIntensity > 0.2) {
				secondaryEmitter = new ParticleEmitter(renderLoop, getCollider(), model.secondaryIntensity, model.secondaryRate, 
						model.secondaryTexture, model.secondaryLifetime, model.secondarySize, model.secondaryFade, model.secondarySpeed,
						model.secondaryDirection[0], model.secondaryDirection[1], model.secondaryDirection[2], model.secondaryOffset[0] * getScale(), 
						model.secondaryOffset[1] * getScale(), model.secondaryOffset[2] * getScale(), model.secondaryVelocity[0], 
						model.secondaryVelocity[1], model.secondaryVelocity[2], model.secondaryGravity);
				
			}
			else {
				secondaryEmitter = null;
			}
		}
		else {
			primaryEmitter = null;
			secondaryEmitter = null;
		}
	}
	
	/**
	 * Returns primary emitter node.
	 * @return <B>ParticleEmitter</B>
	 */
	public final ParticleEmitter getPrimaryEmitter() {
		return primaryEmitter;
	}
	
	/**
	 * Returns the secondary emitter node.
	 * @return <B>ParticleEmitter</B>
	 */
	public final ParticleEmitter getSecondaryEmitter() {
		return secondaryEmitter;
	}
    	
	/**
	 * Constructor.
	 * @param modelName
	 * @param type
	 * @param loop
	 * @param isMuted
	 * @param isRemote
	 */
	public SimObject(final String modelName, final String type, final HeliRenderLoop loop, final boolean isMuted, final boolean isRemote) {
		super(modelName, type, false, loop);
		
		rotors = new Vector();
		
		// Control mode, expo and dual rate are copied from the settings once, at construction.
		controlMode = Settings.getInstance().getControlMode();
		expo = Settings.getInstance().getExpo();
		dualRate = Settings.getInstance().getDualRate();
	
		// remote is always false here, and isRemote only reaches the description.
		remote = false;
		
		source = null;
		description = new HelicopterModel(modelName, isMuted, isRemote);
		
		// initialize runs last, after the rotor list, the settings and the description are in
		// place.
		initialize();
	}
	
}
