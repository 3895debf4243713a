/*
 * Per-frame update callback taking the frame time and its timing mode.
 */
package app.scene.marker;

import org.xith3d.loop.UpdatingThread.TimingMode;

public interface Updatable2
{

    public void update( long frameTime, TimingMode timingMode );

}
