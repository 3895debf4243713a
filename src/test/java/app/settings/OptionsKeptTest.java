package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xith3d.render.config.FSAA;

/**
 * The options dialog and the training dialogs keep their values: what is
 * set is written to the user folder and read back by a new instance.
 */
public class OptionsKeptTest {

    @Rule
    public TemporaryFolder userDir = new TemporaryFolder();

    @Before
    public void pointUserFolderAtTemporaryFolder() throws Exception {
        System.setProperty("program.userdir", this.userDir.getRoot().getPath());
        // Both singletons are cleared so that each test reads from its own temporary folder.
        forget(GameOptions.class);
        forget(AppSettings.class);
    }

    @After
    public void restoreUserFolder() throws Exception {
        System.clearProperty("program.userdir");
        forget(GameOptions.class);
        forget(AppSettings.class);
    }

    /**
     * Clears the static field named "instance" by reflection, so the next getInstance builds a new
     * object. The class must declare that field, otherwise NoSuchFieldException is thrown. Setting
     * with a null owner works only for a static field.
     */
    static void forget(Class<?> singleton) throws Exception {
        Field instance = singleton.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void gameOptionsAreReadBackAfterARestart() throws Exception {
        // Argument positions line up with the getters checked below. A reordered parameter list
        // shows up as a wrong value after the restart.
        GameOptions.getInstance().saveSettings(new int[] { 1024, 768 }, 16, 75, FSAA.ON_4X, false, "60",
                false, true, true, false, true, 50, 200,
                false, true, false, true, false, true, false, false, false, true, false, true, false);
        // The options land in data/GameOptions.xml under the user folder.
        assertTrue(new File(this.userDir.getRoot(), "data/GameOptions.xml").isFile());

        // Drops the instance so that the values come from the file, not from memory.
        forget(GameOptions.class);
        GameOptions options = GameOptions.getInstance();
        assertEquals(1024, options.getResolution()[0]);
        assertEquals(768, options.getResolution()[1]);
        assertEquals(16, options.getBitDepth());
        assertEquals(75, options.getRefreshRate());
        assertEquals(FSAA.ON_4X, options.getFsaa());
        assertFalse(options.isVsync());
        assertEquals("60", options.getFpsLimit());
        // The fps limit string "60" also comes back as a maximum fps of 60.
        assertEquals(60, options.getMaxFps());
        assertFalse(options.isUseDisplayList());
        assertTrue(options.isUseVbo());
        assertEquals(50, options.getOctreeSize());
        assertEquals(200, options.getMaxContacts());
        assertTrue(options.isUseResetAsCrash());
        assertTrue(options.isNoSafetyZone());
        assertFalse(options.isOnlineCollision());
        assertTrue(options.isHideMouse());
        assertFalse(options.isDeactiveScreenSaver());
    }

    @Test
    public void trainingSettingsAreReadBackAndKeptApart() throws Exception {
        AppSettings settings = AppSettings.getInstance();
        settings.setCollectiveControl(true);
        settings.setArHeightIndex(12);
        settings.setRopeLength(6);
        settings.setBalloonRopeLength(2);
        settings.setNumberIndex(9);
        settings.setFlightPathNumberIndex(3);
        settings.setFlightPathActive(true);
        settings.setLastMode(7);
        settings.save();

        // As with GameOptions, only a new instance proves that save wrote these values.
        forget(AppSettings.class);
        settings = AppSettings.getInstance();
        assertTrue(settings.getCollectiveControl());
        assertEquals(12, settings.getArHeightIndex());
        assertEquals(6, settings.getRopeLength());
        assertEquals(2, settings.getBalloonRopeLength());
        assertEquals(9, settings.getNumberIndex());
        assertEquals(3, settings.getFlightPathNumberIndex());
        assertTrue(settings.isFlightPathActive());
        assertEquals(7, settings.getLastMode());
    }
}
