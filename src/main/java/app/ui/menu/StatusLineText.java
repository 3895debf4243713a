/*
 * Holds the translated status-line captions as public fields, read from the application's current
 * resource bundle. The constructor loads them once and refresh() reloads them after a locale
 * change, so a caller should read a field each time it draws instead of keeping the string. The
 * class does not register itself with AppContext; refresh() runs only if other code subscribes it.
 */
package app.ui.menu;

import app.core.AppContext;
import app.core.LocaleListener;

/**
 * This class isolates all locale specific strings of the status line.
 */
public final class StatusLineText implements LocaleListener {

    /**
     * Each field is reassigned on every reload; a caller that copied one keeps the old language.
     */
    public String playBackLabel;
    public String playBackTimeLabel;
    public String playBackSpeedLabel;
    public String recordingLabel;
    public String recordingTimeLabel;
    public String heightLabel;
    public String rateOfAscendLabel;
    public String groundSpeedLabel;
    public String windSpeedLabel;
    public String pitchLabel;
    public String nickLabel;
    public String rollLabel;
    public String yawLabel;
    public String unitLabel;
    public String positionLabel;
    public String lightDirectionLabel;

    public StatusLineText() {
        loadStrings();
    }

    public final void refresh() {
        loadStrings();
    }

    /**
     * Each line fetches the bundle through AppContext again, so all sixteen captions come from the
     * bundle current at that moment. A missing key makes getString throw MissingResourceException,
     * leaving that field and all later ones unchanged.
     */
    private void loadStrings() {
        playBackLabel = AppContext.getInstance().getBundle().getString("statusLinePlayBack");
        playBackTimeLabel = AppContext.getInstance().getBundle().getString("statusLinePlayBackTime");
        playBackSpeedLabel = AppContext.getInstance().getBundle().getString("statusLinePlayBackSpeed");
        recordingLabel = AppContext.getInstance().getBundle().getString("statusLineRecording");
        recordingTimeLabel = AppContext.getInstance().getBundle().getString("statusLineRecordingTime");
        heightLabel = AppContext.getInstance().getBundle().getString("statusLineHeight");
        rateOfAscendLabel = AppContext.getInstance().getBundle().getString("statusLineRateOfAscend");
        groundSpeedLabel = AppContext.getInstance().getBundle().getString("statusLineGroundSpeed");
        windSpeedLabel = AppContext.getInstance().getBundle().getString("statusLineWindSpeed");
        pitchLabel = AppContext.getInstance().getBundle().getString("statusLinePitch");
        nickLabel = AppContext.getInstance().getBundle().getString("statusLineNick");
        rollLabel = AppContext.getInstance().getBundle().getString("statusLineRoll");
        yawLabel = AppContext.getInstance().getBundle().getString("statusLineYaw");
        unitLabel = AppContext.getInstance().getBundle().getString("statusLineUnitUmin");
        positionLabel = AppContext.getInstance().getBundle().getString("statusLinePosition");
        lightDirectionLabel = AppContext.getInstance().getBundle().getString("statusLineLightDirection");
    }

}
