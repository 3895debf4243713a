package app.ui.config;

import app.core.AppContext;
import app.joystick.Joystick;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Calibration wizard. First the sticks rest in the middle (offsets), then
 * each function's stick is moved to both ends and left at its top or right
 * end: the axis that moved most is that function's axis, inverted if it
 * rests below its middle. The ends seen give every axis its plus and minus
 * scale, so that each end reads 1. The result goes back to the owner
 * through {@link ControllerConfigDialog#applyServos}.
 */
final class AutoConfigDialog extends JDialog implements ActionListener {
    private static final String[] FUNCTIONS = {"collectivePitch", "cyclicRoll", "cyclicNick", "rudder"};

    private ControllerConfigDialog owner;
    private Joystick model;
    private ServoSetting[] servos;
    private ResourceBundle bundle;

    /**
     * Step 0 takes the center; steps 1 to FUNCTIONS.length each record one function's axis.
     */
    private int step = 0;
    private float[] center;
    private float[] min;
    private float[] max;
    private float[] stepMin;
    private float[] stepMax;
    private float[] current;
    private int[] axes = new int[FUNCTIONS.length];
    private boolean[] inverted = new boolean[FUNCTIONS.length];

    private JLabel textLabel;
    private JButton nextButton;
    private JButton cancelButton;
    private Timer timer;

    AutoConfigDialog(ControllerConfigDialog owner, Joystick model, ServoSetting[] servos) {
        // The dialog is modal, so setVisible below blocks and the constructor returns only after
        // the last step or a cancel.
        super(owner, true);
        this.owner = owner;
        this.model = model;
        this.servos = servos;
        this.bundle = AppContext.getInstance().getBundle();

        int count = model.getAnalogCount();
        center = new float[count];
        min = new float[count];
        max = new float[count];
        stepMin = new float[count];
        stepMax = new float[count];
        current = new float[count];

        setTitle(bundle.getString("buttonAutoConfiguration"));
        textLabel = new JLabel(bundle.getString("autoConfigCenter"));
        JPanel textPanel = new JPanel();
        textPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        textPanel.add(textLabel);
        getContentPane().add(textPanel, BorderLayout.CENTER);

        nextButton = new JButton(bundle.getString("buttonNext"));
        nextButton.addActionListener(this);
        cancelButton = new JButton(bundle.getString("buttonCancel"));
        cancelButton.addActionListener(this);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(nextButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(nextButton);

        pack();
        setLocationRelativeTo(owner);

        // The Swing timer fires on the event thread every 20 ms, so sample and nextStep never run
        // at the same time.
        timer = new Timer(20, this);
        timer.start();
        setVisible(true);
    }

    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == timer) {
            sample();
        } else if (e.getSource() == nextButton) {
            nextStep();
        } else if (e.getSource() == cancelButton) {
            timer.stop();
            dispose();
        }
    }

    /**
     * Reads all axes and widens the ranges seen.
     */
    private void sample() {
        for (int i = 0; i < current.length; i++) {
            current[i] = model.getAnalogComponent(i).getPollData();
            // min and max hold 0 until step 0 sets them to the center, so no widening happens
            // before that.
            if (step > 0) {
                min[i] = Math.min(min[i], current[i]);
                max[i] = Math.max(max[i], current[i]);
                stepMin[i] = Math.min(stepMin[i], current[i]);
                stepMax[i] = Math.max(stepMax[i], current[i]);
            }
        }
    }

    private void nextStep() {
        // A last sample makes current the resting position at the moment Next is pressed.
        sample();
        if (step == 0) {
            for (int i = 0; i < current.length; i++) {
                center[i] = current[i];
                min[i] = current[i];
                max[i] = current[i];
            }
        } else {
            int axis = 0;
            // Picks the axis with the widest range in this step. Ties keep the lower index, and if
            // nothing moved the result is axis 0.
            for (int i = 1; i < current.length; i++) {
                if (stepMax[i] - stepMin[i] > stepMax[axis] - stepMin[axis]) {
                    axis = i;
                }
            }
            axes[step - 1] = axis;
            // The stick rests at its top or right end here, so a reading below center means the
            // axis runs the other way.
            inverted[step - 1] = current[axis] < center[axis];
        }
        // Resetting the step range to the present position means the next function's movement is
        // measured on its own.
        for (int i = 0; i < current.length; i++) {
            stepMin[i] = current[i];
            stepMax[i] = current[i];
        }
        step++;

        if (step <= FUNCTIONS.length) {
            textLabel.setText(MessageFormat.format(bundle.getString("autoConfigMove"), bundle.getString(FUNCTIONS[step - 1])));
            pack();
            return;
        }

        timer.stop();
        // servos[i] is paired with axis i, so servos must not be longer than getAnalogCount().
        for (int i = 0; i < servos.length; i++) {
            servos[i].setOffset(center[i]);
            if (max[i] > center[i]) {
                // The scale makes each end read 1. For example, center 0.1 and max 0.9 give plus =
                // 1/0.8 = 1.25. A side that never moved keeps its earlier scale.
                servos[i].setPlus(1.0f / (max[i] - center[i]));
            }
            if (min[i] < center[i]) {
                servos[i].setMinus(1.0f / (center[i] - min[i]));
            }
        }
        for (int f = 0; f < FUNCTIONS.length; f++) {
            // If two functions land on the same axis, the later function's inversion wins.
            servos[axes[f]].setInverted(inverted[f]);
        }
        dispose();
        owner.applyServos(servos[axes[0]], servos[axes[1]], servos[axes[2]], servos[axes[3]]);
    }
}
