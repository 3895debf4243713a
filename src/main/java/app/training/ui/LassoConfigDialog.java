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
import app.physics.rope.PointProvider;
import app.plasma.world.HeliRenderLoop;
import app.settings.AppSettings;

/**
 * The configuration dialogue of the rope training: a rope hanging from the helicopter.
 */
public final class LassoConfigDialog extends JDialog implements LocaleListener, ActionListener {

    private ResourceBundle resources;
    private TrainingButtonPanel buttonPanel;
    RopePanel settingsPanel;
    private Component owner;
    private boolean confirmed;

    public LassoConfigDialog(Frame parent, HeliRenderLoop loop, String[] lengths) {
        super(parent);
        this.owner = parent;
        this.confirmed = false;

        AppContext.getInstance().addListener(this);
        // Modal, so setVisible(true) blocks the caller until actionPerformed hides the dialog. The
        // caller then reads isActive.
        setModal(true);

        Container pane = getContentPane();
        pane.setLayout(new GridBagLayout());

        final JPanel wrapper = new JPanel();
        wrapper.setLayout(new GridBagLayout());

        settingsPanel = new RopePanel(false, lengths);
        buttonPanel = new TrainingButtonPanel(this, ControlManager.getInstance().isModeActive(ControlManager.MODE_ROPE));

        wrapper.add(settingsPanel, gridConstraints(0, 0, GridBagConstraints.BOTH));
        wrapper.add(buttonPanel, gridConstraints(0, 1, GridBagConstraints.BOTH));
        pane.add(wrapper, gridConstraints(0, 0, GridBagConstraints.HORIZONTAL));

        // Sets the texts and clears the confirm flag before first display. No hook points are
        // known yet at construction.
        refresh(null);
        getRootPane().setDefaultButton(buttonPanel.startButton);

        // Centres the dialog on the owner using preferred sizes. The explicit setLocation
        // overrides setLocationRelativeTo.
        final Point location = this.owner.getLocation();
        final Dimension size = this.owner.getPreferredSize();
        this.setLocationRelativeTo(this.owner);
        this.setLocation(location.x + size.width / 2 - this.getPreferredSize().width / 2,
                location.y + size.height / 2 - this.getPreferredSize().height / 2);

        // Restores the selections saved by the last actionPerformed.
        settingsPanel.setLengthIndex(AppSettings.getInstance().getRopeLengthIndex());
        settingsPanel.setHookPositionIndex(AppSettings.getInstance().getVariantIndex());
        settingsPanel.setGradeIndex(AppSettings.getInstance().getStepModeIndex());

        pack();
    }

    /**
     * Shows the attach points of the helicopter and refreshes the texts.
     * @param hookPoints the points the rope can hang from
     */
    protected final void refresh(PointProvider hookPoints) {
        // Cleared on every opening, so closing the window without a button reports "not
        // confirmed".
        confirmed = false;
        resources = AppContext.getInstance().getBundle();
        setTitle(resources.getString("lassoConfiguration"));
        settingsPanel.setHookPoints(hookPoints);
        buttonPanel.setContinueMode(ControlManager.getInstance().isModeActive(ControlManager.MODE_ROPE));
        buttonPanel.refreshTexts();
    }

    private static GridBagConstraints gridConstraints(int x, int y, int fill) {
        GridBagConstraints constraints = new GridBagConstraints();
        // x is ignored: gridx is always 0, so components stack in a single column ordered by y.
        constraints.gridx = 0;
        constraints.gridy = y;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(5, 2, 5, 2);
        constraints.fill = fill;
        return constraints;
    }

    public final void actionPerformed(ActionEvent e) {
        // Selections are saved for either button, before the outcome is decided.
        AppSettings.getInstance().setRopeLengthIndex(settingsPanel.getLengthIndex());
        AppSettings.getInstance().setVariantIndex(settingsPanel.getHookPositionIndex());
        AppSettings.getInstance().setStepModeIndex(settingsPanel.getGradeIndex());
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
        refresh(null);
    }
}
