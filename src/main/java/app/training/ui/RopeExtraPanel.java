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
 * Allows selection of the heliports the cargo is delivered to: their number, their distance and their size.
 */
public final class RopeExtraPanel extends JPanel implements LocaleListener {

	private JLabel countLabel, distanceLabel, typeLabel;
	private JComboBox countCombo, distanceCombo, typeCombo;
	private ResourceBundle bundle;

	RopeExtraPanel() {
		// Registered so that refresh is called when the locale changes.
		AppContext.getInstance().addListener(this);

		this.setLayout(new GridBagLayout());

		this.countLabel = new JLabel();
		this.distanceLabel = new JLabel();
		this.typeLabel = new JLabel();
		// The entries are "0" to "3", so the selected index equals the shown count.
		this.countCombo = new JComboBox(new String[] { "0", "1", "2", "3" });
		this.distanceCombo = new JComboBox(new String[] { "1.0", "1.5", "2.0", "2.5", "3.0" });
		this.typeCombo = new JComboBox(new String[] { "1.5 m", "2 m" });

		// Labels must exist before applyTexts, which sets their texts.
		this.applyTexts();

		this.add(this.countLabel, gridConstraints(0, 0));
		this.add(this.countCombo, gridConstraints(1, 0));
		this.add(this.distanceLabel, gridConstraints(0, 1));
		this.add(this.distanceCombo, gridConstraints(1, 1));
		this.add(this.typeLabel, gridConstraints(0, 2));
		this.add(this.typeCombo, gridConstraints(1, 2));

		this.countCombo.setPreferredSize(new Dimension(100, 24));
		this.distanceCombo.setPreferredSize(new Dimension(100, 24));
		this.typeCombo.setPreferredSize(new Dimension(100, 24));
	}

	private void applyTexts() {
		this.bundle = AppContext.getInstance().getBundle();

		this.setBorder(BorderFactory.createTitledBorder(this.bundle.getString("heliportDetails")));
		this.countLabel.setText(this.bundle.getString("bpNumber"));
		this.distanceLabel.setText(this.bundle.getString("distance"));
		this.typeLabel.setText(this.bundle.getString("cageSize"));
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

	protected final int getHeliportCount() {
		return this.countCombo.getSelectedIndex();
	}

	/**
	 * Gets the distance of the heliports as a multiple of the helicopter's distance from the centre.
	 * @return the factor
	 */
	protected final float getSpawnRadius() {
		// Indexes 0 to 4 map to 1.0 to 3.0 in steps of 0.5, matching the labels. For example,
		// index 2 gives 2.0.
		return 1.0f + this.distanceCombo.getSelectedIndex() * 0.5f;
	}

	protected final int getHeliportType() {
		// 0 means the 1.5 m heliport and 1 means the 2 m heliport.
		return this.typeCombo.getSelectedIndex();
	}

	protected final int getCountIndex() {
		return this.countCombo.getSelectedIndex();
	}

	protected final int getDistanceIndex() {
		return this.distanceCombo.getSelectedIndex();
	}

	protected final int getTypeIndex() {
		return this.typeCombo.getSelectedIndex();
	}

	/**
	 * JComboBox throws IllegalArgumentException for an index outside −1 to size − 1.
	 */
	protected final void setCountIndex(final int index) {
		this.countCombo.setSelectedIndex(index);
	}

	protected final void setDistanceIndex(final int index) {
		this.distanceCombo.setSelectedIndex(index);
	}

	protected final void setTypeIndex(final int index) {
		this.typeCombo.setSelectedIndex(index);
	}

	public final void refresh() {
		this.applyTexts();
	}
}
