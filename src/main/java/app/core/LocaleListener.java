package app.core;

/**
 * Implemented by everything that shows texts from the resource bundle and
 * has to relabel itself when the language changes.
 */
public interface LocaleListener {

    /**
     * Called after the language has been switched; re-read the texts from
     * {@link AppContext#getBundle()}.
     */
    public void refresh();

}
