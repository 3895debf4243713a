package app.settings;

import java.util.Date;

/**
 * The flight time of one helicopter and the date it is counted from.
 */
public final class HelicopterEntry {
    public long time;
    public Date since;

    /**
     * Starts with no flight time, counted from the moment the entry is created.
     */
    public HelicopterEntry(FlightStatistics statistics) {
        this.time = 0L;
        this.since = new Date();
    }
}
