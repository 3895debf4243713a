package app.plasma.registry;

import org.openmali.FastMath;
import org.openmali.vecmath2.Tuple3f;

/**
 * The wind meter: the speed of the wind in m/s and the direction it blows to, in degrees.
 */
public final class WindMeter extends HudMeter {

	private static WindMeter instance = null;
	private final Tuple3f wind = new Tuple3f();

	private WindMeter() {
	}

	public static WindMeter getInstance() {
		if (WindMeter.instance == null) {
			WindMeter.instance = new WindMeter();
		}
		return WindMeter.instance;
	}

	/**
	 * Shows the meter after some frames.
	 */
	public static void scheduleDelay(final int frames) {
		WindMeter.getInstance().showAfter(frames);
	}

	public static boolean isShown() {
		return WindMeter.getInstance().isShowing();
	}

	/**
	 * Lays the meter out again for a new window size.
	 */
	public static void relayout() {
		WindMeter.getInstance().requestRelayout();
	}

	/**
	 * Shows the meter when hidden, hides it when shown.
	 */
	public final void toggle() {
		this.requestToggle();
	}

	final float getArea() {
		return this.frame.getWindArea();
	}

	final void setArea(final float area) {
		this.frame.setWindArea(area);
	}

	final float getX() {
		return this.frame.getHudXWind();
	}

	final float getY() {
		return this.frame.getHudYWind();
	}

	final void setMenuChecked(final boolean shown) {
		this.menu.setShowWindMeter(shown);
	}

	final String getText() {
		// Jitter fills the reused tuple with the current wind.
		Jitter.getInstance().writeTo(this.wind);
		// Only the horizontal wind counts; y is left out.
		final float speed = FastMath.sqrt(this.wind.getX() * this.wind.getX() + this.wind.getZ() * this.wind.getZ());
		final int direction = Math.round(FastMath.atan2(this.wind.getZ(), this.wind.getX()) * 180.0f / 3.1415927f);
		// atan2 gives -180..180; adding 360 before the modulo maps it to 0..359, e.g. -90 gives
		// 270.
		return Math.round(10.0f * speed) / 10.0f + " m/s " + ((direction + 360) % 360) + "\u00b0";
	}
}
