// Stand-in for the Xith3D interface org.xith3d.loop.opscheduler.OperationScheduler, written for this project
// (the real library is not served by any registry).
package org.xith3d.loop.opscheduler;

/** Holds the operations and intervals a render loop runs each frame. Safe to use from any thread. */
public interface OperationScheduler {

    void scheduleOperation(ScheduledOperation operation);

    void addInterval(Interval interval);

    void addIntervalListener(IntervalListener listener);
}
