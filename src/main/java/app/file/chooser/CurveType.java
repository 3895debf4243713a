package app.file.chooser;

/**
 * What a {@link CurveChooser} saves; gives the bundle key of its title.
 */
public enum CurveType {
    /**
     * Each key must match its bundle entry exactly as spelled here.
     */
    SCENE("saveSveneAs"),
    FLIGHT("saveFlight"),
    STICK_CURVE("buttonSaveCurve");

    private final String titleKey;

    private CurveType(final String titleKey) {
        this.titleKey = titleKey;
    }

    public final String getTitleKey() {
        return this.titleKey;
    }
}
