/*
 * One-shot timer that makes a hidden HUD label visible when its 10000 interval fires and then
 * kills itself.
 */
package app.training.ui;

import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.loop.opscheduler.Interval;
import org.xith3d.loop.opscheduler.IntervalListener;
import org.xith3d.ui.hud.widgets.Label;

public final
class HintTimer
extends Interval
implements IntervalListener
{
    
    private Label hint;
    
    public
    HintTimer(Label hint)
    {
        super(10000);
        this.hint = hint;
    }
    
    public final void
    onIntervalHit(Interval interval, long gameTime, long frameTime, TimingMode timingMode)
    {
        // Ignores hits from other intervals; kill() stops this one after the first hit.
        if (interval==this) {
            this.hint.setVisible(true);
            this.kill();
        }
    }
    
}
