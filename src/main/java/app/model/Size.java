package app.model;

/**
 * A named size with a width and a height.
 *
 */
public final class Size {

	/**
	 * The name of the size.
	 */
	protected String name;
	
	/**
	 * The width of this size.
	 */
	protected int width;
	
	/**
	 * The height of this size.
	 */
	protected int height;
	
	/**
	 * Configure this size.
	 * @param name the name
	 * @param width the int
	 * @param height the int
	 */
	public final void configure(final String name, final int width, final int height) {
		this.name = name;
		this.width = width;
		this.height = height;
	}

	/**
	 * Return the height.
	 * @return int
	 */
	public final int getHeight() {
		return height;
	}
	
}
