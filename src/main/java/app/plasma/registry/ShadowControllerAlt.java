package app.plasma.registry;

import app.heli.control.Collider;

import org.openmali.vecmath2.Vector3f;

/**
 * The side meter: the sideways speed of the target helicopter, in m/s.
 */
public final class ShadowControllerAlt extends HudMeter {

	private static ShadowControllerAlt instance = null;
	private final Vector3f axis = new Vector3f();
	private final Vector3f side = new Vector3f();

	private ShadowControllerAlt() {
	}

	public static ShadowControllerAlt getInstance() {
		if (ShadowControllerAlt.instance == null) {
			ShadowControllerAlt.instance = new ShadowControllerAlt();
		}
		return ShadowControllerAlt.instance;
	}

	/**
	 * Shows the meter after some frames.
	 */
	public static void scheduleDelay(final int frames) {
		ShadowControllerAlt.getInstance().showAfter(frames);
	}

	public static boolean isShown() {
		return ShadowControllerAlt.getInstance().isShowing();
	}

	/**
	 * Lays the meter out again for a new window size.
	 */
	public static void relayout() {
		ShadowControllerAlt.getInstance().requestRelayout();
	}

	/**
	 * Shows the meter when hidden, hides it when shown.
	 */
	public final void toggle() {
		this.requestToggle();
	}

	final float getArea() {
		return this.frame.getSideArea();
	}

	final void setArea(final float area) {
		this.frame.setSideArea(area);
	}

	final float getX() {
		return this.frame.getHudXSide();
	}

	final float getY() {
		return this.frame.getHudYSide();
	}

	final void setMenuChecked(final boolean shown) {
		this.menu.setShowSideMeter(shown);
	}

	final String getText() {
		final Collider collider;
		if (this.target == null || (collider = this.target.getCollider()) == null) {
			return "";
		}
		// The body z axis is sideways, as in the slip meter; the sign of the speed tells the side.
		this.axis.set(0.0f, 0.0f, 1.0f);
		collider.rotateToWorld(this.side, this.axis);
		// Rounds to one decimal, e.g. 3.14159 gives 31.4159, then 31, then 3.1; halves round up,
		// so -1.25 gives -1.2.
		return Math.round(10.0f * collider.getLinearVelocity().dot(this.side)) / 10.0f + " m/s";
	}
}
