package app.model;

/**
 * This class represents a Utility item.
 * 
 * 
 */
public final class UtilityItem extends HelicopterInfo 
{

	/**
	 * The X, Y and Z coordinates.
	 */
	private float x;
	private float y;
	private float z;
	
	/**
	 * Constructor.
	 * 
	 * @param file the file
	 * @param type	the type
	 * @param x	the float
	 * @param y	the float
	 * @param z	the float
	 */
	public UtilityItem(final String file, final String type, final float x, final float y, final float z) {
		super(file, type);
		
		this.x = x;
		this.y = y;
		this.z = z;
    }
	
	/**
	 * Returns the float array.
	 * @return <B>float[]</B>
	 */
	public final float[] getPosition() {
		// A new array is built on every call, so changing it does not move the item.
		return new float[] {x, y, z};
	}
	
	/**
	 * Returns true.
	 * @return <B>boolean</B>
	 */
	@Override
	public final boolean isUtility() {
		return true;
	}
	
	/**
	 * Returns the file and coordinates of this utility element, separated by commas.
	 * @return <B>String</B>
	 */
	@Override
	public final String getConfigLine() {
		// The type is not included, so a utility at (1, 2, 3) gives its name followed by
		// ",1.0,2.0,3.0".
		return new StringBuilder(String.valueOf(getName())).append(",").append(x).append(",").append(y).append(",").append(z).toString();
	}
	
}
