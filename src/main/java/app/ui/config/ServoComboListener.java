package app.ui.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Shows the axis chosen in a function's combo box in the function's bar.
 */
final class ServoComboListener implements ActionListener {
    private ServoSetting[] servos;
    private JComboBox combo;
    private CurveEditor curve;

    ServoComboListener(ServoSetting[] servos, JComboBox combo, CurveEditor curve) {
        this.servos = servos;
        this.combo = combo;
        this.curve = curve;
    }

    public final void actionPerformed(ActionEvent e) {
        // The combo index is used as an index into servos, so the items must be in servos order.
        // With no selection the index is -1 and the lookup throws.
        curve.setServo(servos[combo.getSelectedIndex()]);
    }
}
