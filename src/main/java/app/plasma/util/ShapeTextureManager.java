package app.plasma.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.xith3d.loaders.texture.TextureLoader;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;

/**
 * Replaces the textures of airport props by textures read from files or URLs; a texture is read once per airport.
 */
public final class ShapeTextureManager {

	private static ShapeTextureManager instance = null;
	private final HashMap textures;

	private ShapeTextureManager() {
		this.textures = new HashMap();
	}

	public static ShapeTextureManager getInstance() {
		if (ShapeTextureManager.instance == null) {
			ShapeTextureManager.instance = new ShapeTextureManager();
		}
		return ShapeTextureManager.instance;
	}

	/**
	 * Gives the i-th shape the i-th texture; shapes beyond the last texture get the last one.
	 *
	 * @param shapes
	 *            the shapes
	 * @param paths
	 *            the texture files or URLs
	 * @param uvMode
	 *            how the model's texture coordinates map the image; the textures use the model's coordinates
	 */
	public final void applyTextures(final Shape3D[] shapes, final String[] paths, final int uvMode) {
		// With no paths the shapes keep their textures; this also keeps the index below from being
		// -1.
		if (paths.length == 0) {
			return;
		}
		for (int i = 0; i < shapes.length; i++) {
			// E.g. 3 paths and 5 shapes: shapes 3 and 4 both get path 2.
			shapes[i].getAppearance(true).setTexture(this.getTexture(paths[Math.min(i, paths.length - 1)]));
		}
	}

	/**
	 * Forgets the textures read for the previous airport.
	 */
	public final void clear() {
		this.textures.clear();
	}

	private Texture getTexture(final String path) {
		// Keyed by the exact path string, so the same file spelled two ways is read twice.
		Texture texture = (Texture) this.textures.get(path);
		if (texture == null) {
			URL url;
			// A string that is not a URL is taken as a file path.
			try {
				url = new URL(path);
			} catch (MalformedURLException e) {
				try {
					url = new File(path).toURI().toURL();
				} catch (MalformedURLException e2) {
					url = null;
				}
			}
			texture = TextureLoader.getInstance().loadTexture(url, Texture.MipmapMode.MULTI_LEVEL_MIPMAP);
			// Kept until clear, so the same path is read only once per airport.
			this.textures.put(path, texture);
		}
		return texture;
	}
}
