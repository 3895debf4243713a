package app.ui.config;

import app.joystick.AnalogButton;
import app.joystick.Joystick;

import java.awt.Color;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
 * Marks the labels of the buttons and analog buttons that are active,
 * taking their invert boxes into account, until stopped.
 */
final class AssignmentController extends Thread {
    private Joystick joy;
    private JLabel[] labels;
    private JCheckBox[] invertBoxes;
    private Vector<AnalogButton> analogButtons;
    private int buttonCount;
    private volatile boolean stopped = false;

    /**
     * Starts polling at once. Rows run from 0 to labels.length; invertBoxes needs an entry for
     * every row, and rows from buttonCount on need an analog button each.
     */
    AssignmentController(Joystick joy, JLabel[] labels, JCheckBox[] invertBoxes, Vector<AnalogButton> analogButtons, int buttonCount) {
        this.joy = joy;
        this.labels = labels;
        this.invertBoxes = invertBoxes;
        this.analogButtons = analogButtons;
        this.buttonCount = buttonCount;
        setDaemon(true);
        start();
    }

    final void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * @param i row: a button below buttonCount, else an analog button
     * @return true if the row's button is active
     */
    final boolean isActive(int i) {
        boolean active;
        if (i < buttonCount) {
            // A digital button counts as pressed for any nonzero poll value.
            active = joy.getDigitalComponents()[i].getPollData() != 0.0f;
        } else {
            active = analogButtons.get(i - buttonCount).isActive(joy);
        }
        // The XOR turns a selected invert box into the reverse reading: pressed shows inactive,
        // released shows active.
        return active ^ invertBoxes[i].isSelected();
    }

    @Override
    public final void run() {
        while (!stopped) {
            for (int i = 0; i < labels.length; i++) {
                // Copied into finals because the Runnable runs later on the event thread, after
                // the loop has moved on.
                final JLabel label = labels[i];
                final Color color = isActive(i) ? Color.RED : Color.BLACK;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        label.setForeground(color);
                    }
                });
            }
            try {
                // 50 ms per pass gives about 20 updates a second. An interrupt ends the thread,
                // the same as a stop.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
