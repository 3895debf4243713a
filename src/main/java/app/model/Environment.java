package app.model;

/**
 * An airport as it is stored and loaded: its file and its variant
 * (SkyBox, SkyBox1024, SkyBoxHD or Scene3D).
 */
public final class Environment {
    private final String file;
    private final String type;

    public Environment(String file, String type) {
        this.file = file;
        this.type = type;
    }

    /**
     * Returns the airport file.
     */
    public final String getFile() {
        return this.file;
    }

    /**
     * Returns the variant of the airport.
     */
    public final String getType() {
        return this.type;
    }

    /**
     * Returns the airport as "file,type", the form it is stored and sent in.
     */
    @Override
    public final String toString() {
        // For example, file "x" and type "SkyBox" give "x,SkyBox".
        return this.file + "," + this.type;
    }
}
