package app.settings;

import org.xith3d.render.config.FSAA;

import app.paths.AppPaths;

/**
 * The display, performance and simulation options of the options dialog.
 * Most of them take effect at the next start.
 */
public final class GameOptions extends XmlSettings {

    /**
     * Created on the first call of getInstance and shared by all later callers.
     */
    private static GameOptions instance;

    private GameOptions() {
        super(AppPaths.getDataDirectory() + "GameOptions.xml");
    }

    public static GameOptions getInstance() {
        if (instance == null) {
            instance = new GameOptions();
        }
        return instance;
    }

    /**
     * Returns whether the scene is drawn as wire frame.
     */
    public final boolean isWireframe() {
        return this.getFlag("Wireframe", false);
    }

    public final boolean isDebugMode() {
        return this.getFlag("DebugMode", false);
    }

    /**
     * Returns the sorting policy of transparent shapes (0..3).
     */
    public final int getTransparentSorting() {
        return this.getInt("TransparentSorting", false, 0);
    }

    public final int[] getResolution() {
        // Stored as "width,height", e.g. "1024,768", the form saveSettings writes; 800 x 600 when
        // no value is stored.
        return this.getIntArrayOrDefault("Resolution", ",", new int[] { 800, 600 });
    }

    public final int getBitDepth() {
        return this.getInt("BitDepth", false, 32);
    }

    public final int getRefreshRate() {
        return this.getInt("RefreshRate", false, 60);
    }

    public final FSAA getFsaa() {
        try {
            // FSAA is stored by its enum name. A name that is not a constant gives OFF rather than
            // an exception.
            return FSAA.valueOf(this.getStringOrDefault("FSAA", false, FSAA.OFF.name()));
        } catch (IllegalArgumentException e) {
            return FSAA.OFF;
        }
    }

    public final boolean isVsync() {
        return this.getFlag("VSync", true);
    }

    /**
     * Returns the frame rate limit as chosen: "unlimited" or a number.
     */
    public final String getFpsLimit() {
        // Kept as entered, so the dialog can show "unlimited" again.
        return this.getStringOrDefault("MaxFPS", false, "unlimited");
    }

    /**
     * Returns the frame rate limit, 0 for none.
     */
    public final int getMaxFps() {
        try {
            // "unlimited" or any other non-number gives 0, meaning no limit; " 120 " gives 120
            // after the trim.
            return Integer.parseInt(this.getFpsLimit().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public final boolean isUseDisplayList() {
        return this.getFlag("UseDisplayList", true);
    }

    public final boolean isUseVbo() {
        return this.getFlag("UseVBO", false);
    }

    public final boolean isEasyCollision() {
        return this.getFlag("EasyCollision", false);
    }

    public final boolean isSuperEasyCollision() {
        return this.getFlag("SuperEasyCollision", false);
    }

    public final boolean isEasyThrust() {
        return this.getFlag("EasyThrust", false);
    }

    /**
     * Returns the largest number of points in a leaf of the collision octree.
     */
    public final int getOctreeSize() {
        // Falls back to 30 points per leaf.
        return this.getInt("OctreeSize", false, 30);
    }

    public final int getMaxContacts() {
        return this.getInt("ContactNumber", false, 50);
    }

    public final boolean isShowTimer() {
        return this.getFlag("ShowTimer", true);
    }

    public final boolean isUseResetAsCrash() {
        return this.getFlag("UseResetAsCrash", false);
    }

    public final boolean isSmokeOwnHeli() {
        return this.getFlag("SmokeOwnHeli", true);
    }

    public final boolean isSmokeVideoHeli() {
        return this.getFlag("SmokeVideoHeli", true);
    }

    public final boolean isSmokeRemoteHeli() {
        return this.getFlag("SmokeRemoteHeli", true);
    }

    /**
     * Returns whether a helicopter may come close to the pilot.
     */
    public final boolean isNoSafetyZone() {
        return this.getFlag("NoSafetyZone", false);
    }

    /**
     * Returns whether helicopters of other pilots collide in online sessions.
     */
    public final boolean isOnlineCollision() {
        return this.getFlag("OnlineCollision", true);
    }

    public final boolean isUseAmbientSound() {
        return this.getFlag("UseAmbientSound", true);
    }

    public final boolean isElasticBladesPitch() {
        return this.getFlag("ElasticBladesPitch", true);
    }

    public final boolean isElasticBladesCyclic() {
        return this.getFlag("ElasticBladesCyclic", true);
    }

    public final boolean isDynamicBladeNormals() {
        return this.getFlag("DynamicBladeNormals", true);
    }

    public final boolean isHideMouse() {
        return this.getFlag("HideMouse", false);
    }

    public final boolean isDeactiveScreenSaver() {
        return this.getFlag("DeactivateScreenSaver", true);
    }

    /**
     * Stores the options of the options dialog and writes the file.
     */
    public final void saveSettings(int[] resolution, int bitDepth, int refreshRate, FSAA fsaa, boolean vsync, String fpsLimit,
            boolean useDisplayList, boolean useVbo, boolean easyCollision, boolean superEasyCollision, boolean easyThrust,
            int octreeSize, int contactNumber, boolean showTimer, boolean useResetAsCrash, boolean smokeOwnHeli,
            boolean smokeVideoHeli, boolean smokeRemoteHeli, boolean noSafetyZone, boolean onlineCollision,
            boolean useAmbientSound, boolean elasticBladesPitch, boolean elasticBladesCyclic, boolean dynamicBladeNormals,
            boolean hideMouse, boolean deactivateScreenSaver) {
        // Only the first two entries are written, joined by a comma so getResolution can split
        // them again; the array needs at least two entries.
        this.setValue("Resolution", resolution[0] + "," + resolution[1]);
        this.setInt("BitDepth", bitDepth);
        this.setInt("RefreshRate", refreshRate);
        // name() is the form getFsaa turns back with valueOf.
        this.setValue("FSAA", fsaa.name());
        this.setBoolean("VSync", vsync);
        // Kept as text; getMaxFps parses it when it is read.
        this.setValue("MaxFPS", fpsLimit);
        this.setBoolean("UseDisplayList", useDisplayList);
        this.setBoolean("UseVBO", useVbo);
        this.setBoolean("EasyCollision", easyCollision);
        this.setBoolean("SuperEasyCollision", superEasyCollision);
        this.setBoolean("EasyThrust", easyThrust);
        this.setInt("OctreeSize", octreeSize);
        this.setInt("ContactNumber", contactNumber);
        this.setBoolean("ShowTimer", showTimer);
        this.setBoolean("UseResetAsCrash", useResetAsCrash);
        this.setBoolean("SmokeOwnHeli", smokeOwnHeli);
        this.setBoolean("SmokeVideoHeli", smokeVideoHeli);
        this.setBoolean("SmokeRemoteHeli", smokeRemoteHeli);
        this.setBoolean("NoSafetyZone", noSafetyZone);
        this.setBoolean("OnlineCollision", onlineCollision);
        this.setBoolean("UseAmbientSound", useAmbientSound);
        this.setBoolean("ElasticBladesPitch", elasticBladesPitch);
        this.setBoolean("ElasticBladesCyclic", elasticBladesCyclic);
        this.setBoolean("DynamicBladeNormals", dynamicBladeNormals);
        this.setBoolean("HideMouse", hideMouse);
        this.setBoolean("DeactivateScreenSaver", deactivateScreenSaver);
        // The file is written once, after every key has been set.
        this.save();
    }
}
