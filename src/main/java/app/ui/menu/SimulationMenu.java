package app.ui.menu;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import app.core.AppContext;
import app.core.LocaleListener;
import app.plasma.world.HeliRenderLoop;
import app.training.ui.ControlManager;
import app.training.ui.FailureDialog;
import app.training.ui.FlightPathDialog;
import app.training.ui.HelpDialog;

/**
 * The training menu: one item per training mode, which opens the settings of
 * that training, the settings of the flight path display, the failure
 * simulation and the training help.
 */
public final class SimulationMenu implements LocaleListener, ActionListener {

    // bundle keys of the training modes, by mode number of the ControlManager
    private static final String[] MODE_KEYS = {"hoverConfiguration", "arDetails", "bpConfiguration", "ropeConfiguration",
            "lassoConfiguration", "cageConfiguration", "basketConfiguration", "reactionTrainingConfiguraation", "noPitchConfiguration",
            "promenadeConfiguration"};

    private MainFrame frame;
    private HeliRenderLoop engine;
    private Menu menu;
    private MenuItem[] modeItems;
    private MenuItem flightPathItem;
    private MenuItem failureItem;
    private MenuItem helpItem;

    /**
     * The mode items come first, one per key of MODE_KEYS, so item index i is training mode i. The
     * labels are set only after every item exists, because refreshLabels labels them all.
     */
    public SimulationMenu(final MainFrame frame, final HeliRenderLoop engine) {
        this.frame = frame;
        this.engine = engine;
        this.menu = new Menu();
        this.modeItems = new MenuItem[MODE_KEYS.length];
        for (int i = 0; i < this.modeItems.length; i++) {
            this.modeItems[i] = new MenuItem();
            this.modeItems[i].addActionListener(this);
            this.menu.add(this.modeItems[i]);
        }
        this.menu.addSeparator();
        this.flightPathItem = new MenuItem();
        this.flightPathItem.addActionListener(this);
        this.menu.add(this.flightPathItem);
        this.failureItem = new MenuItem();
        this.failureItem.addActionListener(this);
        this.menu.add(this.failureItem);
        this.helpItem = new MenuItem();
        this.helpItem.addActionListener(this);
        this.menu.add(this.helpItem);
        this.refreshLabels();
        AppContext.getInstance().addListener(this);
    }

    /**
     * Each key must be in the bundle; ResourceBundle.getString throws MissingResourceException
     * otherwise.
     */
    private void refreshLabels() {
        ResourceBundle bundle = AppContext.getInstance().getBundle();
        this.menu.setLabel(bundle.getString("training"));
        for (int i = 0; i < this.modeItems.length; i++) {
            this.modeItems[i].setLabel(bundle.getString(MODE_KEYS[i]));
        }
        this.flightPathItem.setLabel(bundle.getString("flightPathConfiguration"));
        this.failureItem.setLabel(bundle.getString("failureWindow"));
        this.helpItem.setLabel(bundle.getString("help"));
    }

    public final Menu getMenu() {
        return this.menu;
    }

    public final void refresh() {
        this.refreshLabels();
    }

    /**
     * The three fixed items are checked first. The loop then maps a mode item to its mode number,
     * and an unknown source does nothing.
     */
    public final void actionPerformed(final ActionEvent e) {
        if (e.getSource() == this.flightPathItem) {
            new FlightPathDialog(this.frame).setVisible(true);
            return;
        }
        if (e.getSource() == this.failureItem) {
            new FailureDialog(this.frame, this.engine).setVisible(true);
            return;
        }
        if (e.getSource() == this.helpItem) {
            // The help page must be on the class path. getResource gives null otherwise, and
            // toString would then throw.
            new HelpDialog(this.frame, AppContext.getInstance().getBundle().getString("help"), HelpDialog.class.getResource("/help/training.html").toString()).setVisible(true);
            return;
        }
        for (int i = 0; i < this.modeItems.length; i++) {
            if (e.getSource() == this.modeItems[i]) {
                // The item index is the mode number, so reordering MODE_KEYS changes which
                // settings open.
                ControlManager.getInstance().openSettings(i, this.frame, this.engine);
                return;
            }
        }
    }
}
