package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import org.junit.After;
import org.junit.Test;

import app.ui.menu.StatusLineText;

public class LanguageSwitchTest {

    /**
     * AppContext is a shared singleton. English is restored so that later tests see English texts.
     */
    @After
    public void backToEnglish() {
        AppContext.getInstance().setLocale("en", "US");
    }

    @Test
    public void switchingTheLanguageRelabelsTheStatusLineFromTheBundle() {
        final AppContext context = AppContext.getInstance();
        final StatusLineText statusText = new StatusLineText();
        context.setStatusText(statusText);
        // Both labels are preset to "stale", so the checks prove that setLocale rewrote them.
        statusText.heightLabel = "stale";
        statusText.positionLabel = "stale";

        context.setLocale("de", "DE");

        assertTrue(context.isGerman());
        assertEquals("DE", context.getCountry());
        final ResourceBundle bundle = context.getBundle();
        assertEquals(bundle.getString("statusLineHeight"), statusText.heightLabel);
        assertEquals(bundle.getString("statusLinePosition"), statusText.positionLabel);
        // The German text is also pinned literally, so a bundle that merely agrees with itself
        // cannot pass.
        assertEquals("Höhe", statusText.heightLabel);
    }

    @Test
    public void everyLanguageOfTheSettingsMenuHasEveryTextAndEnglishIsEnglishOnAnyMachine() throws Exception {
        final String[][] languages = { { "de", "DE" }, { "fr", "FR" }, { "no", "NO" }, { "cs", "CZ" },
            { "pl", "PL" }, { "it", "IT" }, { "ja", "JP" }, { "ru", "RU" } };
        final Properties base = LanguageSwitchTest.texts("messages.properties");
        final Locale machine = Locale.getDefault();
        try {
            for (int i = 0; i < languages.length; i++) {
                final Properties texts = LanguageSwitchTest.texts("messages_" + languages[i][0] + ".properties");
                // Every translation must hold exactly the keys of the base file; the language code
                // names the failure.
                assertEquals(languages[i][0], base.keySet(), texts.keySet());
                AppContext.getInstance().setLocale(languages[i][0], languages[i][1]);
                assertEquals(texts.getProperty("settings"), AppContext.getInstance().getBundle().getString("settings"));
                // English on a machine that speaks this language
                Locale.setDefault(new Locale(languages[i][0], languages[i][1]));
                // The default locale is now this language. This checks that a request for en_US
                // still yields English rather than falling back to the machine's language.
                AppContext.getInstance().setLocale("en", "US");
                assertEquals("Settings", AppContext.getInstance().getBundle().getString("settings"));
            }
        } finally {
            // The default locale is global to the JVM, so it is restored even when an assertion
            // fails.
            Locale.setDefault(machine);
        }
    }

    private static Properties texts(final String file) throws Exception {
        final Properties texts = new Properties();
        // Read as UTF-8 through a Reader. Properties.load(InputStream) would use ISO-8859-1 and
        // garble texts such as "Höhe".
        final Reader reader = new InputStreamReader(LanguageSwitchTest.class.getResourceAsStream("/" + file), "UTF-8");
        try {
            texts.load(reader);
        } finally {
            reader.close();
        }
        return texts;
    }
}
