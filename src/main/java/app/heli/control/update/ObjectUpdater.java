package app.heli.control.update;

/**
 * A model that takes up new training settings.
 */
public interface ObjectUpdater
{
	/**
	 * Each implementing model decides how it takes up the new settings.
	 */
	public abstract void updateObject();

	public abstract void refresh();

	public abstract void reset();
}
