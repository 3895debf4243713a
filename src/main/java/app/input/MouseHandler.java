package app.input;

import app.plasma.world.HeliRenderLoop;
import app.settings.GameOptions;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.Timer;

/**
 * Applies the mouse options to the 3D view: hides the mouse pointer over
 * the view, and keeps the screen saver off by nudging the pointer now and
 * then.
 */
public final class MouseHandler implements ActionListener {
	private static MouseHandler instance = null;

	private Robot robot;
	private Timer timer;

	private MouseHandler() {
	}

	public static MouseHandler getInstance() {
		if (instance == null)
			instance = new MouseHandler();
		return instance;
	}

	/**
	 * Applies the mouse options to the view of the engine.
	 * @param loop the engine
	 */
	public final void register(HeliRenderLoop loop) {
		Component view = loop.getCanvasPanel();
		if (GameOptions.getInstance().isHideMouse()) {
			// A new TYPE_INT_ARGB pixel is fully transparent, so this cursor shows nothing over
			// the view.
			BufferedImage blank = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
			view.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(blank, new Point(0, 0), "hidden"));
		}
		// The null check stops a repeated register from starting a second timer.
		if (GameOptions.getInstance().isDeactiveScreenSaver() && this.timer == null) {
			try {
				this.robot = new Robot();
				// Fires every 30 seconds.
				this.timer = new Timer(30000, this);
				this.timer.start();
			} catch (AWTException e) {
				// The timer stays null here, so a later register tries again.
				System.out.println("Screen saver can't be kept off");
			}
		}
	}

	/**
	 * Moves the pointer one pixel and back.
	 */
	public final void actionPerformed(ActionEvent e) {
		PointerInfo pointer = MouseInfo.getPointerInfo();
		// With no pointer position there is nothing to nudge.
		if (pointer == null)
			return;
		Point p = pointer.getLocation();
		// Moving one pixel and straight back counts as input, yet leaves the pointer where it was.
		this.robot.mouseMove(p.x + 1, p.y);
		this.robot.mouseMove(p.x, p.y);
	}
}
