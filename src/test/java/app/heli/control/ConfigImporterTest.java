package app.heli.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

import app.dialog.ImportSettingsDialog;
import app.input.binding.KeyBindingJobsTest;
import app.ui.menu.MainFrame;
import app.ui.menu.MainFrameStarter;

public class ConfigImporterTest {

    @Test
    public void vStabiRegistersSetThePitchSwashplateAndTailOfTheSelectedModel() throws Exception {
        MainFrame frame = MainFrameStarter.start();
        // The import applies to the selected helicopter, so the trainer must be loaded first.
        KeyBindingJobsTest.flyTrainer(frame.getEngine());
        final File file = File.createTempFile("vstabi", ".xml");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        // Five registers. The expected results are checked at the end.
        writer.write("<VStabi><Register>80</Register><Register>45</Register><Register>20</Register>"
                + "<Register>30</Register><Register>48</Register></VStabi>");
        writer.close();

        // One flag per window. The timer keeps firing, so each window is answered at most once.
        final boolean[] answered = new boolean[2];
        // Every 200 ms, on the event thread, all showing windows are scanned. importFile waits in
        // its dialogs on that same thread, and a modal dialog's nested event loop still runs this
        // timer.
        Timer timer = new Timer(200, e -> {
            for (Window window : Window.getWindows()) {
                if (!window.isShowing()) {
                    continue;
                }
                List<JFileChooser> choosers = find(window, JFileChooser.class);
                // The first chooser seen gets the temp file and is approved, as if Open were
                // pressed.
                if (!choosers.isEmpty() && !answered[0]) {
                    answered[0] = true;
                    choosers.get(0).setSelectedFile(file);
                    choosers.get(0).approveSelection();
                } else if (window instanceof ImportSettingsDialog && !answered[1]) {
                    answered[1] = true;
                    for (String box : new String[] {"pitchBox", "tsBox", "tailBox"}) {
                        ((JCheckBox) member(window, box)).setSelected(true);
                    }
                    ((JButton) member(window, "okButton")).doClick();
                }
            }
        });
        timer.start();
        // invokeAndWait returns only after the whole import, both dialogs included, has finished.
        SwingUtilities.invokeAndWait(() -> ConfigImporter.getInstance().importFile(frame));
        timer.stop();
        // Fails if the import returned without showing either window.
        assertTrue(answered[0] && answered[1]);

        Collider model = frame.getEngine().getSelectedHelicopter().getCollider();
        // Expected: pitch factor 0.8, both rate limits 2π × 0.75 ≈ 4.712, and first gyro gain 48 ×
        // 11 / 48 = 11.
        assertEquals(0.8f, field(model, "vStabiPitchFactor"), 1e-6f);
        assertEquals(6.2831855f * (0.5f + 0.5f * 10 / 20.0f), field(model, "stabiNickRateMax"), 1e-5f);
        assertEquals(6.2831855f * (0.5f + 0.5f * 10 / 20.0f), field(model, "stabiRollRateMax"), 1e-5f);
        assertEquals(48 * 11.0f / 48.0f, ((float[]) member(model, "gyroGain"))[0], 1e-6f);
    }

    private static float field(Object object, String name) {
        // The field must hold a float; anything else fails the cast.
        return (Float) member(object, name);
    }

    /**
     * Searches the class and then each superclass. A name no class declares ends in a
     * NullPointerException once the superclass of Object, null, is reached.
     */
    private static Object member(Object object, String name) {
        Class<?> type = object.getClass();
        while (true) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Like a tree walk with a type filter: nested matches are included, each parent before its
     * children.
     */
    private static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(find((Container) component, type));
            }
        }
        return found;
    }
}
