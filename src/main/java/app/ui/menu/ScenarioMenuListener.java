package app.ui.menu;

import java.awt.Menu;
import java.awt.event.ActionEvent;
import java.io.File;

/**
 * Opens the airport chosen from the airport history menu.
 */
public final class ScenarioMenuListener extends AbstractMenuListener {

    ScenarioMenuListener(final Menu menu, final RecentItems source, final MainFrame mainWindow) {
        super(menu, source, mainWindow);
    }

    @Override
    public final void actionPerformed(final ActionEvent e) {
        // The position of the chosen item in the menu is also its index in source.
        for (int i = 0; i < this.menu.getItemCount(); i++) {
            if (this.menu.getItem(i) == e.getSource()) {
                // The load must stay between enableInput and disableInput, in this order.
                this.mainWindow.enableInput(null);
                // an entry is stored as airport/variant
                this.mainWindow.loadAirport(this.source.getDisplayName(i), new File(this.source.getKey(i)).getName(), true);
                this.mainWindow.disableInput(null);
                // Only the first matching item is loaded.
                break;
            }
        }
    }
}
