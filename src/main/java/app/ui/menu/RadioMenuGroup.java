/*
 * Makes each texture submenu behave like a radio group and passes the chosen entry to the texture
 * set.
 */
package app.ui.menu;

import app.model.TextureSet;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

public final class RadioMenuGroup implements ItemListener {
    Menu[] menus;
    int[] selectedIndices;
    TextureSet listener;

    public RadioMenuGroup() {
        this.menus = new Menu[0];
        this.selectedIndices = new int[0];
    }

    /**
     * Finds the submenu and position of the clicked checkbox by scanning every submenu. A source
     * found in none of them leaves menuIndex at -1, and the array access below then throws.
     */
    public final void itemStateChanged(ItemEvent e) {
        int menuIndex = -1;
        int itemIndex = -1;
        int k = 0;
        while (k < this.menus.length) {
            int l = 0;
            while (true) {
                if (l >= this.menus[k].getItemCount()) {
                    break;
                }
                if (e.getSource() == this.menus[k].getItem(l)) {
                    menuIndex = k;
                    itemIndex = l;
                    break;
                }
                l++;
            }
            k++;
        }
        // The old choice is unchecked, and the clicked item is checked again even when the click
        // cleared it, so each group keeps exactly one checked item. Clicking the already selected
        // item 2 leaves it checked and still notifies the set.
        if (this.selectedIndices[menuIndex] != itemIndex) {
            ((CheckboxMenuItem) this.menus[menuIndex].getItem(this.selectedIndices[menuIndex])).setState(false);
        }
        this.selectedIndices[menuIndex] = itemIndex;
        ((CheckboxMenuItem) this.menus[menuIndex].getItem(this.selectedIndices[menuIndex])).setState(true);
        listener.setSelection(menuIndex, itemIndex, true);
    }
}
