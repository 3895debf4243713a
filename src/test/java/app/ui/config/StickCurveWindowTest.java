package app.ui.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.content.selection.CurveSelectionDialog;
import app.core.AppContext;
import app.file.chooser.CurveChooser;
import app.paths.AppPaths;
import app.plasma.world.HeliRenderLoop;
import app.settings.XmlSettings;
import app.ui.menu.MainFrame;
import app.util.FileNames;

import java.io.File;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JList;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The stick curves window: expo, dual rate and dead band of nick, roll and
 * yaw and the pitch and throttle curves of the three flight modes are
 * edited, saved as a curve file, loaded back and handed to the caller.
 */
public class StickCurveWindowTest {

    /**
     * Name of the curve file the test writes; the file is deleted after the class.
     */
    private static final String CURVE = "StickCurveWindowTest";

    private static MainFrame frame;
    private static HeliRenderLoop engine;
    private static ResourceBundle bundle;

    @BeforeClass
    public static void start() throws Exception {
        frame = ConfigTestEngine.frame();
        engine = frame.getEngine();
        bundle = AppContext.getInstance().getBundle();
    }

    @AfterClass
    public static void removeCurve() {
        new File(AppPaths.getCurvesDir() + FileNames.toFileName(CURVE) + ".xml").delete();
    }

    /**
     * Three flight modes of five points, each point first + 10 * mode + point: curves(0)[2] is
     * {20, 21, 22, 23, 24}, curves(-50)[0] is {-50, -49, -48, -47, -46}.
     */
    private static int[][] curves(int first) {
        int[][] curves = new int[3][5];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 5; j++) {
                curves[i][j] = first + 10 * i + j;
            }
        }
        return curves;
    }

    private static StickCurveWindow open() throws Exception {
        final StickCurveWindow window = new StickCurveWindow(frame, engine, 80.0f, 100.0f);
        // Per stick: expo, dual rate and dead band, one value per flight mode; the assertions
        // below read stick 1 as roll, 2 as nick and 3 as yaw, and curve set 4 as pitch and 5 as
        // throttle.
        window.setStickValues(1, new int[] {10, 11, 12}, new int[] {100, 90, 80}, new int[] {0, 1, 2});
        window.setStickValues(2, new int[] {20, 21, 22}, new int[] {101, 91, 81}, new int[] {3, 4, 5});
        window.setStickValues(3, new int[] {30, 31, 32}, new int[] {102, 92, 82}, new int[] {6, 7, 8});
        window.setCurves(4, curves(-50));
        window.setCurves(5, curves(0));
        window.setLimits(new float[] {0.5f, 0.6f, 0.7f}, new float[] {1.5f, 1.6f, 1.7f});
        // Applied before the window shows, so the fields start from these values.
        window.applyValues();
        // setVisible blocks on a modal window, so it runs on its own thread.
        DialogDriver.inBackground(new Runnable() {
            public void run() {
                window.setVisible(true);
            }
        });
        return DialogDriver.await(StickCurveWindow.class, 20);
    }

    private static void set(final JSpinner spinner, final int value) throws Exception {
        DialogDriver.onEventThread(new Runnable() {
            public void run() {
                spinner.setValue(Integer.valueOf(value));
            }
        });
    }

    private static void set(final JSlider slider, final int value) throws Exception {
        DialogDriver.onEventThread(new Runnable() {
            public void run() {
                slider.setValue(value);
            }
        });
    }

    /** the expo spinner of the first flight mode's nick field */
    private static JSpinner nickExpo(StickCurveWindow window) {
        return DialogDriver.all(DialogDriver.all(window, ExpoRateField.class).get(0), JSpinner.class).get(0);
    }

    /** the last point of the first flight mode's pitch curve */
    private static JSlider pitchTop(StickCurveWindow window) {
        List<JSlider> sliders = DialogDriver.all(DialogDriver.all(window, FivePointCurveEditor.class).get(0), JSlider.class);
        return sliders.get(4);
    }

    @Test
    public void editedValuesAreSavedLoadedBackAndHandedOn() throws Exception {
        StickCurveWindow window = open();
        set(nickExpo(window), 33);
        set(pitchTop(window), 90);

        DialogDriver.press(window, bundle.getString("buttonSaveCurve"));
        CurveChooser chooser = DialogDriver.await(CurveChooser.class, 20);
        final JTextField name = DialogDriver.all(chooser, JTextField.class).get(0);
        DialogDriver.onEventThread(new Runnable() {
            public void run() {
                name.setText(CURVE);
            }
        });
        DialogDriver.press(chooser, bundle.getString("buttonOK"));
        DialogDriver.awaitClosed(chooser, 20);
        // Flushes the events of the closing chooser before the file is read.
        DialogDriver.onEventThread(new Runnable() {
            public void run() {
            }
        });

        XmlSettings saved = new XmlSettings(AppPaths.getCurvesDir() + FileNames.toFileName(CURVE) + ".xml");
        // The first flight mode has no suffix, the second "2" and the third "A": NickExpo2 is 21
        // from nick's second value, RollDualRate2 is 90 from {100, 90, 80}, YawDeadBandA is 8 from
        // {6, 7, 8}.
        assertEquals(33, saved.getInt("NickExpo", true, 0));
        assertEquals(21, saved.getInt("NickExpo2", true, 0));
        assertEquals(90, saved.getInt("RollDualRate2", true, 0));
        assertEquals(8, saved.getInt("YawDeadBandA", true, 0));
        // The first pitch curve with its top point raised from -46 to 90.
        assertArrayEquals(new int[] {-50, -49, -48, -47, 90}, saved.getIntArray("PitchCurve", ","));
        assertArrayEquals(new int[] {20, 21, 22, 23, 24}, saved.getIntArray("ThrottleCurveA", ","));

        set(nickExpo(window), 50);
        set(pitchTop(window), 0);
        DialogDriver.press(window, bundle.getString("buttonLoadCurve"));
        CurveSelectionDialog selection = DialogDriver.await(CurveSelectionDialog.class, 20);
        final JList list = DialogDriver.all(selection, JList.class).get(0);
        DialogDriver.onEventThread(new Runnable() {
            public void run() {
                ListModel names = list.getModel();
                for (int i = 0; i < names.getSize(); i++) {
                    // Selects the entry named like the saved curve; other curves in the folder are
                    // left alone.
                    if (CURVE.equals(names.getElementAt(i))) {
                        list.setSelectedIndex(i);
                    }
                }
            }
        });
        DialogDriver.press(selection, bundle.getString("buttonOK"));
        DialogDriver.awaitClosed(selection, 20);
        DialogDriver.onEventThread(new Runnable() {
            public void run() {
            }
        });
        assertEquals(Integer.valueOf(33), nickExpo(window).getValue());
        assertEquals(90, pitchTop(window).getValue());

        DialogDriver.press(window, bundle.getString("buttonOK"));
        DialogDriver.awaitClosed(window, 20);
        // Plain OK hands the values back without asking the caller to save.
        assertFalse(window.isSaveRequested());
        // Only the edited value differs from what was set; the other sticks and modes come back
        // unchanged.
        assertArrayEquals(new int[] {33, 21, 22}, window.getExpoValues(2));
        assertArrayEquals(new int[] {10, 11, 12}, window.getExpoValues(1));
        assertArrayEquals(new int[] {102, 92, 82}, window.getDualRateValues(3));
        assertArrayEquals(new int[] {3, 4, 5}, window.getDeadBandValues(2));
        assertArrayEquals(new int[] {-50, -49, -48, -47, 90}, window.getCurves(4)[0]);
        assertArrayEquals(new int[] {20, 21, 22, 23, 24}, window.getCurves(5)[2]);
        // The limits are handed back as given: the second high limit is 1.6.
        assertEquals(1.6f, window.getHighLimits()[1], 1e-5f);
    }

    @Test
    public void okAndSaveAsksTheCallerToSave() throws Exception {
        StickCurveWindow window = open();
        // OK and Save hands the values back too and also asks the caller to save.
        DialogDriver.press(window, bundle.getString("buttonOKSave"));
        DialogDriver.awaitClosed(window, 20);
        assertTrue(window.isSaveRequested());
        assertArrayEquals(new int[] {30, 31, 32}, window.getExpoValues(3));
    }
}
