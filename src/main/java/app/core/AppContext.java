package app.core;

import java.awt.Frame;
import java.awt.Window;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import app.ui.menu.StatusLineText;

/**
 * Language, texts, look and feel and formatting of the application.
 */
public final class AppContext {

    private static final String BUNDLE_NAME = "messages";

    /** The base bundle is English: it never falls back to the machine's language. */
    private static final ResourceBundle.Control NO_FALLBACK_CONTROL = ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

    /**
     * Created lazily; getInstance goes through the synchronized initialize, so only one instance
     * is ever made.
     */
    private static AppContext instance = null;

    private final Vector<LocaleListener> listeners = new Vector<LocaleListener>();
    private Locale locale;
    private ResourceBundle bundle;
    private Frame frame = null;

    private AppContext() {
        this.locale = Locale.getDefault();
        this.bundle = ResourceBundle.getBundle(BUNDLE_NAME, this.locale, NO_FALLBACK_CONTROL);
    }

    /**
     * Creates the context with the system language.
     */
    public static synchronized void initialize() {
        if (instance == null) {
            instance = new AppContext();
        }
    }

    public static AppContext getInstance() {
        initialize();
        return instance;
    }

    public final void setFrame(final Frame frame) {
        this.frame = frame;
    }

    /**
     * The status line texts follow every change of language.
     */
    public final void setStatusText(final StatusLineText statusText) {
        addListener(statusText);
    }

    public final ResourceBundle getBundle() {
        return this.bundle;
    }

    public final void addListener(final LocaleListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Switches the language: loads the bundle for it and tells every listener.
     */
    public final void setLocale(final String language, final String country) {
        this.locale = new Locale(language, country);
        this.bundle = ResourceBundle.getBundle(BUNDLE_NAME, this.locale, NO_FALLBACK_CONTROL);
        // Iterates over a snapshot: listeners added during a refresh do not disturb the loop and
        // are not called this time.
        final LocaleListener[] current = this.listeners.toArray(new LocaleListener[0]);
        for (int i = 0; i < current.length; i++) {
            current[i].refresh();
        }
    }

    public final String getLanguage() {
        return this.locale.getLanguage();
    }

    public final String getCountry() {
        return this.locale.getCountry();
    }

    public final boolean isGerman() {
        // Compares only the language, so any country of it counts.
        return "de".equals(this.locale.getLanguage());
    }

    public final boolean isFrench() {
        return "fr".equals(this.locale.getLanguage());
    }

    public final boolean isCzech() {
        return "cs".equals(this.locale.getLanguage());
    }

    /**
     * Applies a look and feel, given by class name or by its name, to the
     * main frame and the windows it owns.
     */
    public final void setLookAndFeel(final String lookAndFeel) {
        String className = lookAndFeel;
        final UIManager.LookAndFeelInfo[] installed = UIManager.getInstalledLookAndFeels();
        for (int i = 0; i < installed.length; i++) {
            // A matching display name overrides the argument; if several match, the last one wins.
            if (installed[i].getName().equals(lookAndFeel)) {
                className = installed[i].getClassName();
            }
        }
        try {
            UIManager.setLookAndFeel(className);
        } catch (Exception ex) {
            System.err.println("Look and feel " + lookAndFeel + " could not be set: " + ex);
            // On failure the current look and feel stays and no window is updated.
            return;
        }
        // Without a frame only UIManager changes; windows that already exist keep their old look.
        if (this.frame != null) {
            SwingUtilities.updateComponentTreeUI(this.frame);
            final Window[] owned = this.frame.getOwnedWindows();
            for (int i = 0; i < owned.length; i++) {
                SwingUtilities.updateComponentTreeUI(owned[i]);
            }
        }
    }

    /**
     * @return the class name of the look and feel in use.
     */
    public final String getLookAndFeel() {
        return UIManager.getLookAndFeel().getClass().getName();
    }

    public final String formatDate(final Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, this.locale).format(date);
    }

    /**
     * @return the duration as hours:minutes:seconds.
     */
    public static String formatDuration(final long seconds) {
        // Hours do not wrap at a day: 3725 gives "1:02:05", 90000 gives "25:00:00".
        return String.format("%d:%02d:%02d", seconds / 3600L, (seconds / 60L) % 60L, seconds % 60L);
    }
}
