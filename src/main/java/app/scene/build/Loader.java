package app.scene.build;

import app.model.Helicopter;
import app.paths.AppPaths;
import app.plasma.world.HeliRenderLoop;

/**
 * Loads a model from the full path of its file.
 * 
 * 
 */
public final class Loader 
{

	/**
	 * Loads the model: an object if the file lies in the object folder, else a helicopter.
	 * @param path the full path of the model file
	 * @param loop
	 * @param muted
	 * @param remote
	 * @param mass
	 * @return <B>Helicopter</B> the model, or null if its description is missing
	 */
	public static Helicopter load(final String path, final HeliRenderLoop loop, final boolean muted, final boolean remote, final float mass) {
		// The object folder is checked first. Any other path is taken to lie in the helicopter
		// folder, and its prefix is cut by that folder's length.
		if (path.startsWith(AppPaths.getObjectDir())) {
			return ModelFactory.createEntity(path.substring(AppPaths.getObjectDir().length()), "Object", true, loop, muted, remote);
		}
		return ModelFactory.createEntity(path.substring(AppPaths.getHelicopterDir().length()), "Helicopter", false, loop, muted, remote);
	}
	
}
