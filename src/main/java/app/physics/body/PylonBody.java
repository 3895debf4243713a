package app.physics.body;

/**
 * A pylon: a box standing where it is put, to be flown around.
 */
public final class PylonBody extends Box
{
	/**
	 * @param isObject whether the model is a utility object of the scene
	 */
	public PylonBody(String path, int index, app.model.Helicopter owner, boolean isObject)
	{
		// Static: mass 0 whatever the file says.
		super(path, owner, false);
	}
}
