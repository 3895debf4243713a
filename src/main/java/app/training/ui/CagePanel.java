/*
 * Shows a titled panel with two labelled combo boxes: a cage level from 1 to 8 and a cage size
 * chosen from three localized names. Callers read and set the chosen indices through the getters
 * and setters. The panel registers itself as a locale listener, and refresh rebuilds every text
 * and both combo models from the current bundle while keeping the selections.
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
 * This one is panel, which organize the cage details controls.
 */
public final class CagePanel extends JPanel implements LocaleListener {
    private JLabel levelLabel;
    private JLabel sizeLabel;
    
    private JComboBox levelCombo;
    private JComboBox sizeCombo;
    
    private ResourceBundle bundle;
    
    /**
     * Class constructor.
     */
    CagePanel() {
        AppContext.getInstance().addListener(this);
        setLayout(new GridBagLayout());
        this.levelLabel = new JLabel();
        this.sizeLabel = new JLabel();
        this.levelCombo = new JComboBox();
        this.sizeCombo = new JComboBox();
        
        // On this first call both combos are still empty, so the saved indices are -1. Setting a
        // new model selects its first entry, and setSelectedIndex(-1) then clears that selection
        // again, which is why the defaults are set right after.
        refreshText();
        
        // The defaults are level index 0 (level 1) and size index 1, the middle of the three size
        // entries.
        this.levelCombo.setSelectedIndex(0);
        this.sizeCombo.setSelectedIndex(1);

        add(levelLabel, gridConstraints(0, 0));
        add(levelCombo, gridConstraints(1, 0));
        add(sizeLabel, gridConstraints(0, 1));
        add(sizeCombo, gridConstraints(1, 1));
        
        levelCombo.setPreferredSize(new Dimension(100, 24));
        sizeCombo.setPreferredSize(new Dimension(100, 24));
    }

    private void refreshText() {
        this.bundle = AppContext.getInstance().getBundle();
        setBorder(BorderFactory.createTitledBorder(bundle.getString("cageDetails")));
        levelLabel.setText(bundle.getString("cageLevel"));
        sizeLabel.setText(bundle.getString("cageSize"));
        // Replacing the model resets the selection, so the index is saved before the swap and
        // restored after it. The level list always has eight entries, so a saved index stays valid
        // across a locale change.
        final int levelIndex = levelCombo.getSelectedIndex();
        levelCombo.setModel(new DefaultComboBoxModel(new Integer[] { Integer.valueOf(1), Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(5), Integer.valueOf(6), Integer.valueOf(7), Integer.valueOf(8) }));
        levelCombo.setSelectedIndex(levelIndex);
        final String[] sizeNames = { bundle.getString("cageSmall"), bundle.getString("cageMedium"), bundle.getString("cageLarge") };
        final int sizeIndex = sizeCombo.getSelectedIndex();
        sizeCombo.setModel(new DefaultComboBoxModel(sizeNames));
        sizeCombo.setSelectedIndex(sizeIndex);
    }
    
    private static GridBagConstraints gridConstraints(final int gridx, final int gridy) {
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = gridx;
        constraints.gridy = gridy;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(5, 20, 5, 20);
        constraints.fill = GridBagConstraints.BOTH;
        return constraints;
    }

    /**
     * Gets the currently selected level.
     * @return level
     */
    protected final int getLevel() {
        // The entries run 1..8 in order, so index 0 gives level 1 and index 7 gives level 8. With
        // nothing selected the index is -1 and the result is 0.
        return levelCombo.getSelectedIndex() + 1;
    }

    /**
     * Gets the currently selected cage size.
     * @return size index
     */
    protected final int getSizeIndex() {
        return sizeCombo.getSelectedIndex();
    }
    
    /**
     * Gets the currently selected level combo box index.
     * @return level index
     */
    protected final int getLevelIndex() {
        return levelCombo.getSelectedIndex();
    }
    
    /**
     * Sets the cage size index.
     * @param index predefined index
     */
    protected final void setSizeIndex(final int index) {
        sizeCombo.setSelectedIndex(index);
    }
    
    /**
     * Sets the level index.
     * @param index predefined index
     */
    protected final void setLevelIndex(final int index) {
        // The index must be -1 or lie in 0..7, or JComboBox throws IllegalArgumentException.
        levelCombo.setSelectedIndex(index);
    }

    /* (non-Javadoc)
     * @see app.core.LocaleListener#refresh()
     */
    public final void refresh() {
        refreshText();
    }
}
