// Stand-in for the Xith3D class org.xith3d.loop.opscheduler.OperationSchedulerImpl, written for this project
// (the real library is not served by any registry). The scheduler a RenderLoop owns.
package org.xith3d.loop.opscheduler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xith3d.loop.UpdatingThread.TimingMode;

public class OperationSchedulerImpl implements OperationScheduler {

    private final List<ScheduledOperation> operations = new CopyOnWriteArrayList<>();
    private final List<Interval> intervals = new CopyOnWriteArrayList<>();
    private final List<IntervalListener> listeners = new CopyOnWriteArrayList<>();

    public OperationSchedulerImpl() {
    }

    @Override
    public void scheduleOperation(ScheduledOperation operation) {
        this.operations.add(operation);
    }

    @Override
    public void addInterval(Interval interval) {
        this.intervals.add(interval);
    }

    @Override
    public void addIntervalListener(IntervalListener listener) {
        this.listeners.add(listener);
    }

    /**
     * One frame, called by the loop thread: updates every live operation (dropping dead ones and
     * non-persistent ones after their run), then fires every interval whose period has passed.
     */
    public void update(long gameTime, long frameTime, TimingMode timingMode) {
        for (ScheduledOperation operation : this.operations) {
            if (!operation.isAlive()) {
                this.operations.remove(operation);
                continue;
            }
            operation.update(gameTime, frameTime, timingMode);
            if (!operation.isPersistent()) {
                operation.setAlive(false);
                this.operations.remove(operation);
            }
        }

        for (Interval interval : this.intervals) {
            if (!interval.isAlive()) {
                this.intervals.remove(interval);
                continue;
            }
            if (interval.lastHit < 0L) {
                interval.lastHit = gameTime;
                continue;
            }
            final long period = microsToUnits(interval.getIntervalMicros(), timingMode);
            if (gameTime - interval.lastHit < period) {
                continue;
            }
            interval.lastHit += period;
            if (gameTime - interval.lastHit >= period) {
                interval.lastHit = gameTime; // fell behind by more than a period: do not catch up
            }
            for (IntervalListener listener : this.listeners) {
                listener.onIntervalHit(interval, gameTime, frameTime, timingMode);
            }
            if (!interval.isAlive()) {
                this.intervals.remove(interval);
            }
        }
    }

    private static long microsToUnits(long micros, TimingMode timingMode) {
        final long divisor = timingMode.getDivisor();
        return divisor >= 1_000_000L ? micros * (divisor / 1_000_000L) : micros / (1_000_000L / divisor);
    }
}
