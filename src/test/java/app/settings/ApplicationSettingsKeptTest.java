package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import app.model.Environment;
import app.model.HelicopterModel;
import app.ui.menu.RecentItems;

/**
 * The application settings are written at quit the way the main window
 * does it and come back with the next start.
 */
public class ApplicationSettingsKeptTest {

    @Rule
    public TemporaryFolder userDir = new TemporaryFolder();

    @Before
    public void pointUserFolderAtTemporaryFolder() {
        // Settings are read from and written to the user folder. A temporary one keeps the real
        // folder out of the test.
        System.setProperty("program.userdir", this.userDir.getRoot().getPath());
    }

    @After
    public void restoreUserFolder() {
        // Cleared so that later tests do not write into a deleted folder.
        System.clearProperty("program.userdir");
    }

    @Test
    public void settingsWrittenAtQuitComeBackAtStart() {
        ApplicationSettings settings = new ApplicationSettings();
        // A fresh folder holds no Language tag, so the later positive check can only come from the
        // save.
        assertFalse(settings.hasTag("Language"));

        settings.reset();
        settings.setEnvironment(new Environment("Field/Field", "SkyBox"));
        settings.setHelicopter(new HelicopterModel("Trainer/Trainer.obj", false, false));
        settings.setValue("WindowSettings", new WindowBounds(1024, 700, 30, 40).toSettingString());
        settings.setValue("Language", "de");
        settings.setValue("Country", "DE");
        settings.setValue("HudXSticks", "0.25");
        settings.setValue("StallDisplayArea", "5000.0");
        settings.setValue("HudSlipVisible", "true");
        settings.setBoolean("AskQuitConfirmation", false);
        settings.setVBarPath("/tmp/vbar/");
        settings.setHistory(new RecentItems("Trainer,Scout", false), "HelicopterHistory");
        settings.setTiltLevel(2);
        // Defaults are written before the save, in the same order the main window uses at quit.
        settings.writeDefaults();
        settings.save();

        // A new instance has to read everything back from the folder.
        settings = new ApplicationSettings();
        assertTrue(settings.hasTag("Language"));
        assertEquals(1024, settings.getWindowBounds().getWidth());
        assertEquals(700, settings.getWindowBounds().getHeight());
        assertEquals(30, settings.getWindowBounds().getX());
        assertEquals(40, settings.getWindowBounds().getY());
        assertEquals("de", settings.getLanguage());
        assertEquals("DE", settings.getCountry());
        // A delta of 0: the values must come back exactly as parsed from the strings.
        assertEquals(0.25f, settings.getHudXSticks(), 0f);
        assertEquals(5000f, settings.getStallArea(), 0f);
        assertTrue(settings.isHudSlipVisible());
        assertFalse(settings.isAskQuitConfirmation());
        assertEquals("/tmp/vbar/", settings.getVBarPath());
        assertEquals("Trainer,Scout", settings.getHelicopterHistory());
        assertEquals(2, settings.getTiltLevel());

        Environment airport = settings.getLastEnvironment();
        assertNotNull(airport);
        assertEquals("Field/Field", airport.getFile());
        assertEquals("SkyBox", airport.getType());
        assertEquals("Trainer/Trainer.obj", settings.getLastHelicopter().getName());
    }
}
