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
     * The listeners vector.
     */
	private Vector listeners;
	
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
    private HelicopterModel timer;
    
    /**
     * The primary and secondary particle emitters.
     */
    private ParticleEmitter primaryResult = null;
    private ParticleEmitter secondaryResult = null;
    
	/**
	 * Adds a listener.
	 * @param model
	 */
	public final void addListener(final RotorModel model) {
		listeners.add(model);
	}
	
	/**
	 * Hides rotors depending on the level: all of them from 2 on, only tail rotors at 1.
	 * @param level
	 */
	public final void updateListeners(final int level) {
		for (int i = 0; i < listeners.size(); i++) {
			if ((level >= 2) || ((level >= 1) && ((RotorModel) listeners.get(i)).isTailRotor())) {
				((RotorModel) listeners.get(i)).hide();
			}
		}
	}
	
	/**
	 * Set the source node.
	 * @param target
	 */
	public final void setSource(final CursorTarget target) {
		source = target;
	}
	
    /**
     * Update the model.
     */
	@Override
	public final void update(final long time, final long dt, final TimingMode mode) {
		super.update(time, dt, mode);
		
		for (int i = 0; (i < listeners.size()); ++i) {
			((RotorModel) listeners.get(i)).update(dt, mode);
		}
	}

    /**
     * Reset listeners.
     */
	@Override
	public final void reset(final boolean complete) {
		super.reset(complete);
		
		for (int i = 0; i < listeners.size(); i++) {
			((RotorModel) listeners.get(i)).reset();
		}

		if (primaryResult != null) {
			primaryResult.reset();
		}

		if (secondaryResult != null) {
			secondaryResult.reset();
		}
	}
	
	/**
	 * Returns model info.
	 */
	@Override
	public final HelicopterInfo getInfo() {
		return timer;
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
	 * Returns the node count.
	 * @param isPartial
	 * @return <B>int</B>
	 */
	public final int getCountFor(final boolean isPartial) {
		return source.getCollective(isPartial);
	}
	
	/**
	 * Returns the count of sources.
	 * @return <B>int</B>
	 */
	public final int getSourceCount() {
		return source.getNick();
	}
	
	/**
	 * Returns the sumary count.
	 * @return <B>int</B>
	 */
	public final int getSourceTotal() {
		return source.getRoll();
	}
	
	/**
	 * Sets the range.
	 * @param index
	 * @param max
	 * @param min
	 */
	public final void setRange(final int index, final float max, final float min) {
		maxValues[index] = max;
		minValues[index] = min;
    }
	
	/**
	 * Returns the max value.
	 * @param i
	 * @return <B>float</B>
	 */
	public final float getMax(final int i) {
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
	public final void refreshResults() {
				
		AerodynamicProvider provider;
		if ((provider = (AerodynamicProvider) getCollider()) != null) {
			AerodynamicModel model;
			if ((model = provider.getAerodynamicModel()).primaryIntensity > 0.2) {
				primaryResult = new ParticleEmitter(renderLoop, getCollider(), model.primaryIntensity, model.primaryRate,
						model.primaryTexture, model.primaryLifetime, model.primarySize, model.primaryFade,	model.primarySpeed, model.primaryDirection[0], 
						model.primaryDirection[1], model.primaryDirection[2], model.primaryOffset[0] * getScale(), model.primaryOffset[1] * getScale(), 
						model.primaryOffset[2] * getScale(), model.primaryVelocity[0], model.primaryVelocity[1], model.primaryVelocity[2], model.primaryGravity);
			}
			else {
				primaryResult = null;
			}
			
			if (model.secondaryIntensity > 0.2) {
				secondaryResult = new ParticleEmitter(renderLoop, getCollider(), model.secondaryIntensity, model.secondaryRate, 
						model.secondaryTexture, model.secondaryLifetime, model.secondarySize, model.secondaryFade, model.secondarySpeed,
						model.secondaryDirection[0], model.secondaryDirection[1], model.secondaryDirection[2], model.secondaryOffset[0] * getScale(), 
						model.secondaryOffset[1] * getScale(), model.secondaryOffset[2] * getScale(), model.secondaryVelocity[0], 
						model.secondaryVelocity[1], model.secondaryVelocity[2], model.secondaryGravity);
				
			}
			else {
				secondaryResult = null;
			}
		}
		else {
			primaryResult = null;
			secondaryResult = null;
		}
	}
	
	/**
	 * Returns primary result node.
	 * @return <B>ParticleEmitter</B>
	 */
	public final ParticleEmitter getPrimaryResult() {
		return primaryResult;
	}
	
	/**
	 * Returns the secondary result node.
	 * @return <B>ParticleEmitter</B>
	 */
	public final ParticleEmitter getSecondaryResult() {
		return secondaryResult;
	}
    	
	/**
	 * Constructor.
	 * @param modelName
	 * @param textureName
	 * @param loop
	 * @param isAPU
	 * @param isCrippled
	 */
	public SimObject(final String modelName, final String textureName, final HeliRenderLoop loop, final boolean isAPU, final boolean isCrippled) {
		super(modelName, textureName, false, loop);
		
		listeners = new Vector();
		
		controlMode = Settings.getInstance().getControlMode();
		expo = Settings.getInstance().getExpo();
		dualRate = Settings.getInstance().getDualRate();
	
		remote = false;
		
		source = null;
		timer = new HelicopterModel(modelName, isAPU, isCrippled);
		
		initialize();
	}
	
}
