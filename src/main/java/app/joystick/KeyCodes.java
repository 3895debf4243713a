package app.joystick;

import java.awt.event.KeyEvent;
import java.util.HashMap;

import org.jagatoo.input.devices.components.Key;
import org.jagatoo.input.devices.components.Keys;

/**
 * Maps AWT <code>KeyEvent</code> virtual key codes to jagatoo keys and vice versa.
 * Provides lookup between AWT key codes and jagatoo
 * {@link org.jagatoo.input.devices.components.Key} objects.
 */
public final class KeyCodes {

	/** Singleton instance. */
	private static KeyCodes instance;

	/** Mapping from jagatoo key code to Key object. */
	private static HashMap keyCodeToKey;

	/** Mapping from AWT KeyEvent VK_ code to jagatoo Key object. */
	private static HashMap awtCodeToKey;

	/**
	 * Returns the singleton instance, creating it on first use.
	 */
	public static KeyCodes getInstance() {
		// The static tables are created by the constructor, so getInstance must run before any of
		// the static lookups.
		if(instance == null)
			instance = new KeyCodes();

		return instance;
	}

	/**
	 * Returns if the given java.awt.event.KeyEvent keyCode is mapped to a
	 * jagatoo key.
	 * @param keyCode keyCode from java.awt.event.KeyEvent
	 * @return true if key is mapped
	 */
	public static boolean isMapped(int keyCode) {
		// The map is keyed by autoboxed AWT codes.
		return awtCodeToKey.containsKey(keyCode);
	}

	/**
	 * Converts the AWT keyCode to the jagatoo keyCode
	 * @param keyCode AWT keyCode
	 * @return jagatoo keyCode
	 */
	public static int toKeyCode(int keyCode) {
		// Call this only when isMapped is true; an unmapped code gets null from the map and the
		// call on it fails.
		return ((org.jagatoo.input.devices.components.Key)awtCodeToKey.get(keyCode)).getKeyCode();
	}

	/**
	 * Converts the given keyCode to its name
	 * @param keyCode keyCode
	 * @return name of the given keyCode, or null if it is unknown
	 */
	public static String keyName(int keyCode) {
		// Returns null for codes not registered, and callers may place that null in a table cell.
		String s = null;
		if(keyCodeToKey.containsKey(keyCode))
			s = ((org.jagatoo.input.devices.components.Key)keyCodeToKey.get(keyCode)).getName();

		return s;
	}

	/**
	 * Creates KeyCodes and fills both lookup tables.
	 * @see java.awt.event.KeyEvent
	 */
	private KeyCodes() {
		// The constructor reassigns the static maps; only getInstance creates an instance.
		keyCodeToKey = new HashMap();
		awtCodeToKey = new HashMap();

		// The jagatoo and AWT code spaces differ, so each key is stored in two tables.
		register(Keys.ESCAPE,  KeyEvent.VK_ESCAPE);

		register(Keys.F1,  KeyEvent.VK_F1);
		register(Keys.F2,  KeyEvent.VK_F2);
		register(Keys.F3,  KeyEvent.VK_F3);
		register(Keys.F4,  KeyEvent.VK_F4);
		register(Keys.F5,  KeyEvent.VK_F5);
		register(Keys.F6,  KeyEvent.VK_F6);
		register(Keys.F7,  KeyEvent.VK_F7);
		register(Keys.F8,  KeyEvent.VK_F8);
		register(Keys.F9,  KeyEvent.VK_F9);
		register(Keys.F10, KeyEvent.VK_F10);
		register(Keys.F11, KeyEvent.VK_F11);
		register(Keys.F12, KeyEvent.VK_F12);

		register(Keys._0, KeyEvent.VK_0);
		register(Keys._1, KeyEvent.VK_1);
		register(Keys._2, KeyEvent.VK_2);
		register(Keys._3, KeyEvent.VK_3);
		register(Keys._4, KeyEvent.VK_4);
		register(Keys._5, KeyEvent.VK_5);
		register(Keys._6, KeyEvent.VK_6);
		register(Keys._7, KeyEvent.VK_7);
		register(Keys._8, KeyEvent.VK_8);
		register(Keys._9, KeyEvent.VK_9);

		register(Keys.A, KeyEvent.VK_A);
		register(Keys.B, KeyEvent.VK_B);
		register(Keys.C, KeyEvent.VK_C);
		register(Keys.D, KeyEvent.VK_D);
		register(Keys.E, KeyEvent.VK_E);
		register(Keys.F, KeyEvent.VK_F);
		register(Keys.G, KeyEvent.VK_G);
		register(Keys.H, KeyEvent.VK_H);
		register(Keys.I, KeyEvent.VK_I);
		register(Keys.J, KeyEvent.VK_J);
		register(Keys.K, KeyEvent.VK_K);
		register(Keys.L, KeyEvent.VK_L);
		register(Keys.M, KeyEvent.VK_M);
		register(Keys.N, KeyEvent.VK_N);
		register(Keys.O, KeyEvent.VK_O);
		register(Keys.P, KeyEvent.VK_P);
		register(Keys.Q, KeyEvent.VK_Q);
		register(Keys.R, KeyEvent.VK_R);
		register(Keys.S, KeyEvent.VK_S);
		register(Keys.T, KeyEvent.VK_T);
		register(Keys.U, KeyEvent.VK_U);
		register(Keys.V, KeyEvent.VK_V);
		register(Keys.W, KeyEvent.VK_W);
		register(Keys.X, KeyEvent.VK_X);
		register(Keys.Y, KeyEvent.VK_Y);
		register(Keys.Z, KeyEvent.VK_Z);

		register(Keys.SPACE, KeyEvent.VK_SPACE);

		register(Keys.NUMPAD0, KeyEvent.VK_NUMPAD0);
		register(Keys.NUMPAD1, KeyEvent.VK_NUMPAD1);
		register(Keys.NUMPAD2, KeyEvent.VK_NUMPAD2);
		register(Keys.NUMPAD3, KeyEvent.VK_NUMPAD3);
		register(Keys.NUMPAD4, KeyEvent.VK_NUMPAD4);
		register(Keys.NUMPAD5, KeyEvent.VK_NUMPAD5);
		register(Keys.NUMPAD6, KeyEvent.VK_NUMPAD6);
		register(Keys.NUMPAD7, KeyEvent.VK_NUMPAD7);
		register(Keys.NUMPAD8, KeyEvent.VK_NUMPAD8);
		register(Keys.NUMPAD9, KeyEvent.VK_NUMPAD9);
		// The keypad operator keys map to the AWT VK_ADD, VK_DECIMAL, VK_DIVIDE, VK_MULTIPLY and
		// VK_SUBTRACT codes.
		register(Keys.NUMPAD_ADD, KeyEvent.VK_ADD);
		register(Keys.NUMPAD_DECIMAL, KeyEvent.VK_DECIMAL);
		register(Keys.NUMPAD_DIVIDE, KeyEvent.VK_DIVIDE);
		// AWT reports VK_ENTER for both Enter keys, so both map to this one key.
		register(org.jagatoo.input.devices.components.KeyID.ENTER.getKey(), KeyEvent.VK_ENTER);
		register(Keys.NUMPAD_MULTIPLY, KeyEvent.VK_MULTIPLY);
		register(Keys.NUMPAD_SUBTRACT, KeyEvent.VK_SUBTRACT);
	}

	/**
	 * Registers a key under its own key code and the given AWT key code.
	 * @param key the jagatoo key
	 * @param keyCode the java.awt.event keyCode
	 * @see java.awt.event.KeyEvent
	 */
	private static void register(Key key, int keyCode) {
		keyCodeToKey.put(key.getKeyCode(), key);
		// A repeated AWT code would replace the earlier entry; each code is registered once here.
		awtCodeToKey.put(keyCode, key);
	}
}
