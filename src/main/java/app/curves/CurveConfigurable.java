package app.curves;

/**
 * A window that a curve selection or object placement dialog reports back to.
 */
public interface CurveConfigurable {

	/**
	 * Loads the chosen entry.
	 * @param path path of the entry's file
	 * @param variant chosen variant of the entry
	 * @param dir folder of the catalog the entry comes from
	 */
	void loadSettings(String path, String variant, String dir);

	/**
	 * Receives values chosen for an entry.
	 * @param name name of the entry
	 * @param label label of the entry
	 * @param values the values
	 */
	void updateFloatValues(String name, String label, float[] values);

	/**
	 * Brings the window back on top after the dialog closed.
	 */
	void keepOnTop();
}
