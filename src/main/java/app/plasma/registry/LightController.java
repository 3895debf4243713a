package app.plasma.registry;

import app.model.SimObject;

/**
 * The stall meter: the main rotor speed of the target helicopter, in percent of its nominal speed.
 */
public final class LightController extends HudMeter {

	private static LightController instance = null;

	private LightController() {
	}

	/**
	 * Created on the first call; the check is not synchronized.
	 */
	public static LightController getInstance() {
		if (LightController.instance == null) {
			LightController.instance = new LightController();
		}
		return LightController.instance;
	}

	/**
	 * Shows the meter after some frames.
	 */
	public static void scheduleDelay(final int frames) {
		LightController.getInstance().showAfter(frames);
	}

	public static boolean isShown() {
		return LightController.getInstance().isShowing();
	}

	/**
	 * Lays the meter out again for a new window size.
	 */
	public static void relayout() {
		LightController.getInstance().requestRelayout();
	}

	final float getArea() {
		return this.frame.getStallArea();
	}

	final void setArea(final float area) {
		this.frame.setStallArea(area);
	}

	final float getX() {
		return this.frame.getHudXStall();
	}

	final float getY() {
		return this.frame.getHudYStall();
	}

	final void setMenuChecked(final boolean shown) {
		this.menu.setShowStallMeter(shown);
	}

	final String getText() {
		// Only a SimObject target gives a value. Any other target, or none, shows empty text.
		if (!(this.target instanceof SimObject)) {
			return "";
		}
		// A source value of 0.973 shows as "97 %".
		return Math.round(100.0f * ((SimObject) this.target).getSourceValue(0)) + " %";
	}
}
