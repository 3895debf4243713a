package app.training.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.core.AppContext;
import app.core.LocaleListener;

/**
 * Allows selection of the hover and promenade parameters: the height, upside down or not, and for the hover the
 * heading of the helicopter and the speed at which it turns.
 */
public final class ArParametersPanel extends JPanel implements LocaleListener {

	private JLabel invertedLabel, heightLabel, viewDirectionLabel, speedLabel;
	private JCheckBox invertedCheck;
	private JComboBox heightCombo, viewCombo, speedCombo;
	private ResourceBundle bundle;

	private boolean promenade;
	private float[] heightValues, viewValues, speedValues;

	/**
	 * The arrays are kept as passed. The combo entry at index i stands for element i of its array.
	 */
	ArParametersPanel(final boolean promenade, final float[] heightValues, final float[] viewValues, final float[] speedValues) {
		AppContext.getInstance().addListener(this);

		this.promenade = promenade;
		this.heightValues = heightValues;
		this.viewValues = viewValues;
		this.speedValues = speedValues;

		this.setLayout(new GridBagLayout());

		this.invertedLabel = new JLabel();
		this.heightLabel = new JLabel();
		this.viewDirectionLabel = new JLabel();
		this.speedLabel = new JLabel();
		this.invertedCheck = new JCheckBox();
		this.heightCombo = new JComboBox();
		this.viewCombo = new JComboBox();
		this.speedCombo = new JComboBox();

		final String[] heightStrings = new String[this.heightValues.length];
		for (int i = 0; i < heightStrings.length; i++) {
			// Heights are shown as float text, for example 2.5f as "2.5 m" and 3f as "3.0 m".
			heightStrings[i] = this.heightValues[i] + " m";
		}
		this.heightCombo.setModel(new DefaultComboBoxModel(heightStrings));

		final String[] speedStrings = new String[this.speedValues.length];
		for (int i = 0; i < speedStrings.length; i++) {
			// Speeds are held in radians per second and shown in whole degrees, for example 0.5 as
			// "29 °/s".
			speedStrings[i] = Math.round(Math.toDegrees(this.speedValues[i])) + " \u00b0/s";
		}
		this.speedCombo.setModel(new DefaultComboBoxModel(speedStrings));

		this.applyTexts();

		this.add(this.invertedLabel, gridConstraints(0, 0));
		this.add(this.invertedCheck, gridConstraints(1, 0));

		this.add(this.heightLabel, gridConstraints(0, 1));
		this.add(this.heightCombo, gridConstraints(1, 1));
		this.heightCombo.setPreferredSize(new Dimension(100, 24));

		// the promenade sets its walking speed in its own panel and has no heading
		if (!this.promenade) {
			this.add(this.viewDirectionLabel, gridConstraints(0, 2));
			this.add(this.viewCombo, gridConstraints(1, 2));

			this.add(this.speedLabel, gridConstraints(0, 3));
			this.add(this.speedCombo, gridConstraints(1, 3));

			this.viewCombo.setPreferredSize(new Dimension(100, 24));
			this.speedCombo.setPreferredSize(new Dimension(100, 24));
		}
	}

	private void applyTexts() {
		this.bundle = AppContext.getInstance().getBundle();

		// The border title names the mode the panel was built for.
		this.setBorder(BorderFactory.createTitledBorder(this.bundle.getString(this.promenade ? "promenadeConfiguration" : "hoverConfiguration")));
		this.invertedLabel.setText(this.bundle.getString("inverted"));
		this.heightLabel.setText(this.bundle.getString("height"));
		this.viewDirectionLabel.setText(this.bundle.getString("viewDirection"));
		this.speedLabel.setText(this.bundle.getString("arSpeed"));

		// The view names come from the bundle, so the list is rebuilt on every language change
		// with its index kept. On the first call nothing is selected yet, and the -1 becomes 0.
		final int viewIndex = Math.max(0, this.viewCombo.getSelectedIndex());
		final String[] viewStrings = new String[this.viewValues.length];
		for (int i = 0; i < viewStrings.length; i++) {
			// The bundle needs one key from viewsList0 up to viewsList(n-1), one for each view
			// value.
			viewStrings[i] = this.bundle.getString("viewsList" + i);
		}
		this.viewCombo.setModel(new DefaultComboBoxModel(viewStrings));
		// viewValues must not be empty, because selecting index 0 in an empty list throws
		// IllegalArgumentException.
		this.viewCombo.setSelectedIndex(viewIndex);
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
	 * With nothing selected the index is -1, and the array access throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected final float getHeightValue() {
		return this.heightValues[this.heightCombo.getSelectedIndex()];
	}

	protected final float getViewDirection() {
		return this.viewValues[this.viewCombo.getSelectedIndex()];
	}

	protected final float getSpeed() {
		return this.speedValues[this.speedCombo.getSelectedIndex()];
	}

	protected final boolean isInverted() {
		return this.invertedCheck.isSelected();
	}

	protected final int getHeightIndex() {
		return this.heightCombo.getSelectedIndex();
	}

	protected final int getViewIndex() {
		return this.viewCombo.getSelectedIndex();
	}

	protected final int getSpeedIndex() {
		return this.speedCombo.getSelectedIndex();
	}

	protected final void setInverted(final boolean value) {
		this.invertedCheck.setSelected(value);
	}

	/**
	 * The index must lie in the list or be -1; JComboBox throws IllegalArgumentException
	 * otherwise.
	 */
	protected final void setHeightIndex(final int index) {
		this.heightCombo.setSelectedIndex(index);
	}

	protected final void setViewIndex(final int index) {
		this.viewCombo.setSelectedIndex(index);
	}

	protected final void setSpeedIndex(final int index) {
		this.speedCombo.setSelectedIndex(index);
	}

	public final void refresh() {
		this.applyTexts();
	}
}
