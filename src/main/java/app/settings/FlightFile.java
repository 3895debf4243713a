package app.settings;

/**
 * A saved flight: a scene plus the name of its recording file, which lies
 * beside it.
 */
public final class FlightFile extends SceneFile {

    public FlightFile(String path) {
        super(path);
    }

    /**
     * Returns the name of the recording file.
     */
    public final String getFileName() {
        // Empty when the scene names no recording.
        return this.getStringOrDefault("Flight", true, "");
    }
}
