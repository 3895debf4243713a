package app.model;

/**
 * Describes a model in the scene: its file (relative to its folder) and its type.
 * 
 * 
 */
public class HelicopterInfo 
{

	/**
	 * The file.
	 */
	private String name;
	
	/**
	 * The type.
	 */
	private String type;
	
	/**
	 * Constructor.
	 * @param file
	 * @param type
	 */
	public HelicopterInfo(final String file, final String type) {
		this.name = file;
		this.type = type;
	}
	
	/**
	 * Returns the file.
	 * @return <B>String</B>
	 */
	public final String getName() {
		return name;
	}
	
	/**
	 * Sets the file.
	 * @param name
	 */
	public final void setName(final String name) {
		this.name = name;
	}
	
	/**
	 * Returns the type.
	 * @return <B>String</B>
	 */
	public final String getType() {
		return type;
	}
	
	/**
	 * Returns false: a helicopter is no utility.
	 * @return <B>boolean</B>
	 */
	public boolean isUtility() {
		return false;
	}
	
	/**
	 * Returns the line this model is stored with.
	 * @return <B>String</B>
	 */
	public String getConfigLine() {
		// Only the file is stored here. Subclasses can add more to the line.
		return name;
	}
	
}
