package app.multiplayer;

import java.awt.Frame;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * A window of the session (chat, pilots) that the session shows, hides and raises from its network threads: those
 * calls run on the event thread.
 */
abstract class SessionWindow extends JDialog {

	private static final long serialVersionUID = 1L;

	SessionWindow(final Frame owner, final String title) {
		// Not modal, so the main window stays usable while this one is open.
		super(owner, title, false);
	}

	/**
	 * Puts the window where it was last, or at its packed size at the position when no size was stored; closing it
	 * only hides it.
	 */
	protected final void place(final int x, final int y, final int width, final int height) {
		setDefaultCloseOperation(HIDE_ON_CLOSE);

		// A zero or negative stored size means none was stored, so the packed size is used
		// instead.
		if (width > 0 && height > 0) {
			setBounds(x, y, width, height);
		}
		else {
			pack();
			setLocation(x, y);
		}
	}

	@Override
	public final void setVisible(final boolean visible) {
		// On the event thread the change happens at once. From any other thread it is queued, so
		// it may take effect after this call returns.
		if (SwingUtilities.isEventDispatchThread()) {
			super.setVisible(visible);
			return;
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				SessionWindow.super.setVisible(visible);
			}
		});
	}

	@Override
	public final void toFront() {
		// Same rule as setVisible: queued when called off the event thread.
		if (SwingUtilities.isEventDispatchThread()) {
			super.toFront();
			return;
		}

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				SessionWindow.super.toFront();
			}
		});
	}
}
