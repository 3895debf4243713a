/*
 * Titled panel with an "only height" check box and a combo box of five localized height names. The
 * combo's selected index is also an index into the float array given to the constructor, so
 * getSelectedHeight turns a label choice into a number. updateTexts rebuilds the labels and combo
 * model from the current bundle and restores the previous selection, so a language change keeps
 * the chosen height. The constructor registers the panel as a locale listener, and refresh re-runs
 * updateTexts.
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

import app.core.LocaleListener;
import app.core.AppContext;

public final class HeightPanel
    extends JPanel
    implements LocaleListener
{
    /**
     * Parallel to the five combo entries; it needs at least five values for getSelectedHeight to
     * stay in range.
     */
    private float[] heightValues;
   
    private JCheckBox onlyHeightBox;
    private JComboBox heightCombo;
    
    private JLabel onlyHeightLabel;
    private JLabel heightLabel;
        
    private ResourceBundle messages;
    
    HeightPanel(float[] heights)
    {
        AppContext.getInstance().addListener(this);
       
        this.heightValues = heights; 
        
        setLayout(new GridBagLayout());
                        
        this.onlyHeightLabel = new JLabel();
        this.heightLabel = new JLabel();
        this.onlyHeightBox = new JCheckBox();
        this.heightCombo = new JComboBox();
        
        // On this first call the combo is still empty, so the saved index is -1 and the rebuilt
        // model starts with no selection; the default index 2 is set just after.
        updateTexts();
        this.heightCombo.setSelectedIndex(2);
        
        add(this.onlyHeightLabel, gridConstraints(0, 0));
        add(this.onlyHeightBox, gridConstraints(1, 0));
        
        add(this.heightLabel, gridConstraints(0, 1));
        add(this.heightCombo, gridConstraints(1, 1));
        this.heightCombo.setPreferredSize(new Dimension(100, 24));

    }

    private void updateTexts()
    {
        this.messages = AppContext.getInstance().getBundle();
        
        setBorder(BorderFactory.createTitledBorder(this.messages.getString("noPitchDetails")));

        this.onlyHeightLabel.setText(this.messages.getString("npOnlyHeight"));
        this.heightLabel.setText(this.messages.getString("height"));

        String[] heightNames = new String[]{
          this.messages.getString("npHeightsList0"),
          this.messages.getString("npHeightsList1"),
          this.messages.getString("npHeightsList2"),
          this.messages.getString("npHeightsList3"),
          this.messages.getString("npHeightsList4")
        };
        
        // Saves the index before swapping the model, because a new model replaces the selection;
        // setSelectedIndex(-1) clears it.
        int heightIndex = this.heightCombo.getSelectedIndex();
        this.heightCombo.setModel(new DefaultComboBoxModel(heightNames));
        this.heightCombo.setSelectedIndex(heightIndex);
    }

    private static GridBagConstraints gridConstraints(int x, int y)
    {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(5, 20, 5, 20);
        constraints.fill = GridBagConstraints.BOTH;
        return constraints;
    }
    
    /**
     * Throws if nothing is selected (index -1) or the heights array is shorter than the chosen
     * index.
     */
    protected final float getSelectedHeight()
    {
        return this.heightValues[this.heightCombo.getSelectedIndex()];
    }
    
    protected final boolean isOnlyHeight()
    {
        return this.onlyHeightBox.isSelected();
    }
    
    protected final void setOnlyHeight(boolean onlyHeight)
    {
        this.onlyHeightBox.setSelected(onlyHeight);
    }

    protected final int getHeightIndex()
    {
        return this.heightCombo.getSelectedIndex();
    }
    
    protected final void setHeightIndex(int index)
    {
        this.heightCombo.setSelectedIndex(index);
    }

    public final void refresh()
    {
        updateTexts();
    }
}
