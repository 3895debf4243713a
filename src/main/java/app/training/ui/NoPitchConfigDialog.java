/*
 * Shows a modal setup dialog for no-pitch training that holds a height panel above the start/stop
 * buttons. The constructor lays out the panels, sets the title and button mode through
 * refreshContent, and loads the height index and the only-height flag from AppSettings before
 * packing. Either button writes both values back to AppSettings, records in the confirmed flag
 * whether start was pressed, and hides the dialog. The caller then reads that flag through
 * isActive.
 */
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
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JPanel;

import app.core.AppContext;
import app.core.LocaleListener;
import app.plasma.world.HeliRenderLoop;
import app.settings.AppSettings;

public final class NoPitchConfigDialog extends JDialog implements LocaleListener, ActionListener, WindowListener {

    private ResourceBundle resources;
    private TrainingButtonPanel buttonPanel;
    HeightPanel settingsPanel;
    private Component owner;
    /**
     * Set to true only by the start button; refreshContent and windowClosed reset it to false.
     */
    private boolean confirmed;

    public NoPitchConfigDialog(Frame parent, HeliRenderLoop loop, float[] heights) {
        super(parent);
        this.owner = parent;
        this.confirmed = false;

        AppContext.getInstance().addListener(this);
        setModal(true);

        Container pane = getContentPane();
        pane.setLayout(new GridBagLayout());

        final JPanel wrapper = new JPanel();
        wrapper.setLayout(new GridBagLayout());

        // The heights array passes straight to the panel, which offers those values for selection.
        settingsPanel = new HeightPanel(heights);
        buttonPanel = new TrainingButtonPanel(this, 
                ControlManager.getInstance().isModeActive(ControlManager.MODE_NO_PITCH));

        // Settings panel and buttons stack in rows 0 and 1 of the wrapper, each filling its cell
        // in both directions.
        wrapper.add(settingsPanel, gridConstraints(0, 0, GridBagConstraints.BOTH));
        wrapper.add(buttonPanel, gridConstraints(0, 1, GridBagConstraints.BOTH));
        pane.add(wrapper, gridConstraints(0, 0, GridBagConstraints.HORIZONTAL));

        refreshContent();
        getRootPane().setDefaultButton(buttonPanel.startButton);

        // Centres the dialog over the owner's preferred size; the later setLocation replaces the
        // position chosen by setLocationRelativeTo.
        final Point location = this.owner.getLocation();
        final Dimension size = this.owner.getPreferredSize();
        this.setLocationRelativeTo(this.owner);
        this.setLocation(location.x + size.width / 2 - this.getPreferredSize().width / 2,
                location.y + size.height / 2 - this.getPreferredSize().height / 2);

        // Loaded after refreshContent and before pack, so the panel opens on the stored choices.
        settingsPanel.setHeightIndex(AppSettings.getInstance().getNoPitchHeightIndex());
        settingsPanel.setOnlyHeight(AppSettings.getInstance().isNoPitchOnlyHeight());

        pack();
    }

    /**
     * Resets the confirmed flag and reloads the localized title and button texts; the continue
     * mode follows whether no-pitch mode is currently active.
     */
    protected void refreshContent() {
        confirmed = false;
        resources = AppContext.getInstance().getBundle();
        setTitle(resources.getString("noPitchConfiguration"));
        buttonPanel.setContinueMode(ControlManager.getInstance().isModeActive(ControlManager.MODE_NO_PITCH));
        buttonPanel.refreshTexts();
    }


    /**
     * Places each component in column 0 at row y, left-aligned with 5-pixel vertical and 2-pixel
     * horizontal padding.
     */
    private static GridBagConstraints gridConstraints(int x, int y, int fill) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = y;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(5, 2, 5, 2);
        constraints.fill = fill;
        return constraints;
    }

    public void windowOpened(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
        confirmed = false;
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowDeactivated(WindowEvent e) {
    }

    /**
     * Both values are stored whichever button fired, before the flag is decided and the modal
     * dialog is hidden.
     */
    public void actionPerformed(ActionEvent e) {
        AppSettings.getInstance().setNoPitchOnlyHeight(settingsPanel.isOnlyHeight());
        AppSettings.getInstance().setNoPitchHeightIndex(settingsPanel.getHeightIndex());
        if ((e.getSource() == buttonPanel.startButton)) {
            this.confirmed = true;
        } else if (e.getSource() == buttonPanel.stopButton) {
            this.confirmed = false;
        }
        setVisible(false);
    }

    /**
     * Returns the confirmed flag in place of the window's focus state.
     */
    @Override
    public boolean isActive() {
        return confirmed;
    }

    public void refresh() {
        refreshContent();
    }
}
