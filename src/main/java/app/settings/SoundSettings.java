package app.settings;

import app.paths.AppPaths;

/**
 * The sound options: volume, muting, sound mode and the offset in percent.
 */
public final class SoundSettings extends XmlSettings {

    public SoundSettings() {
        // Bound to SoundSettings.xml in the data directory. The volume defaults to 100 percent.
        super(AppPaths.getDataDirectory() + "SoundSettings.xml");
    }

    /**
     * Returns the volume in percent.
     */
    public final int getVolume() {
        return this.getInt("Volume", false, 100);
    }

    public final boolean isMuted() {
        return this.getFlag("Muted", false);
    }

    public final int getMode() {
        return this.getInt("Mode", false, 0);
    }

    public final boolean isPercentEnabled() {
        return this.getFlag("PercentEnabled", false);
    }

    public final int getPercent() {
        // Defaults to 0 and is returned whether or not isPercentEnabled is set.
        return this.getInt("Percent", false, 0);
    }
}
