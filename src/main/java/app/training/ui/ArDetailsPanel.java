/*
 * Shows a titled panel of five labelled rows for AR task details: an inverted check box and combo
 * boxes for height, speed, time and view direction. Callers pass four float arrays whose entries
 * line up with the list positions of the combos. The value getters return the entry at the
 * selected position, and the index getters and setters let a dialog save and restore the raw
 * selections. applyTexts takes the texts from the current resource bundle, once in the constructor
 * and again on each refresh, and keeps every selection.
 */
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
 * Allows selection of AR task details.
 * 
 */
public final class ArDetailsPanel extends JPanel implements LocaleListener {

	private JLabel invertedLabel, heightLabel, viewDirectionLabel, speedLabel, timeLabel;
	private JCheckBox invertedCheck;
	private JComboBox heightCombo, viewCombo, speedCombo, timeCombo;
	private ResourceBundle bundle;
	
	/**
	 * Values behind each combo, read by position. Entry i belongs to list entry i, so each array
	 * needs at least as many entries as its list: 9 heights, 8 views, 7 speeds and 6 times.
	 */
	private float[] heightValues, timeValues, speedValues, viewValues;
	
	ArDetailsPanel(final float[] heightValues, final float[] timeValues, final float[] speedValues, final float[] viewValues) {
		AppContext.getInstance().addListener(this);
		
		this.heightValues=heightValues;
		this.timeValues=timeValues;
		this.speedValues=speedValues;
		this.viewValues=viewValues;
		
		this.setLayout(new GridBagLayout());
		
		this.invertedLabel = new JLabel();
		this.heightLabel = new JLabel();
		this.viewDirectionLabel = new JLabel();
		this.speedLabel = new JLabel();
		this.timeLabel = new JLabel();
		this.invertedCheck = new JCheckBox();
		this.heightCombo = new JComboBox();
		this.viewCombo = new JComboBox();
		this.speedCombo = new JComboBox();
		this.timeCombo = new JComboBox();
				
		// Runs while every combo is still empty, so each saved index is -1 and the new models
		// start with no selection. The default picks below must therefore come after this call.
		this.applyTexts();
		
		// Default picks are the third height, second view, third speed and third time entry. For
		// example, speed shows 10 km/h and getSpeed returns speedValues[2].
		this.heightCombo.setSelectedIndex(2);
		this.viewCombo.setSelectedIndex(1);	
		this.speedCombo.setSelectedIndex(2);
		this.timeCombo.setSelectedIndex(2);
				
		// Labels go in column 0 and controls in column 1, one row per setting, with view direction
		// last in row 4.
		this.add(this.invertedLabel, gridConstraints(0, 0));
		this.add(this.invertedCheck, gridConstraints(1, 0));
	
		this.add(this.heightLabel, gridConstraints(0, 1));
		this.add(this.heightCombo, gridConstraints(1, 1));

		this.add(this.speedLabel, gridConstraints(0, 2));
		this.add(this.speedCombo, gridConstraints(1, 2));
		
		this.add(this.timeLabel, gridConstraints(0, 3));
		this.add(this.timeCombo, gridConstraints(1, 3));

		this.add(this.viewDirectionLabel, gridConstraints(0, 4));
		this.add(this.viewCombo, gridConstraints(1, 4));
		
		this.heightCombo.setPreferredSize(new Dimension(100, 24));
		this.speedCombo.setPreferredSize(new Dimension(100, 24));
		this.timeCombo.setPreferredSize(new Dimension(100, 24));
		this.viewCombo.setPreferredSize(new Dimension(100, 24));
	}
	
	private void applyTexts() {
		// Fetches the bundle again on every call, so a refresh uses whatever bundle the context
		// holds at that moment.
		this.bundle = AppContext.getInstance().getBundle();
		
		this.setBorder(BorderFactory.createTitledBorder(this.bundle.getString("arDetails")));
		this.invertedLabel.setText(this.bundle.getString("inverted"));
		
		this.heightLabel.setText(this.bundle.getString("height"));
		this.viewDirectionLabel.setText(this.bundle.getString("viewDirection"));
		
		this.speedLabel.setText(this.bundle.getString("arSpeed"));
		this.timeLabel.setText(this.bundle.getString("arTime"));	
		
		final String[] heightStrings = new String[] {
				bundle.getString("arHeightsList200"),
				bundle.getString("arHeightsList100"),
				bundle.getString("arHeightsList90"),
				bundle.getString("arHeightsList80"),
				bundle.getString("arHeightsList70"),
				bundle.getString("arHeightsList60"),
				bundle.getString("arHeightsList50"),
				bundle.getString("arHeightsList40"),
				bundle.getString("arHeightsList30")
			};
		
		// Each combo keeps its selection across the model swap by index, not by text, so a
		// language change leaves the same position chosen even though the strings differ.
		final int heightIndex = this.heightCombo.getSelectedIndex();
		this.heightCombo.setModel(new DefaultComboBoxModel(heightStrings));
		this.heightCombo.setSelectedIndex(heightIndex);
	
		final String[] viewStrings = new String[] {
				bundle.getString("viewsList0"),
				bundle.getString("viewsList1"),
				bundle.getString("viewsList2"),
				bundle.getString("viewsList3"),
				bundle.getString("viewsList4"),
				bundle.getString("viewsList5"),
				bundle.getString("viewsList6"),
				bundle.getString("viewsList7")
			};

		final int viewIndex = this.viewCombo.getSelectedIndex();
		this.viewCombo.setModel(new DefaultComboBoxModel(viewStrings));
		this.viewCombo.setSelectedIndex(viewIndex);
		
		// Speed and time labels are fixed text and not taken from the bundle, yet they are rebuilt
		// with the same save and restore steps as the localized lists.
		final String[] speedChoices = new String[] {
				"0 km/h",
				"5 km/h",
				"10 km/h",
				"15 km/h",
				"20 km/h",
				"30 km/h",
				"40 km/h"
			};
		
		final int speedIndex = this.speedCombo.getSelectedIndex();
		this.speedCombo.setModel(new DefaultComboBoxModel(speedChoices));
		this.speedCombo.setSelectedIndex(speedIndex);
		
		final String[] timeChoices = new String[] {
				"0 s",
				"0.5 s",
				"1 s",
				"1.5 s",
				"2 s",
				"3s"
			};
		
		final int timeIndex = this.timeCombo.getSelectedIndex();
		this.timeCombo.setModel(new DefaultComboBoxModel(timeChoices));
		this.timeCombo.setSelectedIndex(timeIndex);
	}

	/**
	 * Builds constraints for cell (x, y): left-aligned, filling the cell both ways, with 5 pixels
	 * above and below and 20 pixels at each side.
	 */
	private static GridBagConstraints gridConstraints(final int x, final int y) {
		final GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.gridx=x;
		gbc.gridy=y;
		gbc.anchor = GridBagConstraints.LINE_START;
		gbc.insets = new Insets(5, 20, 5, 20);
		gbc.fill=GridBagConstraints.BOTH;
		
		return gbc;
	}

	/**
	 * Maps the selected position to its value. With no selection the index is -1 and the array
	 * access throws, so a selection must exist before any of the four value getters runs.
	 */
	protected final float getHeightValue() {
		return this.heightValues[this.heightCombo.getSelectedIndex()];
	}
	
	protected final float getTime() {
		return this.timeValues[this.timeCombo.getSelectedIndex()];
	}
	
	protected final float getSpeed() {
		return this.speedValues[this.speedCombo.getSelectedIndex()];
	}
	
	protected final float getViewDirection() {
		return this.viewValues[this.viewCombo.getSelectedIndex()];
	}

	/**
	 * Rebuilds every text and list from the current bundle, while the combo selections and the
	 * check box state stay as they were.
	 */
	public final void refresh() {
		this.applyTexts();
	}
	
	protected final boolean isInverted() {
		return this.invertedCheck.isSelected();
	}

	/**
	 * The index getters and setters work on list positions, which stay the same across languages,
	 * so a saved index restores the same choice after a locale change.
	 */
	protected final int getHeightIndex() {
		return this.heightCombo.getSelectedIndex();
	}
	
	protected final int getTimeIndex() {
		return this.timeCombo.getSelectedIndex();
	}
	
	protected final int getSpeedIndex() {
		return this.speedCombo.getSelectedIndex();
	}
	
	protected final int getViewIndex() {
		return this.viewCombo.getSelectedIndex();
	}
	
	protected final void setInverted(final boolean value) {
		this.invertedCheck.setSelected(value);
	}
	
	protected final void setHeightIndex(final int index) {
		this.heightCombo.setSelectedIndex(index);
	}
	
	protected final void setTimeIndex(final int index) {
		this.timeCombo.setSelectedIndex(index);
	}
	
	protected final void setSpeedIndex(final int index) {
		this.speedCombo.setSelectedIndex(index);
	}
	
	protected final void setViewIndex(final int index) {
		this.viewCombo.setSelectedIndex(index);
	}
}
