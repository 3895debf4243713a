// Stand-in for the Xith3D interface org.xith3d.loop.opscheduler.IntervalListener, written for this project
// (the real library is not served by any registry).
package org.xith3d.loop.opscheduler;

import org.xith3d.loop.UpdatingThread.TimingMode;

/** Told about every hit of every interval of the scheduler it was added to. */
public interface IntervalListener {

    void onIntervalHit(Interval interval, long gameTime, long frameTime, TimingMode timingMode);
}
