/*
 * Provides a titled panel with two three-level difficulty combo boxes, one for height and one for
 * orientation, used by the reaction-training dialog. updateTexts builds the localized labels and
 * rebuilds both combo models while keeping each selected index. Callers read and set the
 * selections by index, where 0 to 2 stand for easy, medium and difficult.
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

public final class ReactionSettingsPanel extends JPanel implements LocaleListener {

    private ResourceBundle resources;
    private JComboBox heightCombo;
    private JComboBox orientationCombo;
    private JLabel heightLabel;
    private JLabel orientationLabel;

    ReactionSettingsPanel() {
        AppContext.getInstance().addListener(this);
        setLayout(new GridBagLayout());
        this.heightLabel = new JLabel();
        this.orientationLabel = new JLabel();
        this.heightCombo = new JComboBox();
        this.orientationCombo = new JComboBox();

        // On this first call both combos are empty, so the saved index is -1 and the selection is
        // cleared; the next two lines then select the first level.
        updateTexts();

        this.heightCombo.setSelectedIndex(0);
        this.orientationCombo.setSelectedIndex(0);

        add(heightLabel, gridConstraints(0, 0));
        add(heightCombo, gridConstraints(1, 0));
        add(orientationLabel, gridConstraints(0, 1));
        add(orientationCombo, gridConstraints(1, 1));
        heightCombo.setPreferredSize(new Dimension(100, 24));
        orientationCombo.setPreferredSize(new Dimension(100, 24));
    }

    /**
     * Rebuilds the border title, the labels and both combo models from the current bundle, so the
     * choices follow a locale change.
     */
    private void updateTexts() {
        this.resources = AppContext.getInstance().getBundle();
        setBorder(BorderFactory.createTitledBorder(resources.getString("rtDetails")));
        this.heightLabel.setText(resources.getString("height"));
        this.orientationLabel.setText(resources.getString("rtOrientation"));
        String[] heightChoices = {resources.getString("rtEasy"),
            resources.getString("rtMedium"),
            resources.getString("rtDifficult")};
        DefaultComboBoxModel heightModel = new DefaultComboBoxModel(heightChoices);
        // The index is read before setModel replaces the items and restored afterwards, so a
        // relabel keeps the user's level.
        int heightIndex = heightCombo.getSelectedIndex();
        heightCombo.setModel(heightModel);
        heightCombo.setSelectedIndex(heightIndex);
        String[] orientationChoices = {resources.getString("rtEasy"),
            resources.getString("rtMedium"),
            resources.getString("rtDifficult")};
        DefaultComboBoxModel orientationModel = new DefaultComboBoxModel(orientationChoices);
        int orientationIndex = orientationCombo.getSelectedIndex();
        orientationCombo.setModel(orientationModel);
        orientationCombo.setSelectedIndex(orientationIndex);
    }

    public void refresh() {
        updateTexts();
    }

    /**
     * Labels go in column 0 and combos in column 1, one row per setting, with 20-pixel side
     * padding.
     */
    private static GridBagConstraints gridConstraints(int x, int y) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(5, 20, 5, 20);
        constraints.fill = GridBagConstraints.BOTH;
        return constraints;
    }

    /**
     * Returns -1 when nothing is selected.
     */
    protected int getHeightIndex() {
        return heightCombo.getSelectedIndex();
    }

    protected int getOrientationIndex() {
        return orientationCombo.getSelectedIndex();
    }

    /**
     * JComboBox throws IllegalArgumentException for values below -1 or of 3 and above, since each
     * combo holds 3 items.
     */
    public void setHeightIndex(int value) {
        heightCombo.setSelectedIndex(value);
    }

    public void setOrientationIndex(int value) {
        orientationCombo.setSelectedIndex(value);
    }
}
