package app.ui.menu;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import app.core.AppContext;
import app.core.LocaleListener;
import app.plasma.world.HeliRenderLoop;
import ui.performance.PerformanceConfigDialog;

/**
 * The options menu: the performance options of the display and flight model.
 */
public final class WindowMenu implements LocaleListener, ActionListener {

    private MainFrame frame;
    private HeliRenderLoop engine;
    private Menu menu;
    private MenuItem performanceItem;

    /**
     * The label is set before the item is added. The menu then registers for locale changes, which
     * relabel it through refresh.
     */
    public WindowMenu(final MainFrame frame, final HeliRenderLoop engine) {
        this.frame = frame;
        this.engine = engine;
        this.menu = new Menu();
        this.performanceItem = new MenuItem();
        this.refreshLabels();
        this.performanceItem.addActionListener(this);
        this.menu.add(this.performanceItem);
        AppContext.getInstance().addListener(this);
    }

    private void refreshLabels() {
        ResourceBundle bundle = AppContext.getInstance().getBundle();
        this.menu.setLabel(bundle.getString("options"));
        this.performanceItem.setLabel(bundle.getString("performanceConfig"));
    }

    public final Menu getMenu() {
        return this.menu;
    }

    public final void refresh() {
        this.refreshLabels();
    }

    public final void actionPerformed(final ActionEvent e) {
        if (e.getSource() == this.performanceItem) {
            // The dialog is only created here with the engine's display manager; no reference is
            // kept.
            new PerformanceConfigDialog(this.frame, this.engine.getDisplayManager());
        }
    }
}
