package app.model;

/**
 * Describes the own helicopter: its file and the colours selected for it.
 * 
 * 
 */
public final class HelicopterModel extends HelicopterInfo 
{

	/**
	 * The selected colour of every colour slot.
	 */
	private int[] colorIndices = new int[0];
	
	/**
	 * Constructor.
	 * @param file
	 * @param muted
	 * @param remote
	 */
	public HelicopterModel(final String file, final boolean muted, final boolean remote) {
		super(file, "Helicopter");
	}
	
	/**
	 * Sets whether the helicopter has colour slots, and how many.
	 * @param hasColors
	 * @param slotCount
	 */
	public final void setColorSet(final boolean hasColors, final int slotCount) {
		// Every slot starts at colour 0 again, and earlier choices are dropped.
		if (hasColors) {
			colorIndices = new int[slotCount];
		}
		else {
			colorIndices = new int[0];
		}
	}
	
	/**
	 * Sets the selected colour of a slot.
	 * @param slot
	 * @param index
	 */
	public final void setColorIndex(final int slot, final int index) {
		// Before setColorSet(true, n), the array is empty and every slot throws.
		colorIndices[slot] = index;
	}
	
	/**
	 * Returns the skin: the selected colours of the slots, separated by commas.
	 * @return <B>String</B>
	 */
	public final String getSkinName() {
		// Slots {2, 0, 5} give "2,0,5". With no slots, the result is the empty string.
		final StringBuilder skin = new StringBuilder();
		for (int i = 0; i < colorIndices.length; i++) {
			if (i > 0) {
				skin.append(",");
			}
			skin.append(colorIndices[i]);
		}
		return skin.toString();
	}
	
}
