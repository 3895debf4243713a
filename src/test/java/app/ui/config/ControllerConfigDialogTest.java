package app.ui.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.core.AppContext;
import app.heli.control.ControlState;
import app.input.binding.ChannelRegistry;
import app.joystick.Joystick;
import app.joystick.KeyBindingPanel;
import app.joystick.KeyCodes;
import app.joystick.MixDialog;
import app.paths.AppPaths;
import app.plasma.world.HeliRenderLoop;
import app.settings.XmlConfigStore;
import app.ui.menu.MainFrame;
import app.util.FileNames;
import app.util.MessageDialog;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JProgressBar;
import javax.swing.JTable;

import net.java.games.input.standin.StandInStick;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The controller configuration dialog with the stand-in stick (4 axes, 8
 * buttons): axes, inversion, auto-configuration, buttons, keys, the
 * idle-up and autorotation rules, and the controller file.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ControllerConfigDialogTest {

    /**
     * Shared by the steps, which run in name order and build on each other: step 2 writes the
     * controller file that steps 3 and 4 reopen.
     */
    private static MainFrame frame;
    private static HeliRenderLoop engine;
    private static Joystick joystick;
    private static ResourceBundle bundle;
    private static String file;

    @BeforeClass
    public static void start() throws Exception {
        frame = ConfigTestEngine.frame();
        engine = frame.getEngine();
        joystick = engine.getJoystick();
        assertNotNull("the stand-in stick was not found", joystick.getStick());
        bundle = AppContext.getInstance().getBundle();
        file = AppPaths.getUserDir() + FileNames.toFileName(joystick.getStick().getName()) + ".xml";
        // Without a saved controller file there is no idle-up binding, which step 1 relies on to
        // get its message.
        new File(file).delete();
        for (int i = 0; i < 8; i++) {
            StandInStick.getInstance().setButton(i, false);
        }
    }

    /**
     * The dialog constructor shows a modal dialog and returns only when it closes, so it is built
     * on a background thread and the test waits for the window instead.
     */
    private static ControllerConfigDialog open() throws Exception {
        DialogDriver.inBackground(new Runnable() {
            public void run() {
                new ControllerConfigDialog(frame, engine);
            }
        });
        return DialogDriver.await(ControllerConfigDialog.class, 20);
    }

    private static void close(ControllerConfigDialog dialog, String buttonKey) throws Exception {
        DialogDriver.press(dialog, bundle.getString(buttonKey));
        DialogDriver.awaitClosed(dialog, 20);
    }

    private static void select(final JComboBox box, final int index) throws Exception {
        DialogDriver.onEventThread(new Runnable() {
            public void run() {
                box.setSelectedIndex(index);
            }
        });
    }

    private static void check(final JCheckBox box, final boolean selected) throws Exception {
        DialogDriver.onEventThread(new Runnable() {
            public void run() {
                box.setSelected(selected);
            }
        });
    }

    /**
     * The empty task returns only after every event queued before it has run, so the wizard has
     * moved to its next page before the stick is moved.
     */
    private static void next(AutoConfigDialog wizard) throws Exception {
        DialogDriver.press(wizard, bundle.getString("buttonNext"));
        DialogDriver.onEventThread(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Sets all four axes at once; the sleep leaves time for the new positions to be read before
     * the next step.
     */
    private static void axes(float a0, float a1, float a2, float a3) throws InterruptedException {
        StandInStick stick = StandInStick.getInstance();
        stick.setAxis(0, a0);
        stick.setAxis(1, a1);
        stick.setAxis(2, a2);
        stick.setAxis(3, a3);
        Thread.sleep(200L);
    }

    /**
     * Presses the button on the open configuration dialog, then looks for up to 20 s for a dialog
     * holding a file chooser and approves the given file in it.
     */
    private static void choose(final String buttonKey, final File chosen) throws Exception {
        DialogDriver.press(DialogDriver.await(ControllerConfigDialog.class, 20), bundle.getString(buttonKey));
        long end = System.currentTimeMillis() + 20000L;
        JFileChooser chooser = null;
        while (chooser == null && System.currentTimeMillis() < end) {
            // Dialogs without a chooser are passed over until the chooser's dialog shows.
            JDialog dialog = DialogDriver.await(JDialog.class, 20);
            List<JFileChooser> found = DialogDriver.all(dialog, JFileChooser.class);
            if (!found.isEmpty()) {
                chooser = found.get(0);
            } else {
                Thread.sleep(50L);
            }
        }
        // Final copy for the anonymous task.
        final JFileChooser approved = chooser;
        DialogDriver.onEventThread(new Runnable() {
            public void run() {
                approved.setSelectedFile(chosen);
                approved.approveSelection();
            }
        });
    }

    @Test
    public void step1OkReportsAMissingIdleUp() throws Exception {
        // OK with no idle-up 1 bound must show the message and leave the dialog open.
        ControllerConfigDialog dialog = open();
        DialogDriver.press(dialog, bundle.getString("buttonOK"));
        MessageDialog message = DialogDriver.await(MessageDialog.class, 20);
        assertTrue(DialogDriver.texts(message).contains(bundle.getString("idleup1HasToBeDefined")));
        DialogDriver.press(message, bundle.getString("buttonOK"));
        DialogDriver.awaitClosed(message, 20);
        assertTrue(dialog.isShowing());
        close(dialog, "buttonCancel");
    }

    @Test
    public void step2AxesButtonsAndKeysAreSavedAndFlown() throws Exception {
        ChannelRegistry registry = ChannelRegistry.getInstance();
        ControllerConfigDialog dialog = open();
        List<JComboBox> combos = DialogDriver.all(dialog, JComboBox.class);
        List<JCheckBox> inverts = DialogDriver.all(dialog, JCheckBox.class);
        // pitch, roll, nick, yaw
        select(combos.get(0), 2);
        // The index picks the axis: pitch on axis 2, roll on 0, nick on 3, yaw on 1.
        select(combos.get(1), 0);
        select(combos.get(2), 3);
        select(combos.get(3), 1);
        // Roll and yaw inverted; pitch and nick are not.
        check(inverts.get(1), true);
        check(inverts.get(3), true);

        DialogDriver.press(dialog, bundle.getString("buttonButtonConfiguration"));
        ButtonAssignmentDialog buttons = DialogDriver.await(ButtonAssignmentDialog.class, 20);
        List<JComboBox> functions = DialogDriver.all(buttons, JComboBox.class);
        // The +1 skips the first entry of each button's combo, which comes before the function
        // rows.
        select(functions.get(0), registry.functionRowOf(registry.indexOf("idleUp1")) + 1);
        select(functions.get(1), registry.functionRowOf(registry.indexOf("idleUp2")) + 1);
        // Inverts button 2.
        check(DialogDriver.all(buttons, JCheckBox.class).get(2), true);
        DialogDriver.press(buttons, bundle.getString("buttonOK"));
        DialogDriver.awaitClosed(buttons, 20);

        DialogDriver.press(dialog, bundle.getString("buttonKeysConfiguration"));
        MixDialog keys = DialogDriver.await(MixDialog.class, 20);
        final KeyBindingPanel panel = DialogDriver.all(keys, KeyBindingPanel.class).get(0);
        final JTable table = DialogDriver.all(panel, JTable.class).get(0);
        final int row = registry.rowOf(registry.indexOf("autoRotation"));
        DialogDriver.onEventThread(new Runnable() {
            public void run() {
                // Selects the autoRotation row and releases key A on it, which binds A to that
                // function.
                table.setRowSelectionInterval(row, row);
                panel.keyReleased(new KeyEvent(table, KeyEvent.KEY_RELEASED, 0L, 0, KeyEvent.VK_A, 'a'));
            }
        });
        DialogDriver.press(keys, bundle.getString("buttonOK"));
        DialogDriver.awaitClosed(keys, 20);

        close(dialog, "buttonOK");

        XmlConfigStore saved = new XmlConfigStore(file, true);
        assertEquals(2, saved.getPitchServo(joystick).getIndex());
        assertEquals(0, saved.getRollServo(joystick).getIndex());
        assertEquals(3, saved.getNickServo(joystick).getIndex());
        assertEquals(1, saved.getYawServo(joystick).getIndex());
        assertTrue(saved.isRollInverted());
        assertTrue(saved.isYawInverted());
        assertFalse(saved.isPitchInverted());

        // the reloaded joystick flies with it (uncalibrated: 0.01 per unit)
        StandInStick.getInstance().setAxis(0, 50f);
        StandInStick.getInstance().setAxis(1, 20f);
        StandInStick.getInstance().setAxis(2, 100f);
        StandInStick.getInstance().setAxis(3, -30f);
        joystick.poll();
        // Uncalibrated, 0.01 per unit: pitch reads axis 2, 100 → 1.0; roll reads axis 0 inverted,
        // 50 → -0.5; nick reads axis 3, -30 → -0.3; yaw reads axis 1 inverted, 20 → -0.2.
        assertEquals(1.0f, joystick.getPitch(), 1e-4f);
        assertEquals(-0.5f, joystick.getRoll(), 1e-4f);
        assertEquals(-0.3f, joystick.getNick(), 1e-4f);
        assertEquals(-0.2f, joystick.getYaw(), 1e-4f);

        assertEquals("idleUp1", joystick.getButtonBindings()[0]);
        assertTrue(joystick.getButtonInverted()[2]);
        assertEquals(Integer.valueOf(registry.indexOf("autoRotation")),
                joystick.getKeyMap().get(KeyCodes.getInstance().toKeyCode(KeyEvent.VK_A)));

        // button 0 holds idle-up 1 while pressed
        StandInStick.getInstance().setButton(0, true);
        joystick.poll();
        // Mode 2 holds only while button 0 is down and goes back to 0 on release.
        assertEquals(2, ControlState.getMode());
        StandInStick.getInstance().setButton(0, false);
        joystick.poll();
        assertEquals(0, ControlState.getMode());
    }

    @Test
    public void step3AutoConfigurationCalibratesAndAssignsTheAxes() throws Exception {
        ControllerConfigDialog dialog = open();
        DialogDriver.press(dialog, bundle.getString("buttonAutoConfiguration"));
        AutoConfigDialog wizard = DialogDriver.await(AutoConfigDialog.class, 20);

        // The first page takes these rest positions, which become the centres: axis 0 rests at
        // 0.1, so nick later reads 0 there.
        axes(0.1f, 0.0f, -0.1f, 0.2f);
        next(wizard);
        // collective on axis 3, left at its top
        axes(0.1f, 0.0f, -0.1f, -0.8f);
        axes(0.1f, 0.0f, -0.1f, 1.0f);
        next(wizard);
        // roll on axis 1, left at its bottom: inverted
        axes(0.1f, 0.8f, -0.1f, 0.2f);
        axes(0.1f, -0.9f, -0.1f, 0.2f);
        next(wizard);
        // nick on axis 0
        axes(-0.9f, 0.0f, -0.1f, 0.2f);
        axes(0.8f, 0.0f, -0.1f, 0.2f);
        next(wizard);
        // yaw on axis 2
        axes(0.1f, 0.0f, -1.0f, 0.2f);
        axes(0.1f, 0.0f, 0.9f, 0.2f);
        next(wizard);
        DialogDriver.awaitClosed(wizard, 20);
        // Flushes the events left by the wizard so that the combos show its result.
        DialogDriver.onEventThread(new Runnable() {
            public void run() {
            }
        });

        List<JComboBox> combos = DialogDriver.all(dialog, JComboBox.class);
        List<JCheckBox> inverts = DialogDriver.all(dialog, JCheckBox.class);
        // Expected: pitch on axis 3, roll on 1, nick on 0, yaw on 2, with only roll inverted
        // because it was left at its bottom.
        assertEquals(3, combos.get(0).getSelectedIndex());
        assertEquals(1, combos.get(1).getSelectedIndex());
        assertEquals(0, combos.get(2).getSelectedIndex());
        assertEquals(2, combos.get(3).getSelectedIndex());
        assertFalse(inverts.get(0).isSelected());
        assertTrue(inverts.get(1).isSelected());
        assertFalse(inverts.get(2).isSelected());
        assertFalse(inverts.get(3).isSelected());

        close(dialog, "buttonOK");

        // every end now reads 1
        axes(0.1f, -0.9f, -1.0f, 1.0f);
        joystick.poll();
        assertEquals(1.0f, joystick.getPitch(), 1e-4f);
        assertEquals(1.0f, joystick.getRoll(), 1e-4f);
        assertEquals(0.0f, joystick.getNick(), 1e-4f);
        assertEquals(-1.0f, joystick.getYaw(), 1e-4f);
    }

    @Test
    public void step4SavedAsAnotherFileAndLoadedBack() throws Exception {
        File other = new File(AppPaths.getUserDir(), "other-controller.xml");
        // Removed first so that the wait below cannot be met by a file from an earlier run.
        other.delete();
        ControllerConfigDialog dialog = open();
        JComboBox pitch = DialogDriver.all(dialog, JComboBox.class).get(0);
        select(pitch, 1);
        choose("buttonSave", other);
        long end = System.currentTimeMillis() + 20000L;
        // The save may land later than the chooser closes; waits up to 20 s for a file that
        // already holds pitch on axis 1.
        while ((!other.isFile() || new XmlConfigStore(other.getPath(), true).getPitchServo(joystick).getIndex() != 1)
                && System.currentTimeMillis() < end) {
            Thread.sleep(50L);
        }
        assertTrue(other.isFile());
        assertEquals(1, new XmlConfigStore(other.getPath(), true).getPitchServo(joystick).getIndex());
        // Edits the saved file behind the dialog: a calibration for axis 1 and button 4 bound to
        // reset and inverted, so the load below can only show them by reading the file.
        XmlConfigStore edited = new XmlConfigStore(other.getPath(), true);
        ServoSetting servo = new ServoSetting(joystick.getAnalogName(1), 1);
        servo.setPlus(0.5f);
        servo.setMinus(0.5f);
        edited.putServo(servo);
        edited.putButtonBinding(4, "reset");
        edited.putButtonInverted(4, true);
        edited.save();

        // Pitch moved away from 1 so that the load is seen when it returns to 1.
        select(pitch, 0);
        choose("buttonLoad", other);
        end = System.currentTimeMillis() + 20000L;
        while (pitch.getSelectedIndex() != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(50L);
        }
        assertEquals(1, pitch.getSelectedIndex());
        // the loaded calibration drives the bar, the loaded buttons are offered
        axes(0.1f, 1.0f, -1.0f, 1.0f);
        // The bar reads 50 only with the calibration of axis 1 loaded from the file.
        assertEquals(50, DialogDriver.all(dialog, JProgressBar.class).get(0).getValue());
        DialogDriver.press(dialog, bundle.getString("buttonButtonConfiguration"));
        ButtonAssignmentDialog buttons = DialogDriver.await(ButtonAssignmentDialog.class, 20);
        ChannelRegistry registry = ChannelRegistry.getInstance();
        assertEquals(registry.functionRowOf(registry.indexOf("reset")) + 1,
                DialogDriver.all(buttons, JComboBox.class).get(3).getSelectedIndex());
        assertTrue(DialogDriver.all(buttons, JCheckBox.class).get(3).isSelected());
        DialogDriver.press(buttons, bundle.getString("buttonCancel"));
        DialogDriver.awaitClosed(buttons, 20);
        close(dialog, "buttonCancel");
    }
}
