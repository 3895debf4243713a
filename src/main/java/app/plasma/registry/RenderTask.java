package app.plasma.registry;

import app.model.Helicopter;
import app.model.LampNode;
import app.model.NodeEntry;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.SimulationState;

import java.util.Vector;

import org.xith3d.loop.UpdatingThread.TimingMode;

/**
 * The per-frame work of the render loop: it makes the scene changes queued by other threads (nodes, airports), moves
 * the helicopters' meshes to their bodies, moves the camera, updates the highlights, the pause on focus loss and the
 * status line.
 */
public final class RenderTask extends ScheduledBase {

	private static RenderTask instance = null;
	private final HeliRenderLoop renderLoop;

	private RenderTask(final HeliRenderLoop renderLoop) {
		this.renderLoop = renderLoop;
	}

	/**
	 * Gets the render task of a render loop.
	 *
	 * @param renderLoop
	 *            the render loop
	 * @return the task
	 */
	public static RenderTask getInstance(final HeliRenderLoop renderLoop) {
		// A request from a different render loop replaces the held task, so the returned task is
		// always bound to the loop asked for.
		if (RenderTask.instance == null || RenderTask.instance.renderLoop != renderLoop) {
			RenderTask.instance = new RenderTask(renderLoop);
		}
		return RenderTask.instance;
	}

	@Override
	public final boolean isPersistent() {
		return true;
	}

	public final void update(final long gameTime, final long frameTime, final TimingMode timingMode) {
		// Removals run before additions, so a node removed and queued again in the same frame ends
		// attached.
		final Object[] removed = RenderTask.drain(this.renderLoop.getRemovedRenderables());
		for (int i = 0; i < removed.length; i++) {
			final NodeEntry entry = (NodeEntry) removed[i];
			entry.getBranchGroup().removeChild(entry.getNode());
		}
		final Object[] added = RenderTask.drain(this.renderLoop.getRenderables());
		for (int i = 0; i < added.length; i++) {
			final NodeEntry entry = (NodeEntry) added[i];
			// Nodes that already have a parent are skipped, so a duplicate queue entry does not
			// add a node twice.
			if (entry.getNode().getParent() == null) {
				entry.getBranchGroup().addChild(entry.getNode());
			}
		}
		// Airports follow the same order: old ones leave before new ones are attached.
		final Object[] previousAirports = RenderTask.drain(this.renderLoop.getPreviousAirports());
		for (int i = 0; i < previousAirports.length; i++) {
			this.renderLoop.getRootBranch().removeChild((LampNode) previousAirports[i]);
		}
		final Object[] airports = RenderTask.drain(this.renderLoop.getAirports());
		for (int i = 0; i < airports.length; i++) {
			if (((LampNode) airports[i]).getParent() == null) {
				this.renderLoop.getRootBranch().addChild((LampNode) airports[i]);
			}
		}
		// Iterates a snapshot, so the list may change while the helicopters update.
		final Object[] helicopters = this.renderLoop.getHelicopters().toArray();
		for (int i = 0; i < helicopters.length; i++) {
			((Helicopter) helicopters[i]).update(gameTime, frameTime, timingMode);
		}
		final Helicopter replayed = SimulationState.getInstance().getHelicopter();
		if (replayed != null) {
			replayed.update(gameTime, frameTime, timingMode);
		}
		// The camera moves after the helicopters, so it follows their positions from this frame.
		OrbitCamera.getInstance().update(timingMode.getSecondsAsFloat(frameTime));
		this.renderLoop.updateHighlights();
		this.renderLoop.checkPauseState();
		HeliRenderLoop.updateStatusLine();
	}

	/**
	 * Copying and emptying under the queue's own lock means an entry added by another thread lands
	 * in this batch or the next, never between.
	 */
	private static Object[] drain(final Vector queue) {
		synchronized (queue) {
			final Object[] entries = queue.toArray();
			queue.removeAllElements();
			return entries;
		}
	}
}
