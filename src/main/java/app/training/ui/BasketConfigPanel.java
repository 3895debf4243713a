package app.training.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.core.AppContext;
import app.core.LocaleListener;

/**
 * Allows selection of the baskets the balls are dropped into: their size, their number and how far they are apart.
 */
public final class BasketConfigPanel extends JPanel implements LocaleListener {

	private JLabel sizeLabel, countLabel, stretchLabel;
	private JComboBox sizeCombo, countCombo, stretchCombo;
	private ResourceBundle bundle;

	BasketConfigPanel() {
		AppContext.getInstance().addListener(this);

		this.setLayout(new GridBagLayout());

		this.sizeLabel = new JLabel();
		this.countLabel = new JLabel();
		this.stretchLabel = new JLabel();
		// These lists are fixed texts, not taken from the bundle. A language refresh only relabels
		// them, and the selections stay.
		this.sizeCombo = new JComboBox(new String[] { "1.5 m", "2 m" });
		this.countCombo = new JComboBox(new String[] { "1", "2", "3" });
		this.stretchCombo = new JComboBox(new String[] { "1.0", "1.5", "2.0", "2.5", "3.0" });

		this.applyTexts();

		// The count row comes first on screen, in a different order from the fields.
		this.add(this.countLabel, gridConstraints(0, 0));
		this.add(this.countCombo, gridConstraints(1, 0));
		this.add(this.sizeLabel, gridConstraints(0, 1));
		this.add(this.sizeCombo, gridConstraints(1, 1));
		this.add(this.stretchLabel, gridConstraints(0, 2));
		this.add(this.stretchCombo, gridConstraints(1, 2));

		this.sizeCombo.setPreferredSize(new Dimension(100, 24));
		this.countCombo.setPreferredSize(new Dimension(100, 24));
		this.stretchCombo.setPreferredSize(new Dimension(100, 24));
	}

	private void applyTexts() {
		this.bundle = AppContext.getInstance().getBundle();

		this.setBorder(BorderFactory.createTitledBorder(this.bundle.getString("basketDetails")));
		this.sizeLabel.setText(this.bundle.getString("cageSize"));
		this.countLabel.setText(this.bundle.getString("bpNumber"));
		this.stretchLabel.setText(this.bundle.getString("distance"));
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

	protected final int getSizeIndex() {
		return this.sizeCombo.getSelectedIndex();
	}

	protected final int getCountIndex() {
		return this.countCombo.getSelectedIndex();
	}

	protected final int getStretchIndex() {
		return this.stretchCombo.getSelectedIndex();
	}

	/**
	 * Indices run from 0 to one less than the list length, or -1; anything else throws
	 * IllegalArgumentException.
	 */
	protected final void setSizeIndex(final int index) {
		this.sizeCombo.setSelectedIndex(index);
	}

	protected final void setCountIndex(final int index) {
		this.countCombo.setSelectedIndex(index);
	}

	protected final void setStretchIndex(final int index) {
		this.stretchCombo.setSelectedIndex(index);
	}

	public final void refresh() {
		this.applyTexts();
	}
}
