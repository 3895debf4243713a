/*
 * Base for menus that mirror a RecentItems list. The constructor fills the menu at once, and
 * refresh re-syncs it only when the source reports a change. Subclasses decide what a click on an
 * entry does.
 */
package app.ui.menu;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class AbstractMenuListener implements ActionListener {
	protected Menu menu;
	protected RecentItems source;
	protected MainFrame mainWindow;

	AbstractMenuListener(Menu menu, RecentItems source, MainFrame mainWindow) {
		this.menu = menu;
		this.source = source;
		this.mainWindow = mainWindow;
		this.rebuild();
	}

    /**
     * Grows the menu to at least as many items as the source has entries, with each new item
     * reporting clicks to this listener. It then labels the first entryCount items by position.
     * For example, 2 items and 4 entries adds 2 items and relabels all 4.
     */
    private void rebuild() {
        int itemCount = this.menu.getItemCount();
        int entryCount = this.source.getCount();
        int k = itemCount;
        while (k < entryCount) {
            MenuItem item = new MenuItem();
            item.addActionListener(this);
            this.menu.add(item);
            k++;
        }
        k = 0;
        while (k < entryCount) {
            this.menu.getItem(k).setLabel(this.source.getDisplayName(k));
            k++;
        }
    }

	public final void refresh() {
		if (this.source.isChanged()) {
			this.rebuild();
		}
	}

	public abstract void actionPerformed(ActionEvent event);
}
