package app.model;

import app.mesh.ModelWrapper;
import app.plasma.world.HeliRenderLoop;

/**
 * A balloon of the balloon training; once popped it shows its destroyed model.
 * 
 * 
 */
public final class Balloon extends Helicopter 
{

	/**
	 * The mesh and shadow mesh of the popped balloon.
	 */
	private ModelWrapper destroyedModel;
	private ModelWrapper destroyedShadow;
	
	/**
	 * Constructor.
	 * @param file the balloon file, relative to the balloon folder
	 * @param loop
	 */
	public Balloon(final String file, final HeliRenderLoop loop) {
		super(file, "Balloon", true, loop);
		
		// Runs after the super constructor, because the sets it creates need the file name set
		// there.
		initialize();
	}
	
	/**
	 * Sets the mesh of the popped balloon.
	 * @param model
	 */
	public final void setDestroyedModel(final ModelWrapper model) {
		destroyedModel = model;
	}
	
	/**
	 * Sets the shadow mesh of the popped balloon.
	 * @param model
	 */
	public final void setDestroyedShadow(final ModelWrapper model) {
		destroyedShadow = model;
	}
	
	/**
	 * Pops the balloon: it shows its destroyed mesh and shadow.
	 */
	public final void clear() {
		// The mesh goes first because setShadow attaches the new shadow using the transform of the
		// current mesh.
		setModel(destroyedModel);
		setShadow(destroyedShadow);
	}
	
}
