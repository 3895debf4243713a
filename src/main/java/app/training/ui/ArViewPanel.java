package app.training.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.core.AppContext;
import app.core.LocaleListener;

/**
 * Allows selection of the speed at which the pilot walks around the helicopter in the promenade.
 */
public final class ArViewPanel extends JPanel implements LocaleListener {

	private JLabel speedLabel;
	private JComboBox speedCombo;
	private ResourceBundle bundle;

	private float[] turnRates;

	/**
	 * Turn rates are in radians per second and shown in whole degrees, for example 1.0 as "57
	 * °/s".
	 */
	ArViewPanel(final float[] turnRates) {
		AppContext.getInstance().addListener(this);

		this.turnRates = turnRates;

		this.setLayout(new GridBagLayout());

		this.speedLabel = new JLabel();
		this.speedCombo = new JComboBox();

		final String[] speedStrings = new String[this.turnRates.length];
		for (int i = 0; i < speedStrings.length; i++) {
			speedStrings[i] = Math.round(Math.toDegrees(this.turnRates[i])) + " \u00b0/s";
		}
		this.speedCombo.setModel(new DefaultComboBoxModel(speedStrings));

		this.applyTexts();

		this.add(this.speedLabel, gridConstraints(0, 0));
		this.add(this.speedCombo, gridConstraints(1, 0));
		this.speedCombo.setPreferredSize(new Dimension(100, 24));
	}

	/**
	 * Only the titles depend on the language, so the list and its selection survive a refresh.
	 */
	private void applyTexts() {
		this.bundle = AppContext.getInstance().getBundle();

		this.setBorder(BorderFactory.createTitledBorder(this.bundle.getString("promenadeView")));
		this.speedLabel.setText(this.bundle.getString("arSpeed"));
	}

	private static GridBagConstraints gridConstraints(final int x, final int y) {
		final GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = x;
		gbc.gridy = y;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(5, 20, 5, 20);
		gbc.fill = GridBagConstraints.BOTH;

		return gbc;
	}

	/**
	 * With nothing selected the index is -1, and the access throws.
	 */
	protected final float getValue() {
		return this.turnRates[this.speedCombo.getSelectedIndex()];
	}

	/**
	 * The view index is the position in the speed list.
	 */
	protected final int getViewIndex() {
		return this.speedCombo.getSelectedIndex();
	}

	protected final void setViewIndex(final int index) {
		this.speedCombo.setSelectedIndex(index);
	}

	public final void refresh() {
		this.applyTexts();
	}
}
