package app.training.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import app.core.AppContext;
import app.core.LocaleListener;

/**
 * Allows selection of how strongly the program steers the axes it controls: the value is the power of two the
 * controller gains are scaled with.
 */
public final class ControlAlgorithmPanel extends JPanel implements LocaleListener {

	/**
	 * The combo lists these values in this order, so combo index i always stands for values[i].
	 * getValue and setValue rely on that mapping.
	 */
	private static final int[] values = { 1, 2, 3, 4, 5 };

	private JComboBox algorithmCombo;
	private ResourceBundle bundle;

	ControlAlgorithmPanel() {
		AppContext.getInstance().addListener(this);

		this.setLayout(new GridBagLayout());

		this.algorithmCombo = new JComboBox();

		final String[] strings = new String[values.length];
		for (int i = 0; i < strings.length; i++) {
			strings[i] = String.valueOf(values[i]);
		}
		this.algorithmCombo.setModel(new DefaultComboBoxModel(strings));

		// The titled border is set before the panel is laid out. refresh() runs applyTexts again
		// to re-read the bundle when the locale changes.
		this.applyTexts();

		this.add(this.algorithmCombo, gridConstraints(0, 0));
		this.algorithmCombo.setPreferredSize(new Dimension(100, 24));
	}

	private void applyTexts() {
		this.bundle = AppContext.getInstance().getBundle();

		this.setBorder(BorderFactory.createTitledBorder(this.bundle.getString("controlAlgorithm")));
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

	protected final int getValue() {
		// A filled DefaultComboBoxModel selects its first entry, so this returns 1 until another
		// entry is chosen.
		return values[this.algorithmCombo.getSelectedIndex()];
	}

	protected final void setValue(final int value) {
		// A value not in the list leaves the current selection unchanged.
		for (int i = 0; i < values.length; i++) {
			if (values[i] == value) {
				this.algorithmCombo.setSelectedIndex(i);
			}
		}
	}

	public final void refresh() {
		this.applyTexts();
	}
}
