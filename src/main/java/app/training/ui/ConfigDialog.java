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

    private boolean confirmed;
    private Component owner;
    private ResourceBundle messages;

    RopePanel settingsPanel;
    RopeObjectPanel heightPanel;
    BasketConfigPanel timingPanel;

    private TrainingButtonPanel buttonPanel;

    private String[] choices;

    public ConfigDialog(Frame paramFrame, HeliRenderLoop paramHeliRenderLoop, String[] paramArrayOfString)
    {
        super(paramFrame);

        this.owner = paramFrame;

        this.confirmed = false;

        AppContext.getInstance().addListener(this);

        this.choices = paramArrayOfString;

        setModal(true);

        getContentPane().setLayout(new GridBagLayout());

        JPanel localJPanel = new JPanel();
        localJPanel.setLayout(new GridBagLayout());

        this.settingsPanel = new RopePanel(true, this.choices);
        this.heightPanel = new RopeObjectPanel(2, false);

        this.timingPanel = new BasketConfigPanel();

        this.buttonPanel = new TrainingButtonPanel(this, ControlManager.getInstance().isModeActive(ControlManager.MODE_BASKET));

        localJPanel.add(this.settingsPanel, gridConstraints(0, 0, 1));
        localJPanel.add(this.heightPanel, gridConstraints(0, 1, 1));

        localJPanel.add(this.timingPanel, gridConstraints(0, 2, 1));

        localJPanel.add(this.buttonPanel, gridConstraints(0, 3, 1));

        getContentPane().add(localJPanel, gridConstraints(0, 0, 2));

        refresh(null);
        getRootPane().setDefaultButton(this.buttonPanel.startButton);
        Point localPoint = this.owner.getLocation();
        Dimension localDimension = this.owner.getPreferredSize();
        setLocationRelativeTo(this.owner);
        setLocation(localPoint.x + localDimension.width / 2 - getPreferredSize().width / 2,
                localPoint.y + localDimension.height / 2 - getPreferredSize().height / 2);

        this.settingsPanel.setHookPositionIndex(AppSettings.getInstance().getHookPositionIndex());
        this.settingsPanel.setLengthIndex(AppSettings.getInstance().getLengthIndex());
        this.settingsPanel.setDifficultyIndex(AppSettings.getInstance().getDifficultyIndex());
        this.settingsPanel.setGradeIndex(AppSettings.getInstance().getGradeIndex());
 
        this.heightPanel.setNumberIndex(AppSettings.getInstance().getNumberIndex());
        this.heightPanel.setObjectIndex(AppSettings.getInstance().getObjectIndex());

        this.timingPanel.setSizeIndex(AppSettings.getInstance().getSizeIndex());
        this.timingPanel.setCountIndex(AppSettings.getInstance().getCountIndex());
        this.timingPanel.setStretchIndex(AppSettings.getInstance().getStretchIndex());

        pack();
    }

    protected final void refresh(PointProvider paramPointProvider)
    {
        this.confirmed = false;
        this.messages = AppContext.getInstance().getBundle();

        setTitle(this.messages.getString("basketConfiguration"));

        this.settingsPanel.setRope(paramPointProvider);

        this.buttonPanel.setContinueMode(ControlManager.getInstance().isModeActive(ControlManager.MODE_BASKET));
        this.buttonPanel.refreshTexts();
    }

    private static GridBagConstraints gridConstraints(int paramInt1, int paramInt2, int paramInt3)
    {
        GridBagConstraints localGridBagConstraints = new GridBagConstraints();
        localGridBagConstraints.gridx = 0;
        localGridBagConstraints.gridy = paramInt2;
        localGridBagConstraints.anchor = GridBagConstraints.LINE_START;
        localGridBagConstraints.insets = new Insets(5, 2, 5, 2);
        localGridBagConstraints.fill = paramInt3;
        return localGridBagConstraints;
    }

    public final void windowOpened(WindowEvent paramWindowEvent)
    {
    }

    public final void windowClosing(WindowEvent paramWindowEvent)
    {
    }

    public final void windowClosed(WindowEvent paramWindowEvent)
    {
        this.confirmed = false;
    }

    public final void windowIconified(WindowEvent paramWindowEvent)
    {
    }

    public final void windowDeiconified(WindowEvent paramWindowEvent)
    {
    }

    public final void windowActivated(WindowEvent paramWindowEvent)
    {
    }

    public final void windowDeactivated(WindowEvent paramWindowEvent)
    {
    }

    public final void actionPerformed(ActionEvent paramActionEvent)
    {
        AppSettings.getInstance().setHookPositionIndex(this.settingsPanel.getHookPositionIndex());
        AppSettings.getInstance().setLengthIndex(this.settingsPanel.getLengthIndex());
        AppSettings.getInstance().setDifficultyIndex(this.settingsPanel.getDifficultyIndex());
        AppSettings.getInstance().setGradeIndex(this.settingsPanel.getGradeIndex());

        AppSettings.getInstance().setNumberIndex(this.heightPanel.getNumberIndex());
        AppSettings.getInstance().setObjectIndex(this.heightPanel.getObjectIndex());

        AppSettings.getInstance().setSizeIndex(this.timingPanel.getSizeIndex());
        AppSettings.getInstance().setCountIndex(this.timingPanel.getCountIndex());
        AppSettings.getInstance().setStretchIndex(this.timingPanel.getStretchIndex());

        if (paramActionEvent.getSource() == this.buttonPanel.startButton)
        {
            this.confirmed = true;
        }
        else if (paramActionEvent.getSource() == this.buttonPanel.stopButton)
        {
            this.confirmed = false;
        }

        setVisible(false);
    }

    @Override
    public final boolean isActive()
    {
        return this.confirmed;
    }

    public final void refresh() {
        refresh(null);
    }
        
}
