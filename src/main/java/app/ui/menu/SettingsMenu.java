/*
 * Builds the Settings menu with a language submenu and a look-and-feel submenu, and applies the
 * user's choice through AppContext. The constructor creates and labels the language items and adds
 * them in a fixed order. It then fills the look-and-feel submenu from the installed look-and-feels
 * and registers for locale changes. actionPerformed checks the source against each language item
 * in turn. Any other source is treated as a look-and-feel item, whose name holds its index into
 * lookAndFeels.
 */
package app.ui.menu;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.UIManager;

import app.core.AppContext;
import app.core.LocaleListener;
import app.plasma.world.HeliRenderLoop;

public final class SettingsMenu implements LocaleListener, ActionListener {

    private Menu menu;
    private Menu languageMenu;
    private MenuItem germanItem;
    private MenuItem englishItem;
    private MenuItem frenchItem;
    private MenuItem czechItem;
    private MenuItem norwegianItem;
    private MenuItem polishItem;

    private MenuItem italianItem;
    private MenuItem japaneseItem;

    private MenuItem russianItem;

    private Menu lookAndFeelMenu;
    /**
     * Array as UIManager returned it when the menu was built. Item names index into it, so it must
     * not be replaced without rebuilding the items.
     */
    private UIManager.LookAndFeelInfo[] lookAndFeels;

    /**
     * Looks up each label in the current bundle; a missing key throws MissingResourceException.
     */
    private void refreshLabels() {
        ResourceBundle bundle = AppContext.getInstance().getBundle();
        menu.setLabel(bundle.getString("settings"));
        languageMenu.setLabel(bundle.getString("language"));
        lookAndFeelMenu.setLabel(bundle.getString("lookAndFeel"));
        englishItem.setLabel(bundle.getString("english"));
        germanItem.setLabel(bundle.getString("german"));
        frenchItem.setLabel(bundle.getString("french"));
        czechItem.setLabel(bundle.getString("czech"));
        norwegianItem.setLabel(bundle.getString("norwegian"));
        polishItem.setLabel(bundle.getString("polish"));
        italianItem.setLabel(bundle.getString("italian"));
        japaneseItem.setLabel(bundle.getString("japanese"));
        russianItem.setLabel(bundle.getString("russian"));
    }

    /**
     * Look-and-feels whose name ends in Motif get no item, but the loop index still counts them,
     * so item names match positions in the full array. For example, if entry 1 is skipped, entry 2
     * is still named 2.
     */
    private void addLookAndFeelItems() {
        lookAndFeels = UIManager.getInstalledLookAndFeels();
        for (int i = 0; i < lookAndFeels.length; i++) {
            if (lookAndFeels[i].getName().endsWith("Motif")) {
                continue;
            }
            MenuItem item = new MenuItem();
            item.setLabel(lookAndFeels[i].getName());
            // the index into lookAndFeels is stored as the item name
            item.setName("" + i);
            item.addActionListener(this);
            lookAndFeelMenu.add(item);
        }
    }

    public SettingsMenu(final MainFrame frame, final HeliRenderLoop engine) {
        menu = new Menu();
        languageMenu = new Menu();
        lookAndFeelMenu = new Menu();
        englishItem = new MenuItem();
        germanItem = new MenuItem();
        frenchItem = new MenuItem();
        czechItem = new MenuItem();
        norwegianItem = new MenuItem();
        polishItem = new MenuItem();
        italianItem = new MenuItem();
        japaneseItem = new MenuItem();
        russianItem = new MenuItem();

        // Labelling needs only the menus and items created above, and it runs before they are
        // wired and laid out.
        refreshLabels();

        englishItem.addActionListener(this);
        germanItem.addActionListener(this);
        frenchItem.addActionListener(this);
        norwegianItem.addActionListener(this);
        czechItem.addActionListener(this);
        polishItem.addActionListener(this);
        italianItem.addActionListener(this);
        japaneseItem.addActionListener(this);
        russianItem.addActionListener(this);

        languageMenu.add(englishItem);
        languageMenu.add(germanItem);
        languageMenu.add(frenchItem);
        languageMenu.add(norwegianItem);
        languageMenu.add(czechItem);
        languageMenu.add(polishItem);
        languageMenu.add(italianItem);
        languageMenu.add(japaneseItem);
        languageMenu.add(russianItem);
        menu.add(languageMenu);

        menu.add(lookAndFeelMenu);
        addLookAndFeelItems();

        // Registration comes after both submenus are built, since refresh relabels the menus and
        // every language item.
        AppContext.getInstance().addListener(this);
    }

    public final Menu getMenu() {
        return menu;
    }

    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == germanItem) {
            // Each language item sets a language and country pair and returns at once, so only
            // unmatched sources reach the look-and-feel code below.
            AppContext.getInstance().setLocale("de", "DE");
            return;
        }
        if (e.getSource() == englishItem) {
            AppContext.getInstance().setLocale("en", "US");
            return;
        }
        if (e.getSource() == frenchItem) {
            AppContext.getInstance().setLocale("fr", "FR");
            return;
        }
        if (e.getSource() == norwegianItem) {
            AppContext.getInstance().setLocale("no", "NO");
            return;
        }
        if (e.getSource() == czechItem) {
            AppContext.getInstance().setLocale("cs", "CZ");
            return;
        }
        if (e.getSource() == polishItem) {
            AppContext.getInstance().setLocale("pl", "PL");
            return;
        }
        if (e.getSource() == italianItem) {
            AppContext.getInstance().setLocale("it", "IT");
            return;
        }
        if (e.getSource() == japaneseItem) {
            AppContext.getInstance().setLocale("ja", "JP");
            return;
        }
        if (e.getSource() == russianItem) {
            AppContext.getInstance().setLocale("ru", "RU");
            return;
        }
        // Any source that is not a language item must be a look-and-feel item, and its name is
        // parsed back to the index stored in addLookAndFeelItems. Example: an item named 3 applies
        // the class name of lookAndFeels[3].
        MenuItem item = (MenuItem) e.getSource();
        int index = Integer.parseInt(item.getName());
        AppContext.getInstance().setLookAndFeel(lookAndFeels[index].getClassName());
    }

    /**
     * Relabels the menus from the current bundle. Look-and-feel item labels come from UIManager
     * names and are left as they are.
     */
    public final void refresh() {
        refreshLabels();
    }
}
