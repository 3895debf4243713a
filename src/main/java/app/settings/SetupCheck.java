package app.settings;

import app.content.selection.CurveInfo;
import app.plasma.world.HeliRenderLoop;
import app.ui.menu.CurveCatalog;
import app.ui.menu.MainFrame;
import app.ui.menu.NameFilterSettings;

/**
 * Tells whether helicopters, airports, scenes, flights or utility objects
 * have been added that the pilot has not yet marked as read.
 */
public final class SetupCheck {

    private final MainFrame frame;

    private SetupCheck(MainFrame frame) {
        this.frame = frame;
    }

    public static SetupCheck of(HeliRenderLoop engine) {
        return new SetupCheck(engine.getMainFrame());
    }

    /**
     * Returns whether there is news.
     */
    public final boolean isChanged() {
        return hasNews(this.frame.getHelicopterFiles(), this.frame.getAirportStore())
                || hasNews(this.frame.getAirportFiles(), this.frame.getHelicopterStore())
                || hasNews(this.frame.getSceneFiles(), this.frame.getRecordStore())
                || hasNews(this.frame.getFlightFiles(), this.frame.getFlightStore())
                || hasNews(this.frame.getObjectFiles(), this.frame.getSceneStore());
    }

    private static boolean hasNews(CurveCatalog catalog, NameFilterSettings store) {
        // A missing catalog or store counts as no news rather than as an error.
        if (catalog == null || store == null) {
            return false;
        }
        CurveInfo[] entries = catalog.getEntries();
        // Stops at the first new entry. An empty catalog gives false.
        for (int i = 0; i < entries.length; i++) {
            if (store.isNew(entries[i].getKey())) {
                return true;
            }
        }
        return false;
    }
}
