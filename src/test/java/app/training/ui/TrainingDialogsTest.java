package app.training.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;

import app.core.AppContext;
import app.physics.rope.PointProvider;
import app.settings.AppSettings;

/**
 * The choices made in the training dialogs are stored in the settings and read back by the trainings; the training
 * help text is shown.
 */
public class TrainingDialogsTest {

    /**
     * The indices picked in the tests select from these arrays. Height index 3 gives 80 and time
     * index 4 gives 2.
     */
    private static final float[] AR_HEIGHTS = { 200f, 100f, 90f, 80f, 70f, 60f, 50f, 40f, 30f };
    private static final float[] AR_TIMES = { 0.1f, 0.5f, 1f, 1.5f, 2f, 3f };
    /**
     * Speeds are km/h divided by 3.6, that is m/s. Index 3 is 15 / 3.6.
     */
    private static final float[] AR_SPEEDS = { 0f, 5f / 3.6f, 10f / 3.6f, 15f / 3.6f, 20f / 3.6f, 30f / 3.6f, 40f / 3.6f };
    private static final float[] ANGLES = { 0f, 1.5707964f, 3.1415927f, 4.712389f, 5.4977875f, 0.7853982f, 2.3561945f, 3.926991f };
    private static final float[] HOVER_HEIGHTS = { 0.5f, 1f, 1.5f, 2f, 2.5f, 3f, 3.5f, 4f, 6f, 8f, 10f, 15f, 20f };
    private static final float[] HOVER_TURNS = { 0f, 0.10471976f, 0.20943952f, 0.31415927f, 0.41887903f, 0.5235988f, 0.62831855f };

    @Rule
    public TemporaryFolder userDir = new TemporaryFolder();

    private Frame frame;

    @Before
    public void pointUserFolderAtTemporaryFolder() throws Exception {
        System.setProperty("program.userdir", this.userDir.getRoot().getPath());
        // AppSettings is dropped so the dialogs store into a fresh instance backed by the
        // temporary folder.
        forgetSettings();
        // Owner for every dialog in a test. It is disposed after each test.
        this.frame = new Frame();
    }

    @After
    public void restoreUserFolder() throws Exception {
        this.frame.dispose();
        System.clearProperty("program.userdir");
        forgetSettings();
    }

    /**
     * The same reflection reset as OptionsKeptTest.forget, for AppSettings only.
     */
    private static void forgetSettings() throws Exception {
        Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void autorotationChoicesAreReadByTheTrainingAndEachSpeedLabelNamesItsValue() throws Exception {
        ArConfigDialog dialog = new ArConfigDialog(this.frame, null, AR_HEIGHTS, AR_TIMES, AR_SPEEDS, ANGLES);
        TrainingDriver.answer(dialog, new TrainingDriver.Choices<ArConfigDialog>() {
            public void make(ArConfigDialog d) {
                d.arPanel.setHeightIndex(3);
                d.arPanel.setInverted(true);
                d.arPanel.setViewIndex(2);
                d.arPanel.setTimeIndex(4);
                d.arPanel.setSpeedIndex(3);
            }
        }, "Start training");
        assertTrue(dialog.isActive());

        // The training reads the stored choices when it is built: AR_HEIGHTS[3] = 80, AR_TIMES[4]
        // = 2, AR_SPEEDS[3] = 15 / 3.6.
        JumpSimulation training = new JumpSimulation(new Point3f(), new Vector3f(), new Vector3f(), new Matrix3f(), new Vector3f());
        assertEquals(80f, training.height, 0f);
        assertTrue(training.inverted);
        assertEquals(ANGLES[2], training.headingOffset, 0f);
        assertEquals(2f, training.getLimit(), 0f);
        assertEquals(15f / 3.6f, training.getVelocity(), 1e-6f);

        for (JComboBox combo : TrainingDriver.all(dialog.arPanel, JComboBox.class)) {
            // The speed combo is told apart from the others by its first item ending in "km/h".
            if (((String) combo.getItemAt(0)).endsWith("km/h")) {
                assertEquals(AR_SPEEDS.length, combo.getItemCount());
                for (int i = 0; i < AR_SPEEDS.length; i++) {
                    String label = (String) combo.getItemAt(i);
                    // Each label must start with the speed converted back to whole km/h, followed
                    // by a space. For example, 10 / 3.6 * 3.6 rounds to 10.
                    assertEquals(label, Math.round(AR_SPEEDS[i] * 3.6f), Integer.parseInt(label.substring(0, label.indexOf(' '))));
                }
            }
        }
    }

    @Test
    public void hoverChoicesAreReadByTheTraining() throws Exception {
        HoverConfigDialog dialog = new HoverConfigDialog(this.frame, null, HOVER_HEIGHTS, ANGLES, HOVER_TURNS);
        TrainingDriver.answer(dialog, new TrainingDriver.Choices<HoverConfigDialog>() {
            public void make(HoverConfigDialog d) {
                ControlPanel axes = TrainingDriver.find(d, ControlPanel.class);
                // doClick toggles the box. The training seeing collective and rudder on means both
                // started off in fresh settings, while nick and roll stay off.
                axes.progNameCollectiveBox.doClick();
                axes.progNameRudderBox.doClick();
                d.parametersPanel.setHeightIndex(5);
                d.parametersPanel.setViewIndex(2);
                d.parametersPanel.setSpeedIndex(3);
                d.parametersPanel.setInverted(true);
                d.algorithmPanel.setValue(4);
            }
        }, "Start training");
        assertTrue(dialog.isActive());

        RotatingBody training = new RotatingBody(new Point3f(), new Vector3f(), new Vector3f(), new Matrix3f(), new Vector3f());
        assertTrue(training.isCollectiveControlled());
        assertFalse(training.isNickControlled());
        assertFalse(training.isRollControlled());
        assertTrue(training.isRudderControlled());
        // Height index 5 selects HOVER_HEIGHTS[5], that is 3.
        assertEquals(HOVER_HEIGHTS[5], training.height, 0f);
        assertEquals(ANGLES[2], training.headingOffset, 0f);
        assertTrue(training.isInverted());
        assertEquals(4, training.scaleShift);
    }

    @Test
    public void choicesMadeBeforeALanguageSwitchAreStillTheOnesStored() throws Exception {
        RopeConfigDialog cargo = new RopeConfigDialog(this.frame, null, new String[] { "1", "2", "3" });
        cargo.objectFields.setObjectIndex(3);
        cargo.objectFields.setNumberIndex(6);
        cargo.objectFields.setAreaIndex(2);
        BpConfigDialog balloons = new BpConfigDialog(this.frame, null, new BalloonOptions(new String[] { "1", "2", "3", "4", "5" }));
        balloons.ropePanel.setLengthIndex(4);
        balloons.ropePanel.setGradeIndex(2);
        // The language is switched away and back after the choices are made. What gets stored must
        // still be the indices chosen before the switch.
        AppContext.getInstance().setLocale("de", "DE");
        AppContext.getInstance().setLocale("en", "US");
        TrainingDriver.answer(cargo, null, "Start training");
        TrainingDriver.answer(balloons, null, "Start training");
        assertEquals(3, AppSettings.getInstance().getRopeObject());
        assertEquals(6, AppSettings.getInstance().getRopeNumber());
        assertEquals(2, AppSettings.getInstance().getRopeArea());
        assertEquals(4, AppSettings.getInstance().getBalloonRopeLength());
        assertEquals(2, AppSettings.getInstance().getBalloonRopeGrade());
    }

    @Test
    public void ropeChoicesAreStoredAndTheSavedHookPositionIsShownAgain() throws Exception {
        // Three hook points at x = 0, 1, 2. projectPoint hands the site back unchanged.
        final PointProvider helicopter = new PointProvider() {
            private final String[] labels = { "centre", "front", "rear" };

            public int getCount() {
                return this.labels.length;
            }

            public Point3f getPoint(int index) {
                return new Point3f(index, -0.2f, 0f);
            }

            public String getLabel(int index) {
                return this.labels[index];
            }

            public Point3f projectPoint(Point3f site) {
                return site;
            }
        };
        String[] lengths = { "2", "3", "4", "5", "7", "10" };
        LassoConfigDialog dialog = new LassoConfigDialog(this.frame, null, lengths);
        // Only after refresh does the dialog know the helicopter's points to offer as hook
        // positions.
        dialog.refresh(helicopter);
        TrainingDriver.answer(dialog, new TrainingDriver.Choices<LassoConfigDialog>() {
            public void make(LassoConfigDialog d) {
                d.settingsPanel.setLengthIndex(4);
                d.settingsPanel.setHookPositionIndex(2);
                d.settingsPanel.setGradeIndex(2);
            }
        }, "Start training");
        assertEquals(4, AppSettings.getInstance().getRopeLengthIndex());
        assertEquals(2, AppSettings.getInstance().getVariantIndex());
        assertEquals(2, AppSettings.getInstance().getStepModeIndex());

        // a new dialog shows the saved hook position once it knows the helicopter's points
        LassoConfigDialog again = new LassoConfigDialog(this.frame, null, lengths);
        again.refresh(helicopter);
        assertEquals(2, again.settingsPanel.getHookPositionIndex());
        // Length index 4 selects "7" from lengths.
        assertEquals(7f, again.settingsPanel.getLength(), 0f);

        // and keeps the pilot's last choice when it is opened again
        TrainingDriver.all(again.settingsPanel, JComboBox.class).get(2).setSelectedIndex(1);
        again.refresh(helicopter);
        assertEquals(1, again.settingsPanel.getHookPositionIndex());
        again.dispose();
    }

    @Test
    public void trainingHelpTextIsShown() throws Exception {
        HelpDialog help = new HelpDialog(this.frame, "Training", HelpDialog.class.getResource("/help/training.html").toString());
        // the page loads in the background
        String text = TrainingDriver.find(help, JEditorPane.class).getText();
        // Polls up to 50 times at 100 ms, about 5 s, before giving up.
        for (int i = 0; i < 50 && !text.contains("Autorotation"); i++) {
            Thread.sleep(100L);
            text = TrainingDriver.find(help, JEditorPane.class).getText();
        }
        assertTrue(text.contains("Autorotation"));
        assertTrue(text.contains("Cage"));
        help.dispose();
    }
}
