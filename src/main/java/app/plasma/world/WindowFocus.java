package app.plasma.world;

import java.awt.KeyboardFocusManager;

/**
 * Tells whether the program's windows have lost the focus to another application.
 */
public final class WindowFocus {

	private static WindowFocus instance = null;

	private WindowFocus() {
	}

	public static WindowFocus getInstance() {
		if (WindowFocus.instance == null) {
			WindowFocus.instance = new WindowFocus();
		}
		return WindowFocus.instance;
	}

	/**
	 * Returns true while none of the program's windows is active.
	 *
	 * @return true when the focus is lost
	 */
	public final boolean isFocusLost() {
		// getActiveWindow gives only windows of this application. Null means the focus is in
		// another application or no window is shown.
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow() == null;
	}
}
