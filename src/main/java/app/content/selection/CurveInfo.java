package app.content.selection;

/**
 * One entry of a content catalog: the name shown for it, the key it is
 * opened by, the path of its file and the variants it can be loaded in.
 */
public final class CurveInfo {

    private String name;
    private String key;
    private String path;
    private String[] variants;

    public CurveInfo(final String name, final String key, final String path, final String[] variants) {
        this.name = name;
        this.key = key;
        this.path = path;
        // The array is kept as given, not copied; callers see the same instance.
        this.variants = variants;
    }

    public final String getName() {
        return this.name;
    }

    public final String getKey() {
        return this.key;
    }

    public final String getPath() {
        return this.path;
    }

    public final String[] getVariants() {
        // Returns the stored array itself; changing it changes this entry.
        return this.variants;
    }
}
