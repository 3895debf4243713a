package app.joystick;

import app.input.binding.ChannelRegistry;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Builds digital buttons from axes (analog inputs, like potentiometers on a
 * joystick). The button is active when the offset of the axis value from
 * the center, multiplied by the scale, exceeds 0.5:
 *
 * `(potValue - center) * scale > 0.5`
 *
 * <p>Can be written to and parsed from a comma-separated string.</p>
 */
public final class AnalogButton {

	/** Index of the joystick analog component (potentiometer) associated with this button. */
	private int componentIndex;

	/** Whether the button is inverted (fires while it is not active). */
	boolean inverted;

	/** Center (neutral) value of the potentiometer axis. */
	private float center;

	/** Scaling factor applied to the offset from the center. */
	private float scale;

	/** Name of the button. */
	private String buttonName;

	/** Index of the action key (in the bindings table) that this button triggers. */
	private int actionIndex;

	/**
	 * Sets the index of the joystick analog component associated with this button.
	 * @param i component index
	 */
	public final void setComponentIndex(int i) {
		this.componentIndex = i;
	}

	/**
	 * Sets whether this button is logically inverted.
	 * <p>An inverted button fires while it is not active.
	 * @param b true for inverted
	 */
	public final void setInverted(boolean b) {
		this.inverted = b;
	}

	/**
	 * Sets the center (neutral) value of the potentiometer axis.
	 * @param f center value
	 */
	public final void setCenter(float f) {
		this.center = f;
	}

	/**
	 * Sets the scaling factor for the potentiometer axis.
	 * @param f scaling factor
	 */
	public final void setScale(float f) {
		this.scale = f;
	}

	/**
	 * Sets the button name.
	 * @param s button name
	 */
	public final void setButtonName(String s) {
		this.buttonName = s;
	}

	/**
	 * Returns the button name.
	 * @return the button name
	 */
	public final String getButtonName() {
		return buttonName;
	}

	/**
	 * Returns whether this button is logically inverted.
	 * @return true if the button is inverted
	 */
	public final boolean isInverted() {
		return inverted;
	}

	/**
	 * Returns the index of the key that this analog button triggers.
	 * @return action key index from the key binding table
	 */
	public final int getActionIndex() {
		return actionIndex;
	}

	/**
	 * Sets the index of the key that this analog button triggers
	 * @param i key index
	 */
	public final void setActionIndex(int i) {
		this.actionIndex = i;
	}

	/**
	 * Creates the comma-separated string representation.
	 * @return the string representation
	 */
	public final String serialize() {
		// Fields are written in the order parse reads them: name, component index, inverted flag
		// (1 or 0), center, scale, action name.
		String out = buttonName + ",";
		out = out + componentIndex + ",";
		
		if(inverted) {
			out = out + "1,";
		} else {
			out = out + "0,";
		}
		
		out = out + center;
		out = out + "," + scale;
		// The name is read at actionIndex + 1, so an unbound index of -1 reads entry 0 of the
		// key-name table.
		out = out + "," + ChannelRegistry.getInstance().getKeyNames()[actionIndex+1];
		
		return out;
	}

	/**
	 * Checks whether this button is currently "active", i.e. whether
	 * the scaled analog value exceeds the threshold.
	 * @param joy current joystick data (for current analog value update)
	 * @return true if active
	 */
	public final boolean isActive(Joystick joy) {		
		// The threshold is strict. With poll 0.3, center 0.1 and scale 4, the value is 0.8, so the
		// button is active. A poll of exactly 0.225 gives 0.5, which is not active. A negative
		// scale makes the button respond below the center instead.
		float value = (joy.getAnalogComponent(componentIndex).getPollData()-center)*scale;

		if(value > 0.5)
			return true;
		else
			return false;
	}

	/**Parses a comma-separated string and adjusts the parameters.
	 * @param in string to parse
	 * @return true if parsing succeeded
	 */
	public final boolean parse(String in) {
		
		// StringTokenizer skips empty fields, so "a,,1" yields two tokens. A missing field raises
		// NoSuchElementException.
		StringTokenizer st = new StringTokenizer(in, ",");
		try {
			buttonName = st.nextToken();
			componentIndex = Integer.parseInt(st.nextToken());
			// Fields assigned before a failing token keep their new values, even though false is
			// returned.
			inverted = false;
			int invertFlag = Integer.parseInt(st.nextToken());

			// Any positive flag means inverted; zero and negative values do not.
			if(invertFlag > 0)
				inverted = true;

			center = Float.parseFloat(st.nextToken());
			scale = Float.parseFloat(st.nextToken());
			
			String actionName = st.nextToken();
			actionIndex = ChannelRegistry.getInstance().indexOf(actionName);
		} catch(NoSuchElementException | NumberFormatException e) {
			System.out.println("Error while parsing analogButton");
			return false;
		}
		
		return true;
	} 
}
