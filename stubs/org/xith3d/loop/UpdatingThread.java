// Stand-in for the Xith3D class org.xith3d.loop.UpdatingThread, written for this project
// (the real library is not served by any registry).
package org.xith3d.loop;

/** Keeps the game clock of a loop: game time runs from the loop's start. */
public abstract class UpdatingThread {

    /** The unit of the game and frame times handed to scheduled operations. */
    public enum TimingMode {
        /**
         * Only nanoseconds exist in this stub; Xith3D's TimingMode also offers milliseconds and
         * microseconds.
         */
        NANOSECONDS(1_000_000_000L);

        private final long divisor;

        TimingMode(long divisor) {
            this.divisor = divisor;
        }

        /** Time units per second. */
        public long getDivisor() {
            return this.divisor;
        }

        public float getSecondsAsFloat(long time) {
            return (float) ((double) time / this.divisor);
        }
    }

    private volatile long startNanos;
    private volatile long stopNanos;
    private volatile boolean started;
    private volatile boolean stopped;

    protected UpdatingThread() {
    }

    /** Milliseconds of game time since the loop began (0 before it began; frozen after it ended). */
    public long getGameMilliTime() {
        if (!this.started) {
            return 0L;
        }
        final long end = this.stopped ? this.stopNanos : System.nanoTime();
        return (end - this.startNanos) / 1_000_000L;
    }

    final long startClock() {
        this.startNanos = System.nanoTime();
        this.stopped = false;
        this.started = true;
        return this.startNanos;
    }

    final void stopClock() {
        this.stopNanos = System.nanoTime();
        this.stopped = true;
    }

    /** Converts nanoseconds into units of the timing mode. */
    static long toUnits(long nanos, TimingMode timingMode) {
        return nanos / (1_000_000_000L / timingMode.getDivisor());
    }
}
