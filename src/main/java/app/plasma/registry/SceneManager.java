package app.plasma.registry;

import app.physics.rope.Collidable;
import app.plasma.world.HeliRenderLoop;
import app.scene.marker.ModelProp;
import app.scene.marker.Updatable2;
import app.settings.AppSettings;

import java.util.Vector;

import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.loop.opscheduler.ScheduledOperation;
import org.xith3d.ui.hud.HUD;
import org.xith3d.ui.hud.base.Widget;

/**
 * Runs the per-frame work of the scene in the render loop: the HUD effects and widgets, the controllers, the entities
 * (props turning to the viewer, training objects, ropes), the step tasks (ropes the physics steps) and the deferred
 * saving of the training settings.
 */
public final class SceneManager extends ScheduledBase {

	private static SceneManager instance = null;
	private HeliRenderLoop renderer = null;
	private HUD hud = null;
	private final Vector effects = new Vector();
	private final Vector controllers = new Vector();
	private final Vector entities = new Vector();
	private final Vector stepTasks = new Vector();
	private final Vector widgetsToAdd = new Vector();
	private final Vector widgetsToRemove = new Vector();
	/**
	 * Volatile, so a request set on another thread is seen by the render loop.
	 */
	private volatile boolean saveRequested = false;

	private SceneManager() {
	}

	public static SceneManager getInstance() {
		if (SceneManager.instance == null) {
			SceneManager.instance = new SceneManager();
		}
		return SceneManager.instance;
	}

	public final void setRenderer(final HeliRenderLoop renderer) {
		this.renderer = renderer;
	}

	public final void addHud(final HUD hud) {
		this.hud = hud;
	}

	@Override
	public final boolean isPersistent() {
		return true;
	}

	/**
	 * Adds an operation that is updated every frame.
	 */
	public final void addEffect(final ScheduledOperation effect) {
		this.effects.add(effect);
	}

	/**
	 * Adds an effect (a particle emitter) that is updated every frame.
	 */
	public final void addEffect(final Updatable2 effect) {
		// This overload files the effect with the controllers and updates it through Updatable2,
		// not with the ScheduledOperation effects.
		this.controllers.add(effect);
	}

	public final void addController(final Updatable2 controller) {
		this.controllers.add(controller);
	}

	public final void removeController(final Updatable2 controller) {
		this.controllers.remove(controller);
	}

	/**
	 * Adds an entity that is updated every frame: a prop turning to the viewer, an updatable or a rope.
	 */
	public final void addEntity(final Object entity) {
		this.entities.add(entity);
	}

	public final void removeEntity(final Object entity) {
		this.entities.remove(entity);
	}

	/**
	 * Adds a task that the physics steps (a rope); it is drawn every frame.
	 */
	public final void addStepTask(final Collidable task) {
		this.stepTasks.add(task);
	}

	public final void removeStepTask(final Collidable task) {
		this.stepTasks.remove(task);
	}

	/**
	 * Puts a widget on the HUD in the next frame.
	 */
	public final void addWidgetAt(final Widget widget, final float x, final float y) {
		// The position travels with the widget so it is applied when the render loop adds it.
		this.widgetsToAdd.add(new Object[] { widget, new float[] { x, y } });
	}

	/**
	 * Takes a widget from the HUD in the next frame.
	 */
	public final void removeWidget(final Widget widget) {
		this.widgetsToRemove.add(widget);
	}

	/**
	 * Saves the training settings in the next frame.
	 */
	public final void requestSave() {
		this.saveRequested = true;
	}

	public final void update(final long gameTime, final long frameTime, final TimingMode timingMode) {
		final Object[] added;
		// Copying and clearing under the list's lock keeps a widget queued by another thread from
		// being dropped between toArray and clear.
		synchronized (this.widgetsToAdd) {
			added = this.widgetsToAdd.toArray();
			this.widgetsToAdd.clear();
		}
		// Additions are applied before removals, so a widget added and removed since the last
		// frame ends removed.
		for (int i = 0; i < added.length; i++) {
			final Object[] entry = (Object[]) added[i];
			final float[] position = (float[]) entry[1];
			this.renderer.addWidget((Widget) entry[0], position[0], position[1]);
		}
		final Object[] removed;
		synchronized (this.widgetsToRemove) {
			removed = this.widgetsToRemove.toArray();
			this.widgetsToRemove.clear();
		}
		for (int i = 0; i < removed.length; i++) {
			this.renderer.removeWidget((Widget) removed[i]);
		}
		// The HUD is refreshed only when a widget was taken away.
		if (removed.length > 0 && this.hud != null) {
			this.hud.update();
		}
		// Works on snapshots, so an update may add or remove entries without disturbing this loop.
		final Object[] effectList = this.effects.toArray();
		for (int i = 0; i < effectList.length; i++) {
			final ScheduledOperation effect = (ScheduledOperation) effectList[i];
			// Dead effects are skipped but stay in the list.
			if (effect.isAlive()) {
				effect.update(gameTime, frameTime, timingMode);
			}
		}
		final Object[] controllerList = this.controllers.toArray();
		for (int i = 0; i < controllerList.length; i++) {
			((Updatable2) controllerList[i]).update(frameTime, timingMode);
		}
		final Object[] entityList = this.entities.toArray();
		for (int i = 0; i < entityList.length; i++) {
			final Object entity = entityList[i];
			// The checks run in order, so an entity that is both a ModelProp and an Updatable2 is
			// only aimed, never updated.
			if (entity instanceof ModelProp) {
				((ModelProp) entity).aimAt(OrbitCamera.getInstance().getCameraPos());
			} else if (entity instanceof Updatable2) {
				((Updatable2) entity).update(frameTime, timingMode);
			} else if (entity instanceof Collidable) {
				((Collidable) entity).update();
			}
		}
		final Object[] taskList = this.stepTasks.toArray();
		for (int i = 0; i < taskList.length; i++) {
			((Collidable) taskList[i]).update();
		}
		if (this.saveRequested) {
			// Cleared before saving, so a request made during the save runs again in the next
			// frame.
			this.saveRequested = false;
			AppSettings.getInstance().save();
		}
	}
}
