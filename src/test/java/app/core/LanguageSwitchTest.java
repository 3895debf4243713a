package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ResourceBundle;

import org.junit.After;
import org.junit.Test;

import app.ui.menu.StatusLineText;

public class LanguageSwitchTest {

    @After
    public void backToEnglish() {
        AppContext.getInstance().setLocale("en", "US");
    }

    @Test
    public void switchingTheLanguageRelabelsTheStatusLineFromTheBundle() {
        final AppContext context = AppContext.getInstance();
        final StatusLineText statusText = new StatusLineText();
        context.setStatusText(statusText);
        statusText.heightLabel = "stale";
        statusText.positionLabel = "stale";

        context.setLocale("de", "DE");

        assertTrue(context.isGerman());
        assertEquals("DE", context.getCountry());
        final ResourceBundle bundle = context.getBundle();
        assertEquals(bundle.getString("statusLineHeight"), statusText.heightLabel);
        assertEquals(bundle.getString("statusLinePosition"), statusText.positionLabel);
        assertEquals("Height", statusText.heightLabel);
    }

    @Test
    public void everyLanguageOfTheSettingsMenuFallsBackToTheBaseTexts() {
        final String[][] languages = { { "en", "US" }, { "de", "DE" }, { "fr", "FR" }, { "no", "NO" }, { "cs", "CZ" },
            { "pl", "PL" }, { "it", "IT" }, { "ja", "JP" }, { "ru", "RU" } };
        for (int i = 0; i < languages.length; i++) {
            AppContext.getInstance().setLocale(languages[i][0], languages[i][1]);
            assertEquals(languages[i][0], AppContext.getInstance().getLanguage());
            assertEquals("Settings", AppContext.getInstance().getBundle().getString("settings"));
        }
    }
}
