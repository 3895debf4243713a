package app.model;

/**
 * A named slot with a group and a selection.
 *
 */
public final class Size {

	/**
	 * The name of the size.
	 */
	protected String name;
	
	/**
	 * The group of this slot.
	 */
	protected int group;
	
	/**
	 * The selection of this slot.
	 */
	protected int selection;
	
	/**
	 * Configure this size.
	 * @param name the name
	 * @param group the int
	 * @param selection the int
	 */
	public final void configure(final String name, final int group, final int selection) {
		// All three fields are overwritten on each call. Only selection has a getter in this
		// class.
		this.name = name;
		this.group = group;
		this.selection = selection;
	}

	/**
	 * Return the selection.
	 * @return int
	 */
	public final int getSelection() {
		return selection;
	}
	
}
