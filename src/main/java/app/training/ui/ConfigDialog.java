/*
 * Modal dialog that collects rope, object and basket settings and reports whether the user
 * confirmed them. The constructor builds the three setting panels plus a button panel, fills every
 * panel index from AppSettings and centres itself on the owner frame. When a button fires,
 * actionPerformed copies all panel indices back into AppSettings, records whether the start button
 * was the source, and hides the dialog. Because the dialog is modal, a caller's setVisible(true)
 * blocks until that hide, after which isActive() tells the caller the outcome. refresh reloads the
 * localized title and button texts and clears the confirmed flag.
 */
package app.training.ui;

import java.awt.Component;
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

import app.core.LocaleListener;
import app.core.AppContext;
import app.physics.rope.PointProvider;
import app.settings.AppSettings;
import app.plasma.world.HeliRenderLoop;

public final class ConfigDialog
        extends JDialog
        implements LocaleListener, ActionListener, WindowListener {

    /**
     * True only after the start button closed the dialog; refresh and windowClosed reset it, and
     * isActive returns it.
     */
    private boolean confirmed;
    private Component owner;
    private ResourceBundle messages;

    /**
     * Package-visible so other classes in this package can read the panels directly.
     */
    RopePanel ropePanel;
    RopeObjectPanel objectPanel;
    BasketConfigPanel basketPanel;

    private TrainingButtonPanel buttonPanel;

    private String[] lengthChoices;

    public ConfigDialog(Frame frame, HeliRenderLoop loop, String[] lengthChoices)
    {
        super(frame);

        this.owner = frame;

        this.confirmed = false;

        // Registers with the shared context as a locale listener.
        AppContext.getInstance().addListener(this);

        this.lengthChoices = lengthChoices;

        // Modal, so setVisible(true) blocks the caller until actionPerformed hides the dialog.
        setModal(true);

        getContentPane().setLayout(new GridBagLayout());

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        this.ropePanel = new RopePanel(true, this.lengthChoices);
        this.objectPanel = new RopeObjectPanel(2, false);

        this.basketPanel = new BasketConfigPanel();

        // The button panel takes this dialog as its action listener and starts in continue mode if
        // basket mode is already active.
        this.buttonPanel = new TrainingButtonPanel(this, ControlManager.getInstance().isModeActive(ControlManager.MODE_BASKET));

        panel.add(this.ropePanel, gridConstraints(0, 0, GridBagConstraints.BOTH));
        panel.add(this.objectPanel, gridConstraints(0, 1, GridBagConstraints.BOTH));

        panel.add(this.basketPanel, gridConstraints(0, 2, GridBagConstraints.BOTH));

        panel.add(this.buttonPanel, gridConstraints(0, 3, GridBagConstraints.BOTH));

        // HORIZONTAL fill on the outer cell stretches the inner panel to the content width only.
        getContentPane().add(panel, gridConstraints(0, 0, GridBagConstraints.HORIZONTAL));

        // Sets title and button texts before pack() so the preferred size accounts for them.
        refresh(null);
        getRootPane().setDefaultButton(this.buttonPanel.startButton);
        Point location = this.owner.getLocation();
        Dimension size = this.owner.getPreferredSize();
        // This position is immediately replaced by the explicit setLocation below.
        setLocationRelativeTo(this.owner);
        // Centres using the owner's preferred size, not its actual size; for example, owner at
        // (100, 50) with preferred 800x600 and dialog preferred 400x300 gives (100 + 400 - 200, 50
        // + 300 - 150) = (300, 200).
        setLocation(location.x + size.width / 2 - getPreferredSize().width / 2,
                location.y + size.height / 2 - getPreferredSize().height / 2);

        // Restores the last saved indices; this runs after refresh(null) and before pack().
        this.ropePanel.setHookPositionIndex(AppSettings.getInstance().getHookPositionIndex());
        this.ropePanel.setLengthIndex(AppSettings.getInstance().getLengthIndex());
        this.ropePanel.setDifficultyIndex(AppSettings.getInstance().getDifficultyIndex());
        this.ropePanel.setGradeIndex(AppSettings.getInstance().getGradeIndex());
 
        this.objectPanel.setNumberIndex(AppSettings.getInstance().getNumberIndex());
        this.objectPanel.setObjectIndex(AppSettings.getInstance().getObjectIndex());

        this.basketPanel.setSizeIndex(AppSettings.getInstance().getSizeIndex());
        this.basketPanel.setCountIndex(AppSettings.getInstance().getCountIndex());
        this.basketPanel.setStretchIndex(AppSettings.getInstance().getStretchIndex());

        pack();
    }

    /**
     * Reloads the resource bundle and passes the given hook points (possibly null) to the rope
     * panel; it also resets confirmed, so a refresh between showing and reading isActive loses a
     * confirmation.
     */
    protected final void refresh(PointProvider hookPoints)
    {
        this.confirmed = false;
        this.messages = AppContext.getInstance().getBundle();

        setTitle(this.messages.getString("basketConfiguration"));

        this.ropePanel.setHookPoints(hookPoints);

        // Re-reads basket mode on every refresh so the button panel's continue mode follows the
        // current control state.
        this.buttonPanel.setContinueMode(ControlManager.getInstance().isModeActive(ControlManager.MODE_BASKET));
        this.buttonPanel.refreshTexts();
    }

    /**
     * gridx is always 0 here, so the panels stack in one column ordered by y, with 5 px vertical
     * and 2 px horizontal insets.
     */
    private static GridBagConstraints gridConstraints(int x, int y, int fill)
    {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = y;
        constraints.anchor = GridBagConstraints.LINE_START;
        constraints.insets = new Insets(5, 2, 5, 2);
        constraints.fill = fill;
        return constraints;
    }

    public final void windowOpened(WindowEvent e)
    {
    }

    public final void windowClosing(WindowEvent e)
    {
    }

    /**
     * Closing the window counts as not confirmed.
     */
    public final void windowClosed(WindowEvent e)
    {
        this.confirmed = false;
    }

    public final void windowIconified(WindowEvent e)
    {
    }

    public final void windowDeiconified(WindowEvent e)
    {
    }

    public final void windowActivated(WindowEvent e)
    {
    }

    public final void windowDeactivated(WindowEvent e)
    {
    }

    /**
     * Every panel index is written to AppSettings before the source is checked, so the choices are
     * saved whichever button fired.
     */
    public final void actionPerformed(ActionEvent e)
    {
        AppSettings.getInstance().setHookPositionIndex(this.ropePanel.getHookPositionIndex());
        AppSettings.getInstance().setLengthIndex(this.ropePanel.getLengthIndex());
        AppSettings.getInstance().setDifficultyIndex(this.ropePanel.getDifficultyIndex());
        AppSettings.getInstance().setGradeIndex(this.ropePanel.getGradeIndex());

        AppSettings.getInstance().setNumberIndex(this.objectPanel.getNumberIndex());
        AppSettings.getInstance().setObjectIndex(this.objectPanel.getObjectIndex());

        AppSettings.getInstance().setSizeIndex(this.basketPanel.getSizeIndex());
        AppSettings.getInstance().setCountIndex(this.basketPanel.getCountIndex());
        AppSettings.getInstance().setStretchIndex(this.basketPanel.getStretchIndex());

        // A source other than the start or stop button leaves confirmed unchanged but still hides
        // the dialog.
        if (e.getSource() == this.buttonPanel.startButton)
        {
            this.confirmed = true;
        }
        else if (e.getSource() == this.buttonPanel.stopButton)
        {
            this.confirmed = false;
        }

        // Hiding the modal dialog returns control to the caller's setVisible(true).
        setVisible(false);
    }

    /**
     * Overrides Window.isActive, so it reports the confirmed flag instead of window focus.
     */
    @Override
    public final boolean isActive()
    {
        return this.confirmed;
    }

    /**
     * No-argument refresh passes null hook points to the rope panel and resets confirmed.
     */
    public final void refresh() {
        refresh(null);
    }
        
}
