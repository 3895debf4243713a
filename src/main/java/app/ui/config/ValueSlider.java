package app.ui.config;

import app.core.AppContext;

import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * A low and a high limit of one flight mode.
 */
final class ValueSlider extends JPanel {
    private JSpinner lowSpinner;
    private JSpinner highSpinner;

    ValueSlider() {
        ResourceBundle bundle = AppContext.getInstance().getBundle();
        setLayout(new GridLayout(2, 2, 4, 4));
        // Holds Doubles from -10000 to 10000 in steps of 0.1. The getters narrow them to float.
        lowSpinner = new JSpinner(new SpinnerNumberModel(0.0, -10000.0, 10000.0, 0.1));
        highSpinner = new JSpinner(new SpinnerNumberModel(0.0, -10000.0, 10000.0, 0.1));
        add(new JLabel(bundle.getString("lowLimit")));
        add(lowSpinner);
        add(new JLabel(bundle.getString("highLimit")));
        add(highSpinner);
    }

    final float getLowLimit() {
        return ((Number) lowSpinner.getValue()).floatValue();
    }

    final float getHighLimit() {
        return ((Number) highSpinner.getValue()).floatValue();
    }

    final void setLowLimit(float limit) {
        // Widened to Double to match the model's type. A float such as 0.1f becomes
        // 0.10000000149011612.
        lowSpinner.setValue(Double.valueOf(limit));
    }

    final void setHighLimit(float limit) {
        highSpinner.setValue(Double.valueOf(limit));
    }
}
