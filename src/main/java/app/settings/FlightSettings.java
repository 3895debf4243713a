package app.settings;

import app.paths.AppPaths;

/**
 * The weather of the flight: the wind (strength, direction, gusts, time
 * constant, on or off) and the brightness of the airport.
 */
public final class FlightSettings extends XmlSettings {

    /**
     * Unlike the other settings classes this one has no shared instance; every caller makes its
     * own object on the same file.
     */
    public FlightSettings() {
        super(AppPaths.getDataDirectory() + "FlightSettings.xml");
    }

    /**
     * Returns the mean wind speed.
     */
    public final float getWindSpeed() {
        return this.getFloat("WindSpeed", false, 0.0f);
    }

    /**
     * Returns the wind direction in radians.
     */
    public final float getWindDirection() {
        return this.getFloat("WindDirection", false, 0.0f);
    }

    /**
     * Returns the largest gust offset.
     */
    public final float getTurbulence() {
        // Without stored values the gusts reach 0.2 and change with a 10 second time constant.
        return this.getFloat("Turbulence", false, 0.2f);
    }

    /**
     * Returns the time constant of the gusts in seconds.
     */
    public final float getGustPeriod() {
        return this.getFloat("GustPeriod", false, 10.0f);
    }

    public final boolean isActive() {
        return this.getFlag("WindActive", false);
    }

    /**
     * Returns the brightness of the airport, 0..100.
     */
    public final int getBrightness() {
        // Falls back to 90 of 100.
        return this.getInt("Brightness", false, 90);
    }
}
