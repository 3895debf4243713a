/*
 * History submenu whose entries load a helicopter. A click is matched to its item position, and
 * that position picks the key from the history source.
 */
package app.ui.menu;

import java.awt.Menu;
import java.awt.event.ActionEvent;

public final class PlaybackMenu extends AbstractMenuListener {
    PlaybackMenu(Menu menu, RecentItems source, MainFrame mainWindow) {
        super(menu, source, mainWindow);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        int i = 0;
        while (true) {
            if (i < this.menu.getItemCount()) {
                if (this.menu.getItem(i) == e.getSource()) {
                    // loadHelicopter runs between the enableInput and disableInput calls. A click
                    // that matches no item does nothing.
                    this.mainWindow.enableInput(null);
                    this.mainWindow.loadHelicopter(this.source.getKey(i), true);
                    this.mainWindow.disableInput(null);
                    break;
                }
                i++;
            } else {
                break;
            }
        }
    }
}
