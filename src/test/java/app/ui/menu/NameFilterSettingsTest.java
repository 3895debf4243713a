package app.ui.menu;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NameFilterSettingsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void seenAndHiddenMarksSurviveSaving() {
        // The data folder does not exist yet, so the file check below only passes if saving
        // creates the folder as well.
        String store = this.folder.getRoot().getPath() + "/data/HelicopterFilter.xml";
        NameFilterSettings settings = new NameFilterSettings(store);
        assertTrue(settings.isNew("Logo 600"));
        assertFalse(settings.isHidden("Logo 600"));

        settings.setSeen("Logo 600", true);
        settings.setHidden("Trex 450", true);
        settings.save();
        assertTrue(new File(store).isFile());

        NameFilterSettings reloaded = new NameFilterSettings(store);
        assertFalse(reloaded.isNew("Logo 600"));
        assertFalse(reloaded.isHidden("Logo 600"));
        // Hiding a name does not mark it seen: the two marks are kept apart for each name.
        assertTrue(reloaded.isNew("Trex 450"));
        assertTrue(reloaded.isHidden("Trex 450"));
    }
}
