package app.plasma.registry;

import app.paths.AppPaths;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.xith3d.base.Xith3DEnvironment;
import org.xith3d.loop.UpdatingThread.TimingMode;

/**
 * Takes a screenshot of the canvas in the render loop, in the frame after it was requested, and writes it as a PNG
 * file into the data directory.
 */
public final class ScreenshotCapture extends ScheduledBase {

	private static ScreenshotCapture instance = null;
	private Xith3DEnvironment environment = null;
	/**
	 * Volatile, so a request set on another thread is seen by the render loop.
	 */
	private volatile boolean requested = false;

	private ScreenshotCapture() {
	}

	public static ScreenshotCapture getInstance() {
		if (ScreenshotCapture.instance == null) {
			ScreenshotCapture.instance = new ScreenshotCapture();
		}
		return ScreenshotCapture.instance;
	}

	public final void setEnvironment(final Xith3DEnvironment environment) {
		this.environment = environment;
	}

	/**
	 * Requests a screenshot.
	 */
	public final void requestScreenshot() {
		this.requested = true;
	}

	@Override
	public final boolean isPersistent() {
		return true;
	}

	public final void update(final long gameTime, final long frameTime, final TimingMode timingMode) {
		if (!this.requested) {
			return;
		}
		// Cleared before capturing, so a skipped or failed shot is not retried.
		this.requested = false;
		final Component component = this.environment.getCanvas().getPeer().getComponent();
		// A BufferedImage cannot have a width or height of 0, so a collapsed canvas is skipped.
		if (component.getWidth() <= 0 || component.getHeight() <= 0) {
			return;
		}
		final BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
		final Graphics graphics = image.getGraphics();
		component.paint(graphics);
		graphics.dispose();
		// The name carries the current time in milliseconds, so successive shots get distinct
		// files.
		final File file = new File(AppPaths.getDataDirectory() + "Screenshot" + System.currentTimeMillis() + ".png");
		try {
			file.getParentFile().mkdirs();
			ImageIO.write(image, "png", file);
		} catch (IOException e) {
			// A write failure is only printed, and the frame goes on.
			System.out.println("Unable to write screenshot " + file.getPath());
		}
	}
}
