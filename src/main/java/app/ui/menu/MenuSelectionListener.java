package app.ui.menu;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import app.model.ColorSet;

/**
 * Keeps exactly one checkbox item selected in each of several menus and reports the selection to the listener.
 */
public final class MenuSelectionListener implements ItemListener {

    Menu[] menus;
    int[] selected;
    ColorSet listener;

    public MenuSelectionListener() {
        menus = new Menu[0];
        selected = new int[0];
    }

    /**
     * Notification about an item change from one of the menus
     * 
     * @param e
     *            the event of the selected item
     */
    public final void itemStateChanged(final ItemEvent e) {
        // The source must be an item of one of the menus; otherwise -1 reaches selected[] and
        // throws.
        int menuToUpdate = -1;
        int itemToUpdate = -1;
        for (int i = 0; i < menus.length; i++) {
            for (int j = 0; j < menus[i].getItemCount(); j++) {
                if (e.getSource() == menus[i].getItem(j)) {
                    menuToUpdate = i;
                    itemToUpdate = j;
                }
            }
        }
        // The old selection is unchecked first. The new one is always set checked, which also
        // restores an item the user just clicked off, so one stays selected.
        if (selected[menuToUpdate] != itemToUpdate) {
            ((CheckboxMenuItem) menus[menuToUpdate].getItem(selected[menuToUpdate])).setState(false);
        }
        selected[menuToUpdate] = itemToUpdate;
        ((CheckboxMenuItem) menus[menuToUpdate].getItem(selected[menuToUpdate])).setState(true);
        listener.setSelection(menuToUpdate, itemToUpdate, true);
    }
}
