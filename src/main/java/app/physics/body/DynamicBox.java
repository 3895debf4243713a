package app.physics.body;

/**
 * A box that moves: it falls, slides, tips over and can be carried on a hook. Its model file also gives its mass.
 */
public final class DynamicBox extends Box
{
	public DynamicBox(String path, int index, app.model.Helicopter owner)
	{
		// Dynamic, so the Mass tag is read instead of using 0.
		super(path, owner, true);
	}
}
