package app.settings;

import app.paths.AppPaths;

/**
 * The model options: control mode, expo and dual rate of the sticks, low
 * detail and shadows.
 */
public final class Settings extends XmlSettings {

    private static Settings instance;

    private Settings() {
        super(AppPaths.getDataDirectory() + "Settings.xml");
    }

    /**
     * Created on first use and shared afterwards, so every caller works on the one Settings.xml.
     */
    public static Settings getInstance() {
        if (instance == null) {
            instance = new Settings();
        }
        return instance;
    }

    public final int getControlMode() {
        return this.getInt("ControlMode", false, 0);
    }

    /**
     * Returns the stick expo in percent.
     */
    public final int getExpo() {
        return this.getInt("Expo", false, 0);
    }

    /**
     * Returns the stick dual rate in percent.
     */
    public final int getDualRate() {
        return this.getInt("DualRate", false, 100);
    }

    public final boolean isLowDetail() {
        return this.getFlag("LowDetail", false);
    }

    public final boolean isShadowsEnabled() {
        // Shadows default to on, and low detail defaults to off.
        return this.getFlag("ShadowsEnabled", true);
    }
}
