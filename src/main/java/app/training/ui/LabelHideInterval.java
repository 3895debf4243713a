package app.training.ui;

import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.loop.opscheduler.Interval;
import org.xith3d.loop.opscheduler.IntervalListener;
import org.xith3d.ui.hud.widgets.Label;

/**
 * This is clock interval. The timed part will hide the label.
 */
public final class LabelHideInterval extends Interval implements IntervalListener {
    private Label label;
    
    /**
     * Class constructor.
     * @param label label to be hidden
     */
    public LabelHideInterval(final Label label) {
        // kill() runs on the first hit, so the label is hidden once.
        super(5000000L);
        this.label = label;
    }

    /* (non-Javadoc)
     * @see org.xith3d.loop.opscheduler.IntervalListener#onIntervalHit(org.xith3d.loop.opscheduler.Interval, long, long, org.xith3d.loop.UpdatingThread.TimingMode)
     */
    public final void onIntervalHit(final Interval interval, final long timeStampNanos, final long intervalMillis, final TimingMode timingMode) {
        // Only this interval's own hit hides the label; other intervals delivered to this listener
        // are ignored.
        if (interval == this) {
            this.label.setVisible(false);
            kill();
        }
    }
}
