/* Stand-in for Xith3D's TextureLoader: reads images with ImageIO into Texture2D objects; an image that cannot be read gives a small opaque fallback texture, never null (the real library is not served by any registry). */
package org.xith3d.loaders.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.jagatoo.loaders.textures.cache.TextureCache;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureImage;

public class TextureLoader {
    private static TextureLoader instance;

    private final TextureCache cache = new TextureCache();
    private final List<String> streamLocators = new ArrayList<>();

    private TextureLoader() {
    }

    public static synchronized TextureLoader getInstance() {
        if (instance == null) {
            instance = new TextureLoader();
        }
        return instance;
    }

    public final TextureCache getCache() {
        return this.cache;
    }

    /* Adds a base folder for texture files (kept in order of addition). */
    public final void addTextureStreamLocator(String basePath) {
        this.streamLocators.add(basePath);
    }

    /**
     * This stub ignores mipmapMode, so every texture has a single level; Xith3D's loader builds
     * mipmaps when the mode asks for them.
     */
    public final Texture2D loadTexture(URL url, Texture.MipmapMode mipmapMode) {
        if (url == null) {
            return fallback("texture resource not found (null URL)");
        }
        try {
            return texture(ImageIO.read(url), url.toString());
        } catch (IOException e) {
            return fallback("cannot read texture " + url + ": " + e.getMessage());
        }
    }

    public final Texture2D loadTexture(InputStream in, Texture.MipmapMode mipmapMode) {
        if (in == null) {
            return fallback("texture stream is null");
        }
        try {
            return texture(ImageIO.read(in), "stream");
        } catch (IOException e) {
            return fallback("cannot read texture stream: " + e.getMessage());
        }
    }

    private static Texture2D texture(BufferedImage image, String source) {
        if (image == null) {
            return fallback("no image reader for texture " + source);
        }
        return new Texture2D(new TextureImage(image));
    }

    /* A 2x2 opaque white texture standing in for one that could not be read. */
    private static Texture2D fallback(String reason) {
        System.err.println("TextureLoader: " + reason + "; using a fallback texture");
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 2; x++) {
                image.setRGB(x, y, 0xFFFFFF);
            }
        }
        return new Texture2D(new TextureImage(image));
    }
}
