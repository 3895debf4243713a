package app.ui.config;

import app.core.AppContext;

import java.awt.GridLayout;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Expo, dual rate and dead band of one stick function, in percent.
 */
final class ExpoRateField extends JPanel implements ChangeListener {
    /**
     * Package-visible copies of the spinner values, kept current by stateChanged and setValues.
     */
    int expo = 0;
    int dualRate = 100;
    int deadBand = 0;

    private JSpinner expoSpinner;
    private JSpinner dualRateSpinner;
    private JSpinner deadBandSpinner;

    ExpoRateField(String title) {
        ResourceBundle bundle = AppContext.getInstance().getBundle();
        setBorder(BorderFactory.createTitledBorder(title));
        setLayout(new GridLayout(3, 2, 4, 4));

        // Ranges: expo from -100 to 100, dual rate from 0 to 125, dead band from 0 to 50. Each
        // spinner starts at its field's default.
        expoSpinner = new JSpinner(new SpinnerNumberModel(expo, -100, 100, 1));
        dualRateSpinner = new JSpinner(new SpinnerNumberModel(dualRate, 0, 125, 1));
        deadBandSpinner = new JSpinner(new SpinnerNumberModel(deadBand, 0, 50, 1));
        expoSpinner.addChangeListener(this);
        dualRateSpinner.addChangeListener(this);
        deadBandSpinner.addChangeListener(this);

        add(new JLabel(bundle.getString("expo")));
        add(expoSpinner);
        add(new JLabel(bundle.getString("dualRate")));
        add(dualRateSpinner);
        add(new JLabel(bundle.getString("deadBand")));
        add(deadBandSpinner);
    }

    final void setValues(int expo, int dualRate, int deadBand) {
        // setValue fires no change event when the value is already shown, so the fields are also
        // set directly below.
        expoSpinner.setValue(Integer.valueOf(expo));
        dualRateSpinner.setValue(Integer.valueOf(dualRate));
        deadBandSpinner.setValue(Integer.valueOf(deadBand));
        this.expo = expo;
        this.dualRate = dualRate;
        this.deadBand = deadBand;
    }

    public final void stateChanged(ChangeEvent e) {
        // All three are re-read on any change, so a single listener serves every spinner.
        expo = ((Integer) expoSpinner.getValue()).intValue();
        dualRate = ((Integer) dualRateSpinner.getValue()).intValue();
        deadBand = ((Integer) deadBandSpinner.getValue()).intValue();
    }
}
