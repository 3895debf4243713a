package app.plasma.registry;

import app.heli.control.Collider;

import org.openmali.FastMath;
import org.openmali.vecmath2.Vector3f;

/**
 * The slip meter: the angle between the heading of the target helicopter and the direction it moves in.
 */
public final class ShadowController extends HudMeter {

	private static ShadowController instance = null;
	private final Vector3f axis = new Vector3f();
	private final Vector3f forward = new Vector3f();
	private final Vector3f side = new Vector3f();

	private ShadowController() {
	}

	public static ShadowController getInstance() {
		if (ShadowController.instance == null) {
			ShadowController.instance = new ShadowController();
		}
		return ShadowController.instance;
	}

	/**
	 * Shows the meter after some frames.
	 */
	public static void scheduleDelay(final int frames) {
		ShadowController.getInstance().showAfter(frames);
	}

	public static boolean isShown() {
		return ShadowController.getInstance().isShowing();
	}

	/**
	 * Lays the meter out again for a new window size.
	 */
	public static void relayout() {
		ShadowController.getInstance().requestRelayout();
	}

	final float getArea() {
		return this.frame.getSlipArea();
	}

	final void setArea(final float area) {
		this.frame.setSlipArea(area);
	}

	final float getX() {
		return this.frame.getHudXSlip();
	}

	final float getY() {
		return this.frame.getHudYSlip();
	}

	final void setMenuChecked(final boolean shown) {
		this.menu.setShowSlipMeter(shown);
	}

	final String getText() {
		final Collider collider;
		if (this.target == null || (collider = this.target.getCollider()) == null) {
			return "";
		}
		final Vector3f velocity = collider.getLinearVelocity();
		// The body x axis is the heading; the vector is reused so no object is made each frame.
		this.axis.set(1.0f, 0.0f, 0.0f);
		collider.rotateToWorld(this.forward, this.axis);
		// The body z axis points sideways; only these two axes count, so climbing and sinking do
		// not change the angle.
		this.axis.set(0.0f, 0.0f, 1.0f);
		collider.rotateToWorld(this.side, this.axis);
		final float forwardSpeed = velocity.dot(this.forward);
		final float sideSpeed = velocity.dot(this.side);
		// 0.25 is 0.5 squared: below 0.5 of horizontal speed the direction is noise, so the meter
		// shows 0°.
		if (forwardSpeed * forwardSpeed + sideSpeed * sideSpeed < 0.25f) {
			return "0\u00b0";
		}
		// Signed degrees in -180..180, e.g. forward 10 and side 10 give 45°.
		return Math.round(FastMath.atan2(sideSpeed, forwardSpeed) * 180.0f / 3.1415927f) + "\u00b0";
	}
}
