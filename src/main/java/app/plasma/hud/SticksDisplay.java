package app.plasma.hud;

import app.plasma.registry.HudOverlay;
import app.ui.menu.MainFrame;

import org.xith3d.ui.hud.HUD;
import org.xith3d.ui.hud.base.Widget;

/**
 * The HUD widget of the sticks display: the positions of both sticks, in percent of their travel.
 */
public final class SticksDisplay extends Widget {

	private final MainFrame layout;
	private final int[] positions;

	public SticksDisplay(final HUD hud, final MainFrame layout, final HudOverlay overlay, final float size, final float height) {
		super(size, height);
		this.layout = layout;
		// Four slots: left horizontal, left vertical, right horizontal, right vertical, in the
		// order setStickPositions fills them.
		this.positions = new int[4];
	}

	/**
	 * Centres both sticks.
	 */
	public final void reset() {
		this.setStickPositions(0, 0, 0, 0);
	}

	/**
	 * Scales the area of the display in the layout; the display is built again with it.
	 *
	 * @param factor
	 *            the factor of the area
	 */
	public final void scaleArea(final float factor) {
		// The factor multiplies the stored area, so 2 doubles it and repeated calls compound.
		this.layout.setHudArea(this.layout.getHudArea() * factor);
	}

	/**
	 * Sets the stick positions, each from -100 to 100.
	 */
	public final void setStickPositions(final int leftHorizontal, final int leftVertical, final int rightHorizontal, final int rightVertical) {
		// The values are stored as given; nothing here clamps them to -100..100.
		this.positions[0] = leftHorizontal;
		this.positions[1] = leftVertical;
		this.positions[2] = rightHorizontal;
		this.positions[3] = rightVertical;
	}
}
