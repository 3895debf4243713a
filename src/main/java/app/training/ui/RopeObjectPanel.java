/*
 * Shows a titled panel for choosing a rope object, how many of them (1 to 10) and, when built with
 * setArea true, an area size. The object list depends on the variant: 4 offers four objects and
 * any other value offers two. applyTexts builds all the lists in the constructor and on each
 * refresh, keeping each selection by index. The getters and setters work on those indices, and
 * getNumber turns the number index into a count.
 */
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
 * Allows selection of rope object details.
 * 
 */
public final class RopeObjectPanel extends JPanel implements LocaleListener {

	private JLabel objectLabel, numberLabel, areaLabel;
	private JComboBox objectCombo, numberCombo, areaCombo;
	
	private ResourceBundle bundle;
	/**
	 * Variant 4 adds the two box objects to the object list. The value is fixed at construction.
	 */
	private int variant;
	
	/**
	 * When false, areaLabel and areaCombo stay null, so getAreaIndex and setAreaIndex must not be
	 * called.
	 */
	private boolean withArea;
	
	RopeObjectPanel(int variant, boolean setArea) {
		AppContext.getInstance().addListener(this);
		
		this.withArea = setArea;
		this.variant = variant;
		
		this.setLayout(new GridBagLayout());
		
		this.objectLabel = new JLabel();
		this.numberLabel = new JLabel();
		
		this.objectCombo = new JComboBox();
		this.numberCombo = new JComboBox();
		
		if (this.withArea) {
			this.areaLabel = new JLabel();
			this.areaCombo = new JComboBox();
		}
				
		// Runs while the combos are empty, so their saved indices are -1 and nothing is selected.
		// The defaults are set at the end of the constructor.
		this.applyTexts();
		
		this.add(this.numberLabel, gridConstraints(0, 0));
		this.add(this.numberCombo, gridConstraints(1, 0));
		
		this.add(this.objectLabel, gridConstraints(0, 1));
		this.add(this.objectCombo, gridConstraints(1, 1));		
		
		if (this.withArea) {
			this.add(this.areaLabel, gridConstraints(0, 2));
			this.add(this.areaCombo, gridConstraints(1, 2));
		}
		
		this.objectCombo.setPreferredSize(new Dimension(100, 24));
		this.numberCombo.setPreferredSize(new Dimension(100, 24));	
		if (this.withArea)
			this.areaCombo.setPreferredSize(new Dimension(100, 24));	

		// Defaults are the first object, number index 3 (which shows 4) and the middle area entry.
		this.objectCombo.setSelectedIndex(0);
		this.numberCombo.setSelectedIndex(3);	
		if (this.withArea)
			this.areaCombo.setSelectedIndex(1);
	}
		
	private void applyTexts() {
		this.bundle = AppContext.getInstance().getBundle();
		
		this.setBorder(BorderFactory.createTitledBorder(this.bundle.getString("ropeObjectDetails")));
		this.numberLabel.setText(this.bundle.getString("ropeObjectNumber"));
		this.objectLabel.setText(this.bundle.getString("ropeObject"));
		
		if (this.withArea)
			this.areaLabel.setText(this.bundle.getString("bpArea"));
		
		final String[] objects;
		
		// Four entries for variant 4, two otherwise. For other variants, setObjectIndex with 2 or
		// 3 is out of range, and JComboBox rejects that with an IllegalArgumentException.
		if (this.variant == 4)
			objects = new String[] {
					"Ball 0.4 kg",
					"Ball 2 kg",
					"Box 0.5 kg",
					"Box 3 kg"
				};
		
		else
			objects = new String[] {
				"Ball 0.4 kg",
				"Ball 2 kg"
			};
		
		final int objectIndex = this.objectCombo.getSelectedIndex();
		this.objectCombo.setModel(new DefaultComboBoxModel(objects));
		this.objectCombo.setSelectedIndex(objectIndex);
		
		// The number list holds the Integers 1 to 10, so list index i shows the count i + 1.
		final DefaultComboBoxModel modelNumber = new DefaultComboBoxModel();
		
		for (int index=1; index<=10; index++)
			modelNumber.addElement(index);
		
		final int numberIndex = this.numberCombo.getSelectedIndex();
		this.numberCombo.setModel(modelNumber);
		this.numberCombo.setSelectedIndex(numberIndex);
		
		if (this.withArea) {
			final String[] areas = {
					this.bundle.getString("bpAreaSmall"),
					this.bundle.getString("bpAreaMiddle"),
					this.bundle.getString("bpAreaLarge"),};
			
			final int areaIndex = this.areaCombo.getSelectedIndex();
			this.areaCombo.setModel(new DefaultComboBoxModel(areas));
			this.areaCombo.setSelectedIndex(areaIndex);
		}
	}

	private static GridBagConstraints gridConstraints(final int x, final int y) {
		final GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.gridx=x;
		gbc.gridy=y;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(5, 20, 5, 20);
		gbc.fill=GridBagConstraints.BOTH;
		
		return gbc;
	}
	
	protected final int getObjectIndex() {
		return this.objectCombo.getSelectedIndex();
	}
	
	/**
	 * Derives the count from the index: index 3 gives 4, and no selection (-1) gives 0.
	 */
	protected final int getNumber() {
		return this.numberCombo.getSelectedIndex() + 1;
	}
	
	protected final int getNumberIndex() {
		return this.numberCombo.getSelectedIndex();
	}

	protected final int getAreaIndex() {
		return this.areaCombo.getSelectedIndex();
	}

	protected final void setNumberIndex(int index) {
		this.numberCombo.setSelectedIndex(index);
	}
	
	protected final void setObjectIndex(int index) {
		this.objectCombo.setSelectedIndex(index);
	}

	protected final void setAreaIndex(int index) {
		this.areaCombo.setSelectedIndex(index);
	}

	public final void refresh() {
		this.applyTexts();
	}

}
