package app.paths;

import java.io.File;

/**
 * The folders and files of the program. The content (airports, helicopters,
 * objects, scenes, flights, curves, models, textures, environments) lives in
 * the content folder below the working directory; the user's files (settings,
 * statistics, controller files, name filters, the current flight) live in the
 * user folder, which the system property <code>program.userdir</code> may
 * point elsewhere. Every folder name ends with "/".
 */
public final class AppPaths {

    private static final String CONTENT_DIR = "content/";

    private static final String USER_DIR_PROPERTY = "program.userdir";

    private AppPaths() {
    }

    /**
     * Returns the content folder, the root of every model path.
     */
    public static String getBasePath() {
        // Relative to the working directory, so content is found only when the program runs from
        // its install folder.
        return CONTENT_DIR;
    }

    public static String getHelicopterDir() {
        return getBasePath() + "helicopters/";
    }

    /**
     * Returns the model file of the named helicopter, relative to the
     * helicopter folder: each helicopter has its own folder.
     */
    public static String getHelicopterFile(String name) {
        // E.g. "Foo" gives "Foo/Foo.obj".
        return name + "/" + name + ".obj";
    }

    public static String getAirportDir() {
        return getBasePath() + "airports/";
    }

    /**
     * Returns the file of the named airport, relative to the airport folder
     * and without extension: each airport has its own folder.
     */
    public static String getAirportFile(String name) {
        // E.g. "Foo" gives "Foo/Foo"; the caller appends the extension.
        return name + "/" + name;
    }

    public static String getObjectDir() {
        return getBasePath() + "objects/";
    }

    /**
     * Returns the model file of the named utility object, relative to the
     * object folder.
     */
    public static String getObjectFile(String name) {
        return name + ".obj";
    }

    public static String getBalloonDir() {
        return getBasePath() + "balloons/";
    }

    public static String getSceneDir() {
        return getBasePath() + "scenes/";
    }

    public static String getFlightDir() {
        return getBasePath() + "flights/";
    }

    public static String getCurvesDir() {
        return getBasePath() + "curves/";
    }

    public static String getEnvironmentRoot() {
        return getBasePath() + "environments/";
    }

    /**
     * Returns the folder of the models every helicopter may share (the
     * default rotor, the training cube).
     */
    public static String getDefaultModelRoot() {
        return getBasePath() + "models/";
    }

    public static String getCubeModelPath() {
        return getDefaultModelRoot() + "Cube.obj";
    }

    /**
     * Returns the texture file of the ropes.
     */
    public static String getRopeTexturePath() {
        return getBasePath() + "textures/Rope.png";
    }

    /**
     * Returns the user folder, where the controller files are kept.
     */
    public static String getUserDir() {
        String dir = System.getProperty(USER_DIR_PROPERTY);
        // A blank property counts as unset, so the home folder is used.
        if (dir == null || dir.trim().length() == 0) {
            dir = System.getProperty("user.home") + File.separator + ".helix";
        }
        // Trimmed, backslashes turned into "/", and a trailing "/" added: " C:\x " gives "C:/x/".
        // The property is read again on every call.
        dir = dir.trim().replace(File.separatorChar, '/');
        if (!dir.endsWith("/")) {
            dir += "/";
        }
        return dir;
    }

    /**
     * Returns the folder of the settings and statistics files inside the
     * user folder.
     */
    public static String getDataDirectory() {
        // Every data file below follows the user folder, so changing the property moves all of
        // them.
        return getUserDir() + "data/";
    }

    /**
     * Returns the file the flight being recorded is written to.
     */
    public static String getCurrentFlightFile() {
        return getDataDirectory() + "CurrentFlight.fly";
    }

    public static String getHelicopterStoreFile() {
        return getDataDirectory() + "HelicopterFilter.xml";
    }

    public static String getAirportStoreFile() {
        return getDataDirectory() + "AirportFilter.xml";
    }

    public static String getSceneStoreFile() {
        return getDataDirectory() + "SceneFilter.xml";
    }

    public static String getFlightStoreFile() {
        return getDataDirectory() + "FlightFilter.xml";
    }

    public static String getRecordStoreFile() {
        return getDataDirectory() + "RecordFilter.xml";
    }
}
