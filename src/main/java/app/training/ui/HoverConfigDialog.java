/*
 * Shows a modal hover-training setup dialog that gathers control checkboxes, AR parameters and a
 * control algorithm choice, then returns whether the user pressed start. The constructor builds
 * the panels, runs refreshContent for the title and button labels, and then fills every panel from
 * AppSettings before packing. Any button action writes all panel values back to AppSettings, sets
 * the confirmed flag from the button that fired, and hides the dialog. Because the dialog is
 * modal, the caller's setVisible(true) returns at that point, and the caller can then read
 * isActive and the is…Selected accessors.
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

public final class HoverConfigDialog extends JDialog implements LocaleListener, ActionListener, WindowListener {

    private ResourceBundle resources;
    private ControlPanel checkboxPanel;
    private TrainingButtonPanel buttonPanel;
    /**
     * Package-visible, unlike the other panels, so code in the same package can read the chosen
     * values straight from the panels.
     */
    ArParametersPanel parametersPanel;
    ControlAlgorithmPanel algorithmPanel;
    private Component owner;
    /**
     * Set to true only when the start button closes the dialog; refreshContent and windowClosed
     * set it back to false.
     */
    private boolean confirmed;

    public HoverConfigDialog(Frame parent, HeliRenderLoop loop, float[] heights, float[] angles, float[] rotationSpeeds) {
        super(parent);
        this.owner = parent;
        this.confirmed = false;

        AppContext.getInstance().addListener(this);
        // While the dialog is modal, setVisible(true) blocks its caller until actionPerformed
        // hides it.
        setModal(true);

        Container pane = getContentPane();
        pane.setLayout(new GridBagLayout());

        final JPanel wrapper = new JPanel();
        wrapper.setLayout(new GridBagLayout());

        checkboxPanel = new ControlPanel(false);
        // Inside the wrapper the checkbox panel sits at column 0 and the parameter panel at column
        // 1 of the same row; the wrapper, the algorithm panel and the buttons then stack as rows 0
        // to 2 of the content pane.
        wrapper.add(checkboxPanel, gridConstraints(0, 0, GridBagConstraints.VERTICAL));

        parametersPanel = new ArParametersPanel(false, heights, angles, rotationSpeeds);
        wrapper.add(parametersPanel, gridConstraints(1, 0, GridBagConstraints.VERTICAL));
        pane.add(wrapper, gridConstraints(0, 0, GridBagConstraints.HORIZONTAL));

        algorithmPanel = new ControlAlgorithmPanel();
        pane.add(algorithmPanel, gridConstraints(0, 1, GridBagConstraints.HORIZONTAL));

        // The dialog is the buttons' ActionListener, and the panel starts in continue mode when
        // hover mode is already active.
        buttonPanel = new TrainingButtonPanel(this, ControlManager.getInstance().isModeActive(ControlManager.MODE_HOVER));
        pane.add(buttonPanel, gridConstraints(0, 2, GridBagConstraints.HORIZONTAL));

        // Must run after buttonPanel exists, because refreshContent sets the button mode and
        // texts.
        refreshContent();
        getRootPane().setDefaultButton(buttonPanel.startButton);

        // Centres the dialog on the owner's preferred size; for example, an owner at (100, 50)
        // sized 800x600 with a 300x200 dialog gives x = 100 + 400 - 150 = 350 and y = 50 + 300 -
        // 100 = 250.
        final Point location = this.owner.getLocation();
        final Dimension size = this.owner.getPreferredSize();
        this.setLocationRelativeTo(this.owner);
        this.setLocation(location.x + size.width / 2 - this.getPreferredSize().width / 2,
                location.y + size.height / 2 - this.getPreferredSize().height / 2);

        // Stored settings are pushed into the panels before pack, so pack sizes the dialog with
        // the loaded values in place.
        checkboxPanel.setCollectiveControl(AppSettings.getInstance().getCollectiveControl());
        checkboxPanel.setCyclicNickControl(AppSettings.getInstance().getCyclicNickControl());
        checkboxPanel.setCyclicRollControl(AppSettings.getInstance().getCyclicRollControl());
        checkboxPanel.setRudderControl(AppSettings.getInstance().getRudderControl());
        parametersPanel.setSpeedIndex(AppSettings.getInstance().getArSpeedIndex());
        parametersPanel.setViewIndex(AppSettings.getInstance().getArViewIndex());
        parametersPanel.setHeightIndex(AppSettings.getInstance().getArHeightIndex());
        parametersPanel.setInverted(AppSettings.getInstance().isArInverted());
        algorithmPanel.setValue(AppSettings.getInstance().getControlAlgorithm());

        pack();
    }

    /**
     * Clears the confirmed flag, so a reused dialog starts unconfirmed, then reloads the current
     * bundle for the title and button texts and re-reads whether hover mode is active.
     */
    protected void refreshContent() {
        confirmed = false;
        resources = AppContext.getInstance().getBundle();
        setTitle(resources.getString("hoverConfiguration"));
        buttonPanel.setContinueMode(ControlManager.getInstance().isModeActive(ControlManager.MODE_HOVER));
        buttonPanel.refreshTexts();
    }

    /**
     * Builds left-aligned cell constraints with 5 pixels of vertical and 2 pixels of horizontal
     * padding; the fill argument sets how the component stretches inside its cell.
     */
    private static GridBagConstraints gridConstraints(int x, int y, int fill) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = x;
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

    /**
     * Only windowClosed has a body among the WindowListener methods; it clears the confirmed flag.
     */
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
     * Settings are saved on every action, including stop, so values edited before pressing stop
     * are still stored.
     */
    public void actionPerformed(ActionEvent e) {
        AppSettings.getInstance().setCollectiveControl(checkboxPanel.isProgNameCollective());
        AppSettings.getInstance().setCyclicNickControl(checkboxPanel.isProgNameCyclicNick());
        AppSettings.getInstance().setCyclicRollControl(checkboxPanel.isProgNameCyclicRoll());
        AppSettings.getInstance().setRudderControl(checkboxPanel.isProgNameRudder());
        AppSettings.getInstance().setArSpeedIndex(parametersPanel.getSpeedIndex());
        AppSettings.getInstance().setArViewIndex(parametersPanel.getViewIndex());
        AppSettings.getInstance().setArInverted(parametersPanel.isInverted());
        AppSettings.getInstance().setArHeightIndex(parametersPanel.getHeightIndex());
        AppSettings.getInstance().setControlAlgorithm(algorithmPanel.getValue());
        // A source that is neither start nor stop leaves confirmed unchanged but still hides the
        // dialog.
        if ((e.getSource() == buttonPanel.startButton)) {
            this.confirmed = true;
        } else if (e.getSource() == buttonPanel.stopButton) {
            this.confirmed = false;
        }
        setVisible(false);
    }

    /**
     * Returns the confirmed flag rather than the window's focus state.
     */
    @Override
    public boolean isActive() {
        return confirmed;
    }

    /**
     * Reads the checkbox itself, so it shows what is on screen now, not the value stored in
     * AppSettings.
     */
    public boolean isCollectiveSelected() {
        return checkboxPanel.progNameCollectiveBox.isSelected();
    }

    public boolean isCyclicNickSelected() {
        return checkboxPanel.progNameCyclicNickBox.isSelected();
    }

    public boolean isCyclicRollSelected() {
        return checkboxPanel.progNameCyclicRollBox.isSelected();
    }

    public boolean isRudderSelected() {
        return checkboxPanel.progNameRudderBox.isSelected();
    }

    public void refresh() {
        refreshContent();
    }
}
