package app.multiplayer;

import Messages.RemoteStatusMessage;

import org.openmali.vecmath2.Matrix3f;

import app.heli.control.Collider;
import app.model.Helicopter;

/**
 * Puts a remote pilot's helicopter to the position and attitude he sent; its body moves
 * by these states only, so it is stopped at each of them.
 */
public final class StatusSink {

	private final Helicopter helicopter;

	private final Matrix3f rotation = new Matrix3f();

	public StatusSink(final Helicopter helicopter) {
		this.helicopter = helicopter;
	}

	public final void applyStatus(final RemoteStatusMessage status) {
		final Collider collider = this.helicopter.getCollider();
		// A helicopter without a collider ignores the status.
		if (collider == null) {
			return;
		}

		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				// The status holds the matrix row by row: element (row, column) is at
				// row*3+column, e.g. (1, 2) at 5.
				this.rotation.set(row, column, status.rotation[row * 3 + column]);
			}
		}

		collider.setPosition(status.positionX, status.positionY, status.positionZ);
		collider.setRotation(this.rotation);
		// Position and rotation are both set before the state is refreshed and the model prepared.
		collider.refreshState();

		this.helicopter.prepare();
	}
}
