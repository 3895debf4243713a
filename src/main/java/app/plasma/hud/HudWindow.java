package app.plasma.hud;

import app.plasma.world.HeliRenderLoop;

import org.xith3d.ui.hud.widgets.Label;

/**
 * A HUD label that shows a value of a training for a few seconds.
 */
public final class HudWindow extends Label {

	public HudWindow() {
		super(false, 200.0f, 30.0f);
	}

	/**
	 * Shows the value, then hides it again after some seconds.
	 *
	 * @param value
	 *            the value
	 * @param loop
	 *            the render loop that times the label
	 */
	public final void display(final float value, final HeliRenderLoop loop) {
		// Rounds to one decimal. For 3.14159, times ten is 31.4159, which rounds to 31 and is
		// shown as 3.1.
		this.setText(String.valueOf(Math.round(value * 10.0f) / 10.0f));
		loop.addLabelIntervals(this);
	}
}
