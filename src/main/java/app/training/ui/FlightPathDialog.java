/*
 * Builds a modal, always-on-top dialog for the flight-path display, stacked in one GridBagLayout
 * column. It holds a symbol group (type, size, count, frequency), a coloring group (variable,
 * colormap), an active check box and OK/Cancel buttons. The constructor fills every control,
 * centres the dialog over its owner and then selects each combo from the index stored in
 * AppSettings. OK writes the selected indices back to AppSettings, hands the check box state to
 * MenuActions, marks the settings changed and disposes the dialog. Cancel disposes without storing
 * anything.
 */
package app.training.ui;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.settings.AppSettings;
import app.ui.menu.MainFrame;
import app.ui.menu.MenuActions;
import app.core.AppContext;

/**
 * This is dialog for flight path display configuration.
 */
public final class FlightPathDialog
extends JDialog
implements ActionListener, WindowListener {
   
    /**
     * The owner is used only to centre the dialog in the constructor.
     */
    private MainFrame owner;
    /**
     * The bundle is read once here and the dialog does not listen for locale changes, so its texts
     * keep the locale that was current at construction.
     */
    private ResourceBundle bundle;

    private JButton okButton;
    private JButton cancelButton;
    
    private JLabel typeLabel;
    private JLabel sizeLabel;
    private JLabel numberLabel;
    private JLabel frequencyLabel;
    private JLabel colormapLabel;
    private JLabel variableLabel;
    private JLabel activeLabel;
    
    private JComboBox typeCombo;
    private JComboBox sizeCombo;
    private JComboBox numberCombo;
    private JComboBox frequencyCombo;
    private JComboBox variableCombo;
    private JComboBox colormapCombo;

    private JCheckBox activeCheck;
    
    /**
     * Class constructor.
     * @param owner owner of this dialog box
     */
    public FlightPathDialog(final MainFrame owner) {
        super(owner);
        
        this.owner = owner;
        this.bundle = AppContext.getInstance().getBundle();
        
        setAlwaysOnTop(true);
        // Because the dialog is modal, showing it blocks the caller until OK or Cancel disposes it
        // or the window is closed.
        setModal(true);
        
        getContentPane().setLayout(new GridBagLayout());
        
        this.setTitle(bundle.getString("flightPathConfiguration"));
        
        // Every WindowListener handler is empty, so closing through the title bar uses the
        // dialog's default close operation and stores nothing.
        this.addWindowListener(this);
        
        final JPanel dataPanel = new JPanel();
        dataPanel.setLayout(new GridBagLayout());
        
        final JPanel symbolPanel = new JPanel();
        symbolPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("flightPathSymbol")));
        symbolPanel.setLayout(new GridBagLayout());
        
        this.typeLabel = new JLabel(bundle.getString("flightPathType"));
        this.typeCombo = new JComboBox(new String[] { bundle.getString("flightPathType0"), bundle.getString("flightPathType1"), bundle.getString("flightPathType2") });
        this.sizeLabel = new JLabel(bundle.getString("flightPathSize"));
        // The size and colormap entries are fixed strings and are not taken from the bundle.
        this.sizeCombo = new JComboBox(new String[] { "S", "M", "L" });
        this.numberLabel = new JLabel(bundle.getString("flightPathNumber"));
        // Only the selected index is stored, so index 2 here stands for the 100-entry choice.
        // Reordering or changing any of these arrays changes the meaning of indices that are
        // already stored.
        this.numberCombo = new JComboBox(new Integer[] { 20, 50, 100, 200 });
        this.frequencyLabel = new JLabel(bundle.getString("flightPathFrequency"));
        this.frequencyCombo = new JComboBox(new String[] { bundle.getString("flightPathFrequency0"), bundle.getString("flightPathFrequency1"), bundle.getString("flightPathFrequency2") });
        
        symbolPanel.add(typeLabel, gridConstraints(0, 0));
        symbolPanel.add(typeCombo, gridConstraints(1, 0));
        symbolPanel.add(sizeLabel, gridConstraints(0, 1));
        symbolPanel.add(sizeCombo, gridConstraints(1, 1));
        symbolPanel.add(numberLabel, gridConstraints(0, 2));
        symbolPanel.add(numberCombo, gridConstraints(1, 2));
        symbolPanel.add(frequencyLabel, gridConstraints(0, 3));
        symbolPanel.add(frequencyCombo, gridConstraints(1, 3));
        
        // The groups stack in column 0: symbol in row 0, coloring in row 1, the active check in
        // row 2 and the buttons in row 3.
        this.getContentPane().add(symbolPanel, gridConstraints(0, 0));
        
        final JPanel colorPanel = new JPanel();
        colorPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("flightPathColoring")));
        colorPanel.setLayout(new GridBagLayout());
        
        this.variableLabel = new JLabel(bundle.getString("flightPathVariable"));
        this.variableCombo = new JComboBox(new String[] { bundle.getString("flightPathVar0"), bundle.getString("flightPathVar1"), bundle.getString("flightPathVar2"), bundle.getString("flightPathVar3"), bundle.getString("flightPathVar4"), bundle.getString("flightPathVar5") });
        this.colormapLabel = new JLabel(bundle.getString("flightPathColormap"));
        this.colormapCombo = new JComboBox(new String[] { "Jet", "Hot", "Spring", "Autumn", "Gray" });
        
        colorPanel.add(variableLabel, gridConstraints(0, 0));
        colorPanel.add(variableCombo, gridConstraints(1, 0));
        colorPanel.add(colormapLabel, gridConstraints(0, 1));
        colorPanel.add(colormapCombo, gridConstraints(1, 1));
        
        this.getContentPane().add(colorPanel, gridConstraints(0, 1));
        
        final JPanel activePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        this.activeCheck = new JCheckBox();
        this.activeLabel = new JLabel(bundle.getString("flightPathIsActive"));
        
        activePanel.add(activeCheck);
        activePanel.add(activeLabel);
        
        this.getContentPane().add(activePanel, gridConstraints(0, 2));
        
        this.okButton = new JButton(AppContext.getInstance().getBundle().getString("buttonOK"));
        this.okButton.setMinimumSize(new Dimension(140, 23));
        this.okButton.setPreferredSize(new Dimension(140, 23));
        this.okButton.addActionListener(this);
        this.cancelButton = new JButton(AppContext.getInstance().getBundle().getString("buttonCancel"));
        this.cancelButton.setMinimumSize(new Dimension(140, 23));
        this.cancelButton.setPreferredSize(new Dimension(140, 23));
        this.cancelButton.addActionListener(this);
        
        final JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        
        this.getContentPane().add(buttonPanel, gridConstraints(0, 3));
        
        // Pressing Enter in the dialog fires OK.
        getRootPane().setDefaultButton(okButton);
        
        // For example, an owner at (100, 50) with preferred size 800x600 and a dialog preferring
        // 300x400 puts the dialog at (100+400-150, 50+300-200) = (350, 150).
        final Point location = this.owner.getLocation();
        final Dimension ownerSize = this.owner.getPreferredSize();
        
        // This placement is replaced by the explicit setLocation two lines below.
        this.setLocationRelativeTo(this.owner);
        
        final Dimension ownSize = this.getPreferredSize();
        
        this.setLocation(location.x + ownerSize.width / 2 - ownSize.width / 2, location.y + ownerSize.height / 2 - ownSize.height / 2);
        // pack sets the final size after the location is chosen and does not move the dialog.
        pack();
        
        // Selections are applied from the stored indices after pack. Each index must fit its combo
        // (variable 0..5, colormap 0..4, frequency 0..2, number 0..3, size 0..2, type 0..2), or
        // setSelectedIndex throws IllegalArgumentException.
        this.variableCombo.setSelectedIndex(AppSettings.getInstance().getVariableIndex());
        this.colormapCombo.setSelectedIndex(AppSettings.getInstance().getColormapIndex());
        this.frequencyCombo.setSelectedIndex(AppSettings.getInstance().getFrequencyIndex());
        this.numberCombo.setSelectedIndex(AppSettings.getInstance().getFlightPathNumberIndex());
        this.sizeCombo.setSelectedIndex(AppSettings.getInstance().getFlightPathSizeIndex());
        this.typeCombo.setSelectedIndex(AppSettings.getInstance().getTypeIndex());
        this.activeCheck.setSelected(AppSettings.getInstance().isFlightPathActive());
    }

    private static GridBagConstraints gridConstraints(final int gridx, final int gridy) {
        final GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = gridx;
        constraints.gridy = gridy;
        // Equal weights spread extra space over all cells, and horizontal fill widens each
        // component to its cell. The 2-pixel side insets keep the groups close together.
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.insets = new Insets(5, 2, 5, 2);
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.LINE_START;
        return constraints;
    }
    
    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public final void actionPerformed(final ActionEvent event) {
        // Sources are compared by identity. Only the two buttons register this listener, and any
        // other source is ignored.
        if (event.getSource() == okButton) {
            AppSettings.getInstance().setVariableIndex(this.variableCombo.getSelectedIndex());
            AppSettings.getInstance().setColormapIndex(this.colormapCombo.getSelectedIndex());
            AppSettings.getInstance().setFrequencyIndex(this.frequencyCombo.getSelectedIndex());
            AppSettings.getInstance().setFlightPathNumberIndex(this.numberCombo.getSelectedIndex());
            AppSettings.getInstance().setFlightPathSizeIndex(this.sizeCombo.getSelectedIndex());
            AppSettings.getInstance().setTypeIndex(this.typeCombo.getSelectedIndex());
            // The active flag goes through MenuActions instead of being written to AppSettings
            // directly like the indices above.
            MenuActions.getInstance().setFlightPathActive(this.activeCheck.isSelected());
            // The changed flag is set last, after every value has been written.
            AppSettings.getInstance().setChanged(true);
            dispose();
        } else if (event.getSource() == cancelButton) {
            // Cancel leaves AppSettings untouched. The next time the dialog is built, it shows the
            // stored values again.
            dispose();
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
     */
    public void windowOpened(final WindowEvent event) {
        // nothing to do here
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
     */
    public void windowClosing(final WindowEvent event) {
        // nothing to do here
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
     */
    public void windowClosed(final WindowEvent event) {
        // nothing to do here
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
     */
    public void windowIconified(final WindowEvent event) {
        // nothing to do here
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
     */
    public void windowDeiconified(final WindowEvent event) {
        // nothing to do here
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
     */
    public void windowActivated(final WindowEvent event) {
        // nothing to do here
    }

    /* (non-Javadoc)
     * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
     */
    public void windowDeactivated(final WindowEvent event) {
        // nothing to do here
    }
}
