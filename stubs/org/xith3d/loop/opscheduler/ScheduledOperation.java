// Stand-in for the Xith3D interface org.xith3d.loop.opscheduler.ScheduledOperation, written for this project
// (the real library is not served by any registry).
package org.xith3d.loop.opscheduler;

import org.xith3d.loop.UpdatingThread.TimingMode;

/**
 * An operation the render loop updates every frame while it is alive. A non-persistent operation
 * runs once: after its first update the scheduler sets it not alive and drops it.
 */
public interface ScheduledOperation {

    boolean isPersistent();

    void setAlive(boolean alive);

    boolean isAlive();

    /** gameTime: time since the loop began; frameTime: time since the previous frame (units of timingMode). */
    void update(long gameTime, long frameTime, TimingMode timingMode);
}
