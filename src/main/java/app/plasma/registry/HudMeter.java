package app.plasma.registry;

import app.model.Helicopter;
import app.plasma.world.Persistable;
import app.ui.menu.HeliViewMenu;
import app.ui.menu.MainFrame;

import org.openmali.FastMath;
import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.ui.hud.HUD;
import org.xith3d.ui.hud.widgets.Label;

/**
 * A HUD meter showing one value of the target helicopter. Like the sticks display, it is shown after a delay, shown,
 * hidden or toggled on request, resized by a factor and laid out again when the window changes; its area and
 * position are the frame's, and the view menu's check item follows its visibility. All changes are made in the
 * render loop.
 */
abstract class HudMeter extends ScheduledBase implements Persistable {

	private HUD hud = null;
	private Label display = null;
	/**
	 * Frames left until the meter is shown. 0 means no show is pending, and 1 shows it in the next
	 * update.
	 */
	private int showCountdown = 0;
	private boolean hideRequested = false;
	private boolean toggleRequested = false;
	/**
	 * Only a factor above 0 counts as pending, so a factor of 0 or below is never applied.
	 */
	private float pendingFactor = 0.0f;
	private boolean relayoutRequested = false;
	protected MainFrame frame = null;
	protected HeliViewMenu menu = null;
	protected Helicopter target = null;

	HudMeter() {
	}

	public final void setHud(final HUD hud) {
		this.hud = hud;
	}

	public final void setFrame(final MainFrame frame) {
		this.frame = frame;
	}

	public final void setDisplayMenu(final HeliViewMenu menu) {
		this.menu = menu;
	}

	public final void setTarget(final Helicopter helicopter) {
		this.target = helicopter;
	}

	@Override
	public final boolean isPersistent() {
		return true;
	}

	/**
	 * Shows the meter in the next frame.
	 */
	public final void requestShow() {
		this.showCountdown = 1;
	}

	/**
	 * Hides the meter.
	 */
	public final void requestHide() {
		this.hideRequested = true;
	}

	/**
	 * Resizes the meter.
	 *
	 * @param factor
	 *            the factor of its area
	 */
	public final void resize(final float factor) {
		this.pendingFactor = factor;
	}

	final void showAfter(final int frames) {
		this.showCountdown = frames;
	}

	final void requestToggle() {
		this.toggleRequested = true;
	}

	final void requestRelayout() {
		this.relayoutRequested = true;
	}

	final boolean isShowing() {
		return this.display != null;
	}

	public final void update(final long gameTime, final long frameTime, final TimingMode timingMode) {
		// Scaling sets the relayout flag, so a shown meter is rebuilt at the new area in this same
		// update.
		if (this.pendingFactor > 0.0f) {
			this.setArea(this.getArea() * this.pendingFactor);
			this.pendingFactor = 0.0f;
			this.relayoutRequested = true;
		}
		if (this.relayoutRequested) {
			if (this.display != null) {
				this.remove();
				// Counting down from 1 lets the show step below rebuild the meter with the current
				// area and position in this same update.
				this.showCountdown = 1;
			}
			this.relayoutRequested = false;
		}
		// Decrements only while positive and builds the label when the count reaches 0, never
		// while one is shown. showAfter(3) builds it on the third update.
		if (this.showCountdown > 0 && --this.showCountdown == 0 && this.display == null) {
			final float width = FastMath.sqrt(this.getArea());
			// The width is the square root of the area: area 10000 gives width 100. The height is
			// a quarter of the HUD height equal to that width.
			this.display = new Label(false, width, this.hud.getCoordinatesConverter().getEqualHeight(width) * 0.25f);
			SceneManager.getInstance().addWidgetAt(this.display, this.getX(), this.getY());
			this.setChecked(true);
		}
		// Hide runs after show, so a show and a hide that fall in the same update leave the meter
		// hidden.
		if (this.hideRequested) {
			if (this.display != null) {
				this.remove();
			}
			this.hideRequested = false;
		}
		if (this.toggleRequested) {
			if (this.display == null) {
				// The show step has already run, so a hidden meter toggled on appears in the next
				// update.
				this.showCountdown = 1;
			} else {
				this.remove();
			}
			this.toggleRequested = false;
		}
		if (this.display != null) {
			this.display.setText(this.getText());
		}
	}

	private void remove() {
		SceneManager.getInstance().removeWidget(this.display);
		this.display = null;
		this.setChecked(false);
	}

	/**
	 * Without a menu the check item is left alone.
	 */
	private void setChecked(final boolean shown) {
		if (this.menu != null) {
			this.setMenuChecked(shown);
		}
	}

	/** The area of the meter in the frame's settings. */
	abstract float getArea();

	abstract void setArea(float area);

	/** The position of the meter in the frame's settings. */
	abstract float getX();

	abstract float getY();

	/** Checks or unchecks the meter's item of the view menu. */
	abstract void setMenuChecked(boolean shown);

	/** The value shown, from the target helicopter. */
	abstract String getText();
}
