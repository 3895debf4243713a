// Stand-in for the Xith3D class org.xith3d.loop.opscheduler.Interval, written for this project
// (the real library is not served by any registry).
package org.xith3d.loop.opscheduler;

/**
 * A period after which the scheduler tells its interval listeners, again and again until kill().
 * It starts counting at the first frame after it was added.
 */
public class Interval {

    private final long intervalMicros;
    private volatile boolean alive = true;

    /** Game time of the last hit (or of the start); only touched by the loop thread, -1 before the start. */
    long lastHit = -1L;

    /** @param intervalMicros the period in microseconds */
    public Interval(long intervalMicros) {
        if (intervalMicros < 0L) {
            throw new IllegalArgumentException("negative interval: " + intervalMicros);
        }
        this.intervalMicros = intervalMicros;
    }

    /** Stops the interval; the scheduler drops it. */
    public void kill() {
        this.alive = false;
    }

    boolean isAlive() {
        return this.alive;
    }

    long getIntervalMicros() {
        return this.intervalMicros;
    }
}
