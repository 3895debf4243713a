package app.ui.menu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import app.content.selection.CurveInfo;
import app.model.Environment;
import app.model.HelicopterModel;
import app.paths.AppPaths;
import app.settings.ApplicationSettings;

/**
 * A start after an earlier flight: the airport and helicopter of the last
 * flight come back. Needs a JVM of its own (one program start per JVM).
 */
public class RestartTest {

    @Test
    public void theLastAirportAndHelicopterComeBack() throws Exception {
        File userDir = new File(System.getProperty("java.io.tmpdir"), "restart-" + System.nanoTime());
        // This must be set before AppPaths is first used, so the start below reads the fresh
        // folder; nanoTime keeps runs apart.
        System.setProperty("program.userdir", userDir.getPath());
        CurveInfo airport = new CurveCatalog(AppPaths.getAirportDir(), ".xml", false, true).getEntries()[0];
        CurveInfo helicopter = new CurveCatalog(AppPaths.getHelicopterDir(), ".obj", true, false).getEntries()[0];
        // what the quit of the last flight wrote
        ApplicationSettings last = new ApplicationSettings();
        last.setValue("Language", "en");
        last.setValue("Country", "US");
        last.setEnvironment(new Environment(AppPaths.getAirportFile(airport.getKey()), airport.getVariants()[0]));
        last.setHelicopter(new HelicopterModel(AppPaths.getHelicopterFile(helicopter.getKey()), false, false));
        last.save();
        // The start reads the settings from this file, so it has to exist here before the program
        // starts.
        assertTrue(new File(AppPaths.getDataDirectory() + "ApplicationSettings.xml").isFile());

        // Only the settings saved above tell the start which airport and helicopter to load.
        MainFrame frame = MainFrameStarter.start();

        assertNotNull("the last airport did not come back", frame.getEngine().getAirport());
        assertNotNull("the last helicopter did not come back", frame.getEngine().getSelectedHelicopter());
    }
}
