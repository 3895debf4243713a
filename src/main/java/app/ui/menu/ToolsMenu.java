package app.ui.menu;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import app.core.AppContext;
import app.core.LocaleListener;
import app.model.Helicopter;
import app.plasma.world.HeliRenderLoop;
import app.plasma.world.PauseManager;
import app.ui.config.ControllerConfigDialog;
import app.util.MessageDialog;

/**
 * The controller menu: controller configuration and the stick curves of the
 * helicopter flown.
 */
public final class ToolsMenu implements LocaleListener, ActionListener {

    private MainFrame frame;
    private HeliRenderLoop engine;
    private Menu menu;
    private MenuItem controllerItem;
    private MenuItem stickCurvesItem;

    public ToolsMenu(final MainFrame frame, final HeliRenderLoop engine) {
        this.frame = frame;
        this.engine = engine;
        this.menu = new Menu();
        this.controllerItem = new MenuItem();
        this.stickCurvesItem = new MenuItem();
        this.refreshLabels();
        this.controllerItem.addActionListener(this);
        this.stickCurvesItem.addActionListener(this);
        this.menu.add(this.controllerItem);
        this.menu.add(this.stickCurvesItem);
        AppContext.getInstance().addListener(this);
    }

    private void refreshLabels() {
        ResourceBundle bundle = AppContext.getInstance().getBundle();
        this.menu.setLabel(bundle.getString("controller"));
        this.controllerItem.setLabel(bundle.getString("controllerConfiguration"));
        this.stickCurvesItem.setLabel(bundle.getString("stickCurvesConfiguration"));
    }

    public final Menu getMenu() {
        return this.menu;
    }

    public final void refresh() {
        this.refreshLabels();
    }

    public final void actionPerformed(final ActionEvent e) {
        if (e.getSource() == this.controllerItem) {
            // The simulation is paused before the dialog is made; nothing in this method resumes
            // it.
            PauseManager.getInstance().pause();
            // No reference to the dialog is kept.
            new ControllerConfigDialog(this.frame, this.engine);
        } else if (e.getSource() == this.stickCurvesItem) {
            Helicopter helicopter = this.engine.getSelectedHelicopter();
            // Stick curves need a collider of the control model's Helicopter type. That type
            // shares its simple name with app.model.Helicopter, hence the full name. A missing
            // helicopter or any other collider gets a message instead.
            if (helicopter == null || !(helicopter.getCollider() instanceof app.heli.control.model.Helicopter)) {
                new MessageDialog(this.frame, AppContext.getInstance().getBundle().getString("noControlledHeliAvailable"));
                return;
            }
            ((app.heli.control.model.Helicopter) helicopter.getCollider()).editStickCurves(this.frame, this.engine);
        }
    }
}
