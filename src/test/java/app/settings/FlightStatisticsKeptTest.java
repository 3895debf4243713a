package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The flight statistics are saved at quit and counted on after the next
 * start.
 */
public class FlightStatisticsKeptTest {

    @Rule
    public TemporaryFolder userDir = new TemporaryFolder();

    @Before
    public void pointUserFolderAtTemporaryFolder() throws Exception {
        System.setProperty("program.userdir", this.userDir.getRoot().getPath());
        // FlightStatistics is a singleton. Clearing it before and after each test makes
        // getInstance read from this folder, and no stale instance passes to the next test.
        OptionsKeptTest.forget(FlightStatistics.class);
    }

    @After
    public void restoreUserFolder() throws Exception {
        System.clearProperty("program.userdir");
        OptionsKeptTest.forget(FlightStatistics.class);
    }

    @Test
    public void countersAreReadBackAndCountedOn() throws Exception {
        FlightStatistics statistics = FlightStatistics.getInstance();
        statistics.addTotalSeconds(3600);
        statistics.addCageSeconds(42);
        statistics.addAutorotationNumber(3);
        statistics.incrementCrashNumber();
        statistics.incrementChatNumber();
        statistics.incrementChatNumber();
        statistics.addHelicopterTime("Trainer", 600);
        statistics.setShowAtStart(false);
        statistics.save();

        // Dropping the instance forces the next getInstance to read the saved file.
        OptionsKeptTest.forget(FlightStatistics.class);
        statistics = FlightStatistics.getInstance();
        assertEquals(3600, statistics.getTotalSeconds());
        assertEquals(42, statistics.getCageSeconds());
        assertEquals(3, statistics.getAutorotationCount());
        assertEquals(1, statistics.getCrashCount());
        assertEquals(2, statistics.getChatCount());
        assertEquals(600, ((HelicopterEntry) statistics.getHelicopters().get("Trainer")).time);
        assertFalse(statistics.isShowAtStart());

        // Counting goes on from the stored value: 600 + 60 = 660.
        statistics.addHelicopterTime("Trainer", 60);
        assertEquals(660, ((HelicopterEntry) statistics.getHelicopters().get("Trainer")).time);
    }
}
