package app.training.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JPanel;

import app.core.AppContext;
import app.core.LocaleListener;
import app.plasma.world.HeliRenderLoop;
import app.settings.AppSettings;

/**
 * The configuration dialogue of the autorotation training.
 */
public final class ArConfigDialog extends JDialog implements LocaleListener, ActionListener {

    private ResourceBundle resources;
    private TrainingButtonPanel buttonPanel;
    ArDetailsPanel arPanel;
    private Component owner;
    private boolean confirmed;

    /**
     * The dialog is modal, so a caller's setVisible(true) returns only after actionPerformed hides
     * it again.
     */
    public ArConfigDialog(Frame parent, HeliRenderLoop loop, float[] heights, float[] durations, float[] velocities, float[] angles) {
        super(parent);
        this.owner = parent;
        this.confirmed = false;

        // Registration makes refresh run on a language change, which updates the title and button
        // texts.
        AppContext.getInstance().addListener(this);
        setModal(true);

        Container pane = getContentPane();
        pane.setLayout(new GridBagLayout());

        final JPanel wrapper = new JPanel();
        wrapper.setLayout(new GridBagLayout());

        arPanel = new ArDetailsPanel(heights, durations, velocities, angles);
        buttonPanel = new TrainingButtonPanel(this, ControlManager.getInstance().isModeActive(ControlManager.MODE_AUTOROTATION));

        wrapper.add(arPanel, gridConstraints(0, 0, GridBagConstraints.BOTH));
        wrapper.add(buttonPanel, gridConstraints(0, 1, GridBagConstraints.BOTH));
        pane.add(wrapper, gridConstraints(0, 0, GridBagConstraints.HORIZONTAL));

        refreshTitle();
        getRootPane().setDefaultButton(buttonPanel.startButton);

        final Point location = this.owner.getLocation();
        final Dimension size = this.owner.getPreferredSize();
        this.setLocationRelativeTo(this.owner);
        // This overrides the setLocationRelativeTo placement and centres the dialog on the owner's
        // preferred size. For example, an owner at (100, 50) sized 800×600 and a dialog of 300×200
        // give (350, 250).
        this.setLocation(location.x + size.width / 2 - this.getPreferredSize().width / 2,
                location.y + size.height / 2 - this.getPreferredSize().height / 2);

        // The choices saved last time are restored into the panel before pack sizes the dialog.
        arPanel.setHeightIndex(AppSettings.getInstance().getHeightIndex());
        arPanel.setInverted(AppSettings.getInstance().isInverted());
        arPanel.setViewIndex(AppSettings.getInstance().getAngleIndex());
        arPanel.setTimeIndex(AppSettings.getInstance().getDurationIndex());
        arPanel.setSpeedIndex(AppSettings.getInstance().getVelocityIndex());

        pack();
    }

    protected final void refreshTitle() {
        // Each refresh clears the confirmation, so every showing starts unconfirmed and only the
        // start button sets it.
        confirmed = false;
        resources = AppContext.getInstance().getBundle();
        setTitle(resources.getString("arDetails"));
        buttonPanel.setContinueMode(ControlManager.getInstance().isModeActive(ControlManager.MODE_AUTOROTATION));
        buttonPanel.refreshTexts();
    }

    private static GridBagConstraints gridConstraints(int x, int y, int fill) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = y;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(5, 2, 5, 2);
        constraints.fill = fill;
        return constraints;
    }

    public final void actionPerformed(ActionEvent e) {
        // The choices are stored whichever button fired, stop included. Any other source leaves
        // confirmed unchanged.
        AppSettings.getInstance().setHeightIndex(arPanel.getHeightIndex());
        AppSettings.getInstance().setInverted(arPanel.isInverted());
        AppSettings.getInstance().setAngleIndex(arPanel.getViewIndex());
        AppSettings.getInstance().setDurationIndex(arPanel.getTimeIndex());
        AppSettings.getInstance().setVelocityIndex(arPanel.getSpeedIndex());
        if (e.getSource() == buttonPanel.startButton) {
            this.confirmed = true;
        } else if (e.getSource() == buttonPanel.stopButton) {
            this.confirmed = false;
        }
        setVisible(false);
    }

    @Override
    public final boolean isActive() {
        return confirmed;
    }

    public final void refresh() {
        refreshTitle();
    }
}
