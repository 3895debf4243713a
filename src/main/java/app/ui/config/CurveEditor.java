package app.ui.config;

import app.joystick.AxisScaler;
import app.joystick.Joystick;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Shows the calibrated value of one servo (-100..100 %) in a bar and a
 * label, refreshed every few milliseconds until stopped.
 */
final class CurveEditor extends Thread {
    private Joystick model;
    /**
     * Volatile because the combo listener swaps the servo from the event thread while run reads
     * it.
     */
    private volatile ServoSetting servo;
    private JProgressBar bar;
    private JLabel valueLabel;
    private JCheckBox invertBox;
    private int interval;
    private volatile boolean stopped = false;

    CurveEditor(Joystick model, ServoSetting servo, JProgressBar bar, JLabel valueLabel, JCheckBox invertBox, int interval) {
        this.model = model;
        this.servo = servo;
        this.bar = bar;
        this.valueLabel = valueLabel;
        this.invertBox = invertBox;
        this.interval = interval;
        // The bar's range matches getPercent, although values beyond ±100 are not clamped there.
        bar.setMinimum(-100);
        bar.setMaximum(100);
        setDaemon(true);
        start();
    }

    final ServoSetting getServo() {
        return servo;
    }

    final void setServo(ServoSetting servo) {
        this.servo = servo;
    }

    final void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    /**
     * @return the calibrated value of the servo in percent, inverted where set
     */
    final int getPercent() {
        // Reading the servo once keeps index, plus, minus and offset from the same setting even if
        // it is swapped mid-call.
        ServoSetting s = servo;
        float value = AxisScaler.scaleAxis(model.getAnalogComponent(s.getIndex()).getPollData(),
                s.getPlus(), s.getMinus(), s.getOffset());
        if (invertBox.isSelected()) {
            value = -value;
        }
        // For example, a scaled 0.456 gives 46.
        return Math.round(100.0f * value);
    }

    @Override
    public final void run() {
        while (!stopped) {
            // Computed on this thread. Only the final int is handed to the event thread.
            final int percent = getPercent();
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    bar.setValue(percent);
                    valueLabel.setText("" + percent);
                }
            });
            try {
                Thread.sleep(interval);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
