package app.model;

/**
 * Holds a named set of ambient, diffuse and specular colors and a group value.
 *
 */
public final class MaterialData {
    /**
     * The name of this material object.
     */
	protected String name;
	
	/**
	 * The ambient array.
	 */
	protected float[] ambient = new float[3];
	
	/**
	 * The diffuse array.
	 */
	protected float[] diffuse = new float[3];
	
	/**
	 * The specular array.
	 */
	protected float[] specular = new float[3];
	
	/**
	 * The group value.
	 */
	protected int group;
	
	/**
	 * Configure this material.
	 * @param name the name
	 * @param colors the array
	 * @param group the group
	 */
	public final void configure(final String name, final float[] colors, final int group) {
		// colors must hold at least nine values: 0-2 ambient, 3-5 diffuse, 6-8 specular. They are
		// copied into this object's own arrays, so the caller may reuse colors afterwards.
		this.name = name;
		
		ambient[0] = colors[0];
		ambient[1] = colors[1];
		ambient[2] = colors[2];
		
		diffuse[0] = colors[3];
		diffuse[1] = colors[4];
		diffuse[2] = colors[5];
		
		specular[0] = colors[6];
		specular[1] = colors[7];
		specular[2] = colors[8];
		
		this.group = group;
	}
	
}
