// Stand-in for the JAGaToo class org.jagatoo.loaders.textures.cache.TextureCache, written for this project
// (the real library is not served by any registry). Only the enabled flag is kept.
package org.jagatoo.loaders.textures.cache;

public class TextureCache {

    private volatile boolean enabled;

    public TextureCache() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
