package app.physics.particles;

import app.heli.control.Collider;
import app.model.Helicopter;
import app.model.NodeEntry;
import app.model.SimObject;
import app.plasma.particle.ParticleEmitter;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.Persistable;

/**
 * Shows the smoke and exhaust particles of the target helicopter in the scene.
 */
public final class ParticleManager implements Persistable {

	private static ParticleManager instance = null;
	private HeliRenderLoop engine = null;
	private Collider collider = null;
	private ParticleEmitter primary = null;
	private ParticleEmitter secondary = null;

	private ParticleManager() {
	}

	public static ParticleManager getInstance() {
		if (ParticleManager.instance == null) {
			ParticleManager.instance = new ParticleManager();
		}
		return ParticleManager.instance;
	}

	public final void setEngine(final HeliRenderLoop engine) {
		this.engine = engine;
	}

	/**
	 * Shows the particles of the helicopter, hiding those shown before.
	 */
	public final void setTarget(final Helicopter helicopter) {
		// Hiding first clears primary, secondary and collider, so the new target starts from an
		// empty state.
		this.setCollider(null);
		// Only a SimObject with a collider shows particles; any other target leaves nothing shown.
		if (helicopter instanceof SimObject && helicopter.getCollider() != null) {
			this.collider = helicopter.getCollider();
			this.primary = ((SimObject) helicopter).getPrimaryEmitter();
			this.secondary = ((SimObject) helicopter).getSecondaryEmitter();
			this.show(this.primary);
			this.show(this.secondary);
		}
	}

	/**
	 * Keeps the particles shown only if they belong to the body; null hides them.
	 *
	 * @param collider
	 *            the body of the helicopter whose particles stay shown
	 */
	public final void setCollider(final Collider collider) {
		// Passing the same collider keeps the particles. Passing null or another collider hides
		// whatever is shown.
		if (this.collider != null && this.collider != collider) {
			this.hide(this.primary);
			this.hide(this.secondary);
			this.primary = null;
			this.secondary = null;
			this.collider = null;
		}
	}

	private void show(final ParticleEmitter emitter) {
		if (emitter != null) {
			// The emitter is reset before it is shown again, so it restarts rather than
			// continuing. setEngine must have been called first.
			emitter.reset();
			this.engine.addRenderable(new NodeEntry(emitter.getNode(), this.engine.getRootBranch()));
		}
	}

	private void hide(final ParticleEmitter emitter) {
		if (emitter != null) {
			this.engine.removeRenderable(new NodeEntry(emitter.getNode(), this.engine.getRootBranch()));
		}
	}
}
