/*
 * Asks the user, in a modal dialog, which groups of imported settings to take over (pitch, TS, TS
 * expo, tail, tail expo) and whether to save them. All captions come from the shared AppContext
 * resource bundle. The caller constructs the dialog and shows it, which blocks until it is
 * disposed or hidden, and then reads getAccepted and the getters. Check box states are copied into
 * plain fields only when OK is pressed; Cancel and the window close control only clear accepted.
 * All three content rows share one GridBagLayout built through the constraints helper.
 */
package app.dialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import app.core.AppContext;

public final class ImportSettingsDialog extends JDialog implements ActionListener, WindowListener {

    /**
     * The bundle is resolved once in the constructor and supplies every caption and the title, so
     * a missing key makes construction fail with the bundle's MissingResourceException.
     */
    private ResourceBundle bundle;
    /**
     * Result fields are filled from the boxes only when OK is pressed; until then they keep the
     * default false.
     */
    private boolean pitchSettings;
    private boolean tsSettings;
    private boolean tsExpo;
    private boolean tailSettings;
    private boolean tailExpo;
    private boolean saveSettings;
    /**
     * True only after OK; check it before trusting the other getters.
     */
    private boolean accepted;
    private JButton cancelButton;
    private JButton okButton;
    private JCheckBox pitchBox;
    private JCheckBox tsBox;
    private JCheckBox tsExpoBox;
    private JCheckBox tailBox;
    private JCheckBox tailExpoBox;
    private JCheckBox saveBox;
    private JLabel pitchLabel;
    private JLabel tsLabel;
    private JLabel tsExpoLabel;
    private JLabel tailLabel;
    private JLabel tailExpoLabel;
    private JLabel saveLabel;
    private JPanel settingsPanel;
    private JPanel savePanel;
    /**
     * Typed as Component because only its location and preferred size are used, to place the
     * dialog.
     */
    private Component owner;

    public ImportSettingsDialog(final Frame owner) {
        super(owner);
        this.owner = owner;
        this.bundle = AppContext.getInstance().getBundle();
        this.getContentPane().setLayout(new GridBagLayout());
        this.settingsPanel = new JPanel();
        // A titled border groups the five import choices; inside it, labels take column 0 and
        // check boxes column 1, one row per setting.
        this.settingsPanel.setBorder(BorderFactory.createTitledBorder(this.bundle.getString("chooseSettings")));
        this.settingsPanel.setLayout(new GridBagLayout());
        (this.pitchLabel = new JLabel(this.bundle.getString("usePitchSettings"))).setHorizontalAlignment(SwingConstants.LEFT);
        (this.pitchBox = new JCheckBox()).setHorizontalAlignment(SwingConstants.RIGHT);
        (this.tsLabel = new JLabel(this.bundle.getString("useTSSettings"))).setHorizontalAlignment(SwingConstants.LEFT);
        (this.tsBox = new JCheckBox()).setHorizontalAlignment(SwingConstants.RIGHT);
        (this.tsExpoLabel = new JLabel(this.bundle.getString("useTSExpo"))).setHorizontalAlignment(SwingConstants.LEFT);
        (this.tsExpoBox = new JCheckBox()).setHorizontalAlignment(SwingConstants.RIGHT);
        (this.tailLabel = new JLabel(this.bundle.getString("useTailSettings"))).setHorizontalAlignment(SwingConstants.LEFT);
        (this.tailBox = new JCheckBox()).setHorizontalAlignment(SwingConstants.RIGHT);
        (this.tailExpoLabel = new JLabel(this.bundle.getString("useTailExpo"))).setHorizontalAlignment(SwingConstants.LEFT);
        (this.tailExpoBox = new JCheckBox()).setHorizontalAlignment(SwingConstants.RIGHT);
        // Rows 0 to 4 follow the field order: pitch, TS, TS expo, tail, tail expo.
        this.settingsPanel.add(this.pitchLabel, constraints(0, 0));
        this.settingsPanel.add(this.pitchBox, constraints(1, 0));
        this.settingsPanel.add(this.tsLabel, constraints(0, 1));
        this.settingsPanel.add(this.tsBox, constraints(1, 1));
        this.settingsPanel.add(this.tsExpoLabel, constraints(0, 2));
        this.settingsPanel.add(this.tsExpoBox, constraints(1, 2));
        this.settingsPanel.add(this.tailLabel, constraints(0, 3));
        this.settingsPanel.add(this.tailBox, constraints(1, 3));
        this.settingsPanel.add(this.tailExpoLabel, constraints(0, 4));
        this.settingsPanel.add(this.tailExpoBox, constraints(1, 4));
        // In the content pane's grid, row 0 holds the import choices, row 1 the save option and
        // row 2 the buttons.
        this.getContentPane().add(this.settingsPanel, constraints(0, 0));
        this.savePanel = new JPanel();
        this.savePanel.setBorder(BorderFactory.createTitledBorder(this.bundle.getString("saveSettings")));
        this.savePanel.setLayout(new GridBagLayout());
        (this.saveLabel = new JLabel(this.bundle.getString("saveSettingsText"))).setHorizontalAlignment(SwingConstants.LEFT);
        (this.saveBox = new JCheckBox()).setHorizontalAlignment(SwingConstants.RIGHT);
        this.savePanel.add(this.saveLabel, constraints(0, 0));
        this.savePanel.add(this.saveBox, constraints(1, 0));
        this.getContentPane().add(this.savePanel, constraints(0, 1));
        this.setTitle(this.bundle.getString("stabiImportConfiguration"));
        this.addWindowListener(this);
        this.cancelButton = new JButton();
        this.okButton = new JButton();
        this.okButton.setText(this.bundle.getString("buttonOK"));
        this.okButton.addActionListener(this);
        this.okButton.setMinimumSize(new Dimension(140, 23));
        this.okButton.setPreferredSize(new Dimension(140, 23));
        this.cancelButton.setText(this.bundle.getString("buttonCancel"));
        this.cancelButton.addActionListener(this);
        this.cancelButton.setMinimumSize(new Dimension(140, 23));
        this.cancelButton.setPreferredSize(new Dimension(140, 23));
        final JPanel panel = new JPanel();
        panel.setLayout(new FlowLayout(FlowLayout.RIGHT));
        panel.add(this.okButton);
        panel.add(this.cancelButton);
        // JDialog.add forwards to the content pane, so this panel lands in the same GridBagLayout
        // as the two panels above.
        this.add(panel, constraints(0, 2));
        this.getRootPane().setDefaultButton(this.okButton);
        // center the dialog over its owner frame
        final Point location = this.owner.getLocation();
        final Dimension preferredSize = this.owner.getPreferredSize();
        this.setLocationRelativeTo(this.owner);
        // The dialog lands at the owner's location plus half the owner's preferred size, minus
        // half the dialog's preferred size, computed before pack. Example: an owner at (0, 0)
        // preferring 1000x700 and a dialog preferring 400x300 gives (300, 200).
        this.setLocation(location.x + preferredSize.width / 2 - this.getPreferredSize().width / 2, location.y + preferredSize.height / 2 - this.getPreferredSize().height / 2);
        // Modality is set before the dialog is first shown, so the caller's setVisible(true)
        // blocks until the dialog is disposed or hidden.
        this.setModal(true);
        // By default every import group is preselected and saving is off, so pressing OK at once
        // imports everything without saving.
        this.saveBox.setSelected(false);
        this.pitchBox.setSelected(true);
        this.tsBox.setSelected(true);
        this.tsExpoBox.setSelected(true);
        this.tailBox.setSelected(true);
        this.tailExpoBox.setSelected(true);
        this.pack();
    }

    /**
     * Builds a new constraint object for each cell. Both weights are 1.0 so spare space spreads
     * evenly, horizontal fill stretches components across their cell, and insets are 5 pixels top
     * and bottom and 2 left and right.
     */
    private static GridBagConstraints constraints(final int gridx, final int gridy) {
        final GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = gridx;
        gridBagConstraints.gridy = gridy;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 2, 5, 2);
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        return gridBagConstraints;
    }

    @Override
    public final void actionPerformed(final ActionEvent actionEvent) {
        // On OK the box states are captured into fields before dispose, so the getters keep
        // answering after the window is gone.
        if (actionEvent.getSource() == this.okButton) {
            this.pitchSettings = this.pitchBox.isSelected();
            this.tsSettings = this.tsBox.isSelected();
            this.tsExpo = this.tsExpoBox.isSelected();
            this.tailSettings = this.tailBox.isSelected();
            this.tailExpo = this.tailExpoBox.isSelected();
            this.saveSettings = this.saveBox.isSelected();
            this.accepted = true;
            this.dispose();
            return;
        }
        // Cancel clears only accepted; the result fields keep whatever they held.
        if (actionEvent.getSource() == this.cancelButton) {
            this.accepted = false;
            this.dispose();
        }
    }

    public final boolean getPitchSettings() {
        return this.pitchSettings;
    }

    public final boolean getTsSettings() {
        return this.tsSettings;
    }

    public final boolean getTsExpo() {
        return this.tsExpo;
    }

    public final boolean getTailSettings() {
        return this.tailSettings;
    }

    public final boolean getTailExpo() {
        return this.tailExpo;
    }

    public final boolean getSaveSettings() {
        return this.saveSettings;
    }

    public final boolean getAccepted() {
        return this.accepted;
    }

    @Override
    public final void windowOpened(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowClosing(final WindowEvent windowEvent) {
        // Closing through the window control counts as cancel. JDialog's default close operation
        // then hides the window, which also ends the modal wait.
        this.accepted = false;
    }

    @Override
    public final void windowClosed(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowIconified(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowDeiconified(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowActivated(final WindowEvent windowEvent) {
    }

    @Override
    public final void windowDeactivated(final WindowEvent windowEvent) {
    }
}
