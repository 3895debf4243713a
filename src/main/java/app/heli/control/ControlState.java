/*
 * Tracks the helicopter's flight-mode switches in static flags shared by every caller.
 * loadBindings reads the joystick's bindings and records whether an autorotation key and idle-up 1
 * and 2 controls are bound. The toggle, cycle and reset methods use those flags to decide whether
 * a press flips a mode or latches it. getMode reduces the current flags to one mode number.
 */
package app.heli.control;

import app.input.binding.ActionBinding;
import app.input.binding.ChannelRegistry;
import app.joystick.AnalogButton;
import app.joystick.Joystick;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public final class ControlState
{
	private static ControlState instance = null;

	/**
	 * Stays true unless some key-map entry resolves to the binding named "autoRotation".
	 */
	private static boolean manualOnly;
	/**
	 * Stays true unless a button binding or an analog button resolves to "idleUp1". idleUp2Absent
	 * follows the same rule for "idleUp2".
	 */
	private static boolean idleUp1Absent;
	private static boolean idleUp2Absent;
	private static boolean idleUp1Active;
	private static boolean idleUp2Active;
	private static boolean autorotation;

	private ControlState(Joystick joystick)
	{
		this.loadBindings(joystick);
	}

	public static void resetAutorotation()
	{
		autorotation = false;
	}

	/**
	 * Only idle flags whose absent flag is false are cleared here, so modes flipped by the cycle
	 * methods survive. Autorotation is cleared here only when manualOnly is set.
	 */
	public static void resetIdle()
	{
		if (!idleUp1Absent)
			idleUp1Active = false;
		if (!idleUp2Absent)
			idleUp2Active = false;
		if (manualOnly)
			autorotation = false;
	}
	
	/**
	 * When an autorotation key is bound, this flips the flag. Otherwise it can only switch
	 * autorotation on.
	 */
	public static void toggleAutorotation()
	{
		if (!manualOnly)
			autorotation = !autorotation;
		else
			autorotation = true;
	}

	public static void cycleIdleUp1()
	{
		// Leaving autorotation by this path selects idle-up 1 on its own and skips the toggle
		// logic below.
		if (autorotation && !manualOnly && idleUp1Absent) {
			autorotation = false;
			idleUp1Active = true;
			idleUp2Active = false;
			return;
		}
		// When idleUp1Absent is set, each call flips idle-up 1 and clears idle-up 2. Otherwise the
		// call only latches idle-up 1 on.
		if (idleUp1Absent) {
			idleUp1Active = !idleUp1Active;
			idleUp2Active = false;
		} else
			idleUp1Active = true;

		if (idleUp1Active && idleUp2Absent)
			idleUp2Active = false;
	}

	public static void cycleIdleUp2()
	{		
		if (autorotation && !manualOnly && idleUp2Absent) {
			autorotation = false;
			idleUp2Active = true;
			idleUp1Active = false;
			return;
		}
		if (idleUp2Absent)
			idleUp2Active = !idleUp2Active;
		else
			idleUp2Active = true;

		if (idleUp2Active && idleUp1Absent)
			idleUp1Active = false;
	}

	/**
	 * The joystick is used only when the instance is first created, and later arguments are
	 * ignored.
	 */
	public static ControlState getInstance(Joystick joystick)
	{
		if (instance == null)
			instance = new ControlState(joystick);
		return instance;
	}

	public static void loadBindings(Joystick joystick)
	{
		HashMap keyMap = joystick.getKeyMap();
		Vector analogButtons = joystick.getAnalogButtons();
		String[] buttonBindings = joystick.getButtonBindings(); 

		// All three flags start true and any matching binding clears them, so a repeated call
		// reflects only the current bindings.
		manualOnly = true;
		idleUp1Absent = true;
		idleUp2Absent = true;

		if (keyMap != null) {
			for (Map.Entry entry : (Set<Map.Entry>) keyMap.entrySet()) {
				int i = ((Integer) entry.getValue()).intValue();
				// Key-map values are indices into the registry's binding list.
				ActionBinding actionMapping = (ActionBinding) ChannelRegistry.getInstance().getBindings().get(i);

				if (actionMapping.getName().equals("autoRotation")) {
					manualOnly = false;
				}
			}
		}

		if (buttonBindings != null) {
			for (int i = 0; i < buttonBindings.length; i++) {
				if (buttonBindings[i] != null) {
					if (buttonBindings[i].equals("idleUp1"))
						idleUp1Absent = false;
					else if (buttonBindings[i].equals("idleUp2"))
						idleUp2Absent = false;
				}
			}
		}

		if (analogButtons != null) {
			for (int i = 0; i < analogButtons.size(); i++) {
				AnalogButton analogButton = (AnalogButton) analogButtons.get(i);
				int index = analogButton.getActionIndex();
				// A negative action index means the analog button has no action, so it is skipped.
				if (index >= 0) {
					if (((ActionBinding) ChannelRegistry.getInstance().getBindings().get(index)).getName().equals("idleUp1"))
						idleUp1Absent = false;
					else if (((ActionBinding) ChannelRegistry.getInstance().getBindings().get(index)).getName().equals("idleUp2"))
						idleUp2Absent = false;
				}
			}
		}
	}

	/**
	 * The checks run in priority order. If autorotation and idle-up 2 are both set, the result is
	 * 1, and idle-up 2 wins over idle-up 1.
	 */
	public static int getMode()
	{
		if (autorotation)
			return 1;
		else if (idleUp2Active)
			return 4;
		else if (idleUp1Active)
			return 2;
		else
			return 0;
	}
}
