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
		super(owner, title, false);
	}

	@Override
	public final void setVisible(final boolean visible) {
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
