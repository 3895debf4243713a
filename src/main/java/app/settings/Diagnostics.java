package app.settings;

import app.paths.AppPaths;

/**
 * The failure simulation: which of the ten failures may happen, how often
 * (0 immediately .. 3 rarely), whether they last, and whether the
 * simulation is on at all.
 */
public final class Diagnostics extends XmlSettings {

    /**
     * Created on first use; all callers share this one object.
     */
    private static Diagnostics instance;

    /**
     * Held in memory only, never stored under a key.
     */
    private boolean applied;

    private Diagnostics() {
        super(AppPaths.getDataDirectory() + "FailureSettings.xml");
        this.applied = false;
    }

    public static Diagnostics getInstance() {
        if (instance == null) {
            instance = new Diagnostics();
        }
        return instance;
    }

    public final boolean isFailureActive() {
        return this.getFlag("FailuresActive", false);
    }

    public final void setActive(boolean active) {
        this.setBoolean("FailuresActive", active);
    }

    public final boolean isFailureEnabled(int failure) {
        // The failure number forms the key, e.g. failure 2 reads Failure2Enabled; a failure is off
        // unless stored as on.
        return this.getFlag("Failure" + failure + "Enabled", false);
    }

    /**
     * Returns the number of the failure, which names its text "f" + number.
     */
    public final int getFailureId(int failure) {
        // E.g. failure 0 has id 1, so its text is "f1".
        return failure + 1;
    }

    public final int getFrequencyIndex(int failure) {
        return this.getInt("Failure" + failure + "Frequency", false, 0);
    }

    public final boolean isPermanent(int failure) {
        // Unlike the other values, a failure counts as permanent until stored otherwise.
        return this.getFlag("Failure" + failure + "Permanent", true);
    }

    public final void setFailure(int failure, boolean enabled, boolean permanent, int frequency) {
        this.setBoolean("Failure" + failure + "Enabled", enabled);
        this.setBoolean("Failure" + failure + "Permanent", permanent);
        // The three values are always written together, so a failure's flags and frequency stay in
        // step.
        this.setInt("Failure" + failure + "Frequency", frequency);
    }

    /**
     * Marks whether the chosen failures are to be applied to the flight.
     */
    public final void markApplied(boolean applied) {
        this.applied = applied;
    }

    /**
     * Writes the failure settings to the file.
     */
    public final void flush() {
        this.save();
    }
}
