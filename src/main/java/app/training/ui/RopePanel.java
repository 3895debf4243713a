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
import app.physics.rope.PointProvider;

/**
 * This one is panel, which organize the rope details controls.
 */
public final class RopePanel extends JPanel implements LocaleListener {
    
    private JLabel lengthLabel;
    private JLabel hookLabel;
    private JLabel gradeLabel;
    private JLabel difficultyLabel;
    
    private JComboBox lengthCombo;
    private JComboBox hookPositionCombo;
    private JComboBox gradeCombo;
    private JComboBox difficultyCombo;
    
    private String[] lengthChoices;
    
    private ResourceBundle bundle;
    
    /**
     * When false, the difficulty label and combo stay null and are never added.
     */
    private boolean showDifficulty;
    
    private int hookIndex;
    
    /**
     * Class constructor.
     * @param showDifficulty use true to show the difficulty combo
     * @param lengthChoices rope length choices
     */
    RopePanel(final boolean showDifficulty, final String[] lengthChoices) {
        this.showDifficulty = showDifficulty;
        this.lengthChoices = lengthChoices;
        AppContext.getInstance().addListener(this);
        setLayout(new GridBagLayout());
        this.lengthLabel = new JLabel();
        this.hookLabel = new JLabel();
        this.gradeLabel = new JLabel();
        this.lengthCombo = new JComboBox();
        this.hookPositionCombo = new JComboBox();
        this.gradeCombo = new JComboBox();
        if (this.showDifficulty) {
            this.difficultyLabel = new JLabel();
            this.difficultyCombo = new JComboBox();
        }

        // Fills the texts and models with no hook points yet, so the hook combo stays empty until
        // real points are passed.
        setHookPoints(null);

        add(lengthLabel, gridConstraints(0, 0));
        add(lengthCombo, gridConstraints(1, 0));
        add(gradeLabel, gridConstraints(0, 1));
        add(gradeCombo, gridConstraints(1, 1));
        add(hookLabel, gridConstraints(0, 2));
        add(hookPositionCombo, gridConstraints(1, 2));
        
        if (this.showDifficulty) {
            add(difficultyLabel, gridConstraints(0, 3));
            add(difficultyCombo, gridConstraints(1, 3));
            // Defaults: difficulty is the third option (easy), and length and grade are the second
            // entries. lengthChoices therefore needs at least two entries.
            difficultyCombo.setSelectedIndex(2);
            difficultyCombo.setPreferredSize(new Dimension(100, 24));
        }
        
        lengthCombo.setPreferredSize(new Dimension(100, 24));
        hookPositionCombo.setPreferredSize(new Dimension(100, 24));
        gradeCombo.setPreferredSize(new Dimension(100, 24));
        
        lengthCombo.setSelectedIndex(1);
        gradeCombo.setSelectedIndex(1);
    }
    
    /**
     * Sets the points the rope can hang from and refreshes the texts. This is essential for hook positions refresh.
     * @param hookPoints the points the rope can hang from
     */
    public final void setHookPoints(final PointProvider hookPoints) {
        this.bundle = AppContext.getInstance().getBundle();
        setBorder(BorderFactory.createTitledBorder(bundle.getString("ropeDetails")));
        
        lengthLabel.setText(bundle.getString("ropeLength"));
        gradeLabel.setText(bundle.getString("ropeDetailsgrad"));
        hookLabel.setText(bundle.getString("ropeHookPosition"));
        // The label is null when the panel was built without the difficulty combo.
        if (difficultyLabel != null) {
            difficultyLabel.setText(bundle.getString("ropeDifficulty"));
        }
        
        // Every model is rebuilt on each call, so the selection is kept and restored. On the first
        // call the index is -1, and restoring it just clears the selection.
        int lengthIndex = lengthCombo.getSelectedIndex();
        
        lengthCombo.setModel(new DefaultComboBoxModel(lengthChoices));
        
        lengthCombo.setSelectedIndex(lengthIndex);
        
        final String[] values = { bundle.getString("coarse"), bundle.getString("normal"), bundle.getString("fine") };

        int index = gradeCombo.getSelectedIndex();
        gradeCombo.setModel(new DefaultComboBoxModel(values));
        gradeCombo.setSelectedIndex(index);
        
        if (this.difficultyCombo != null) {
            final String[] options = { bundle.getString("ropeExact"), bundle.getString("ropeMedium"), bundle.getString("ropeEasy") };
            final int difficultyIndex = difficultyCombo.getSelectedIndex();
            difficultyCombo.setModel(new DefaultComboBoxModel(options));
            difficultyCombo.setSelectedIndex(difficultyIndex);
        }
        
        // The hook combo is rebuilt only when points are given. A locale refresh passes null, so
        // the point labels stay as they were.
        if (hookPoints != null) {
            // hookIndex is read from the combo only when it has items, so an index set before any
            // points arrived survives.
            if (hookPositionCombo.getItemCount() > 0) {
                hookIndex = hookPositionCombo.getSelectedIndex();
            }
            final DefaultComboBoxModel model = new DefaultComboBoxModel();
            final int pointCount = hookPoints.getCount();
            for (int i = 0; i < pointCount; i++) {
                model.addElement(hookPoints.getLabel(i));
            }
            hookPositionCombo.setModel(model);
            // An index beyond the new point count is not applied; the first label stays selected,
            // since DefaultComboBoxModel selects the first element added.
            if (hookIndex < pointCount) {
                hookPositionCombo.setSelectedIndex(hookIndex);
            }
        }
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
     * Gets the currently selected hook position index.
     * @return hook position index
     */
    protected final int getHookPositionIndex() {
        return hookPositionCombo.getSelectedIndex();
    }
    
    /**
     * Gets the currently selected rope length.
     * @return length
     */
    protected final float getLength() {
        // Length choices must be numeric strings. A non-numeric entry throws
        // NumberFormatException, and no selection throws NullPointerException.
        return Float.parseFloat((String)lengthCombo.getSelectedItem());
    }
    
    /**
     * Gets the currently selected length combo box index.
     * @return length index
     */
    protected final int getLengthIndex() {
        return lengthCombo.getSelectedIndex();
    }
    
    /**
     * Gets the currently selected difficulty combo box index.
     * @return difficulty index
     */
    protected final int getDifficultyIndex() {
        // Only valid when the panel was built with showDifficulty true; otherwise the combo is
        // null.
        return difficultyCombo.getSelectedIndex();
    }
    
    /**
     * Gets the currently selected grade combo box index.
     * @return grade index
     */
    protected final int getGradeIndex() {
        return gradeCombo.getSelectedIndex();
    }
    
    /**
     * Sets the hook position combo to the given value.
     * @param index index to set
     */
    protected final void setHookPositionIndex(final int index) {
        // Stored even when out of range, so a later setHookPoints with enough points can apply it.
        hookIndex = index;
        if (index < hookPositionCombo.getItemCount()) {
            hookPositionCombo.setSelectedIndex(index);
        }
    }
    
    /**
     * Sets the rope length index.
     * @param index predefined index
     */
    protected final void setLengthIndex(final int index) {
        lengthCombo.setSelectedIndex(index);
    }

    /**
     * Sets the difficulty index.
     * @param index predefined index
     */
    protected final void setDifficultyIndex(final int index) {
        // Only valid when the panel was built with showDifficulty true; otherwise the combo is
        // null.
        difficultyCombo.setSelectedIndex(index);
    }

    /**
     * Sets the grade index.
     * @param index predefined index
     */
    protected final void setGradeIndex(final int index) {
        gradeCombo.setSelectedIndex(index);
    }
    
    /* (non-Javadoc)
     * @see app.core.LocaleListener#refresh()
     */
    public final void refresh() {
        // Passing null refreshes the texts and keeps the current hook labels.
        setHookPoints(null);
    }
}
