package app.physics.body;

/**
 * A landing place: a flat box that stays where it is put.
 */
public class Heliport extends Box
{
	/**
	 * @param isObject whether the model is a utility object of the scene
	 */
	public Heliport(String path, int index, app.model.Helicopter owner, boolean isObject)
	{
		// Static: mass 0 whatever the file says.
		super(path, owner, false);
	}
}
