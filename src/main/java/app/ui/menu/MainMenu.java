/*
 * Builds the simulation menu: selection actions, scene saving, import, coloring and texturing
 * submenus, two history submenus, plugins, factory reset and exit. Labels come from the AppContext
 * bundle, and the four selection entries also show the joystick key bound to them. Mode changes
 * from EventManager decide which items are enabled. Color and texture set changes rebuild their
 * submenus as radio-style checkbox groups, and selectNextColoring and selectNextTexturing step the
 * first group from code. Clicks are dispatched by item identity, and dialogs opened here sit
 * between PauseManager pause and resume calls.
 */
package app.ui.menu;

import app.heli.control.Collider;
import app.heli.control.ConfigImporter;
import app.heli.control.model.Helicopter;
import app.dialog.ConfirmDialog;
import app.input.binding.ChannelRegistry;
import app.joystick.Joystick;
import app.joystick.KeyCodes;
import app.model.ColorSet;
import app.model.TextureSet;
import app.plasma.world.PauseManager;
import app.plasma.world.HeliRenderLoop;
import app.core.AppContext;
import app.core.LocaleListener;
import app.file.chooser.CurveChooser;
import app.file.chooser.CurveType;
import app.mode.ConnectionState;
import app.mode.EventManager;
import app.mode.ModeListener;
import app.paths.AppPaths;

import java.awt.CheckboxMenuItem;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Manages the simulation menu
 */
public final class MainMenu implements LocaleListener, ModeListener, ActionListener {
    private MainFrame mainFrame;
    // menu items:
    private Menu simulationMenu;
    private MenuItem helicopterItem;
    private MenuItem airportItem;
    private MenuItem sceneItem;
    private MenuItem saveSceneItem;
    private MenuItem utilityItem;
    private MenuItem importItem;
    private Menu coloringMenu;
    private Menu texturingMenu;
    private Menu helicopterHistoryMenu;
    private Menu airportHistoryMenu;
    private Menu pluginsMenu;
    private MenuItem exitItem;
    private MenuItem factoryItem;
    
    // classes:
    private HeliRenderLoop simulation;
    private ResourceBundle messages;

    /**
     * Item listeners for the coloring and texturing checkboxes; their menus arrays are replaced on
     * every set change.
     */
    private MenuSelectionListener coloringGroup;
    private RadioMenuGroup texturingGroup;
    /**
     * Keep the two history submenus in step with the frame's airport and helicopter histories.
     */
    private AbstractMenuListener helicopterHistoryHandler;
    private AbstractMenuListener airportHistoryHandler;

    private void refreshLabels() {
        // The three arrays run in parallel: index 0 is airport, 1 helicopter, 2 scene and 3
        // utility. This is the same order used when the labels are set below.
        String[] textFields = {"airportSelection", "helicopterSelection", "sceneSelection", "utilitySelection"};
        String[] hotKeys = {"", "", "", ""};
        int[] inputCodes = new int[textFields.length];
        int k = 0;
        while (k < textFields.length) {
            // Turns each action name into the channel index that joystick key bindings point to.
            inputCodes[k] = ChannelRegistry.getInstance().indexOf(textFields[k]);
            k++;
        }
        // append the key bound to each selection action to its label
        Joystick joystick = this.simulation.getJoystick();
        if (joystick != null) {
            // The map goes from key code to channel index; a binding whose index equals
            // inputCodes[j] gives entry j a suffix. If the scene action has index 7 and one key
            // maps to 7, hotKeys[2] becomes four spaces plus that key's name in brackets. With no
            // joystick or no map the suffixes stay empty, and if several keys hit one action, the
            // last one iterated wins.
            HashMap hotkeyBindings = joystick.getKeyMap();
            if (hotkeyBindings != null) {
                Iterator hotkeyIt = hotkeyBindings.entrySet().iterator();
                while (hotkeyIt.hasNext()) {
                    Map.Entry binding = (Map.Entry) hotkeyIt.next();
                    int j = 0;
                    while (j < textFields.length) {
                        if ((Integer)binding.getValue() == inputCodes[j]) {
                            hotKeys[j] = "    [" + KeyCodes.getInstance().keyName((Integer)binding.getKey()) + "]";
                        }
                        j++;
                    }
                }
            }
        }
        // The bundle is kept in messages because actionPerformed reads it as well.
        this.messages = AppContext.getInstance().getBundle();
        this.simulationMenu.setLabel(this.messages.getString("simulation"));
        this.airportItem.setLabel(this.messages.getString("airportSelection") + hotKeys[0]);
        this.helicopterItem.setLabel(this.messages.getString("helicopterSelection") + hotKeys[1]);
        this.sceneItem.setLabel(this.messages.getString("sceneSelection") + hotKeys[2]);
        this.saveSceneItem.setLabel(this.messages.getString("saveSveneAs"));
        this.utilityItem.setLabel(this.messages.getString("utilitySelection") + hotKeys[3]);
        this.importItem.setLabel(this.messages.getString("importVstabi"));
        this.coloringMenu.setLabel(this.messages.getString("Coloring"));
        this.texturingMenu.setLabel(this.messages.getString("Texturing"));
        this.helicopterHistoryMenu.setLabel(this.messages.getString("helicopterHistory"));
        this.airportHistoryMenu.setLabel(this.messages.getString("airportHistory"));
        // The plugins label is a fixed string and does not follow the locale.
        this.pluginsMenu.setLabel("Plugins");
        this.exitItem.setLabel(this.messages.getString("exitProgram"));
        this.factoryItem.setLabel(this.messages.getString("factorySettings"));
    }

    public MainMenu(MainFrame mainFrame, HeliRenderLoop simulation) {
        this.mainFrame = mainFrame;
        this.simulation = simulation;
        this.simulationMenu = new Menu();
        this.helicopterItem = new MenuItem();
        this.airportItem = new MenuItem();
        this.sceneItem = new MenuItem();
        this.saveSceneItem = new MenuItem();
        this.utilityItem = new MenuItem();
        this.importItem = new MenuItem();
        // Import, coloring and texturing start disabled. onHelicopterChanged, onColorSetChanged
        // and onTextureSetChanged switch them on when there is something to offer.
        this.importItem.setEnabled(false);
        this.coloringMenu = new Menu();
        this.coloringMenu.setEnabled(false);
        this.texturingMenu = new Menu();
        this.texturingMenu.setEnabled(false);
        this.helicopterHistoryMenu = new Menu();
        this.helicopterHistoryMenu.setEnabled(true);
        this.airportHistoryMenu = new Menu();
        this.airportHistoryMenu.setEnabled(true);
        this.pluginsMenu = new Menu();
        this.pluginsMenu.setEnabled(true);
        this.exitItem = new MenuItem();
        // Both groups start with empty menus arrays, so the listener-detach loops do nothing on
        // the first set change.
        this.coloringGroup = new MenuSelectionListener();
        this.texturingGroup = new RadioMenuGroup();
        new ExternalToolsMenu(this.mainFrame, this.pluginsMenu);
        this.factoryItem = new MenuItem();
        // Must come after simulation is assigned and every labelled item is created, since it
        // reads the joystick and sets every label.
        this.refreshLabels();
        this.sceneItem.addActionListener(this);
        this.saveSceneItem.addActionListener(this);
        this.airportItem.addActionListener(this);
        this.helicopterItem.addActionListener(this);
        this.utilityItem.addActionListener(this);
        this.importItem.addActionListener(this);
        this.exitItem.addActionListener(this);
        this.factoryItem.addActionListener(this);
        this.simulationMenu.add(this.airportItem);
        this.simulationMenu.add(this.helicopterItem);
        this.simulationMenu.add(this.utilityItem);
        this.simulationMenu.addSeparator();
        this.simulationMenu.add(this.sceneItem);
        this.simulationMenu.add(this.saveSceneItem);
        this.simulationMenu.addSeparator();
        this.simulationMenu.add(this.importItem);
        this.simulationMenu.addSeparator();
        this.simulationMenu.add(this.coloringMenu);
        this.simulationMenu.add(this.texturingMenu);
        this.simulationMenu.addSeparator();
        this.simulationMenu.add(this.airportHistoryMenu);
        // Constructing the handler already fills the submenu from the history; the handler is then
        // handed to that history through setListener.
        this.airportHistoryHandler = new ScenarioMenuListener(this.airportHistoryMenu, mainFrame.getAirportHistory(), mainFrame);
        mainFrame.getAirportHistory().setListener(this.airportHistoryHandler);
        this.simulationMenu.add(this.helicopterHistoryMenu);
        this.helicopterHistoryHandler = new PlaybackMenu(this.helicopterHistoryMenu, mainFrame.getHelicopterHistory(), mainFrame);
        mainFrame.getHelicopterHistory().setListener(this.helicopterHistoryHandler);
        this.simulationMenu.addSeparator();
        this.simulationMenu.add(this.pluginsMenu);
        this.simulationMenu.addSeparator();
        this.simulationMenu.add(this.factoryItem);
        this.simulationMenu.addSeparator();
        this.simulationMenu.add(this.exitItem);
        // Applies the default enabled state before any mode change arrives.
        this.enableDefaults();
        EventManager.getInstance().addListener(this);
        AppContext.getInstance().addListener(this);
    }

    public final Menu getMenu() {
        return this.simulationMenu;
    }

    /**
     * Branches that return early skip the resume at the end. Import and factory reset pause, then
     * fall through to that resume. Save scene resumes by itself, and an unknown source returns
     * without touching the pause state.
     */
    public final void actionPerformed(ActionEvent e) {
        if (e.getSource() == this.exitItem) {
            this.mainFrame.quit();
            return;
        } else if (e.getSource() == this.airportItem) {
            MenuActions.getInstance().showAirportSelection();
            return;
        } else if (e.getSource() == this.sceneItem) {
            MenuActions.getInstance().showSceneSelection();
            return;
        } else if (e.getSource() == this.helicopterItem) {
            MenuActions.getInstance().showHelicopterSelection();
            return;
        } else if (e.getSource() == this.utilityItem) {
            MenuActions.getInstance().showUtilitySelection();
            return;
        } else if (e.getSource() == this.saveSceneItem) {
            // The pause spans the modal chooser. A null name skips saving, and resume runs either
            // way.
            PauseManager.getInstance().pause();
            CurveChooser chooser = new CurveChooser(this.mainFrame, this.simulation, CurveType.SCENE);
            chooser.setVisible(true);
            String name = chooser.getName();
            if (name != null) {
                System.out.println(this.messages.getString("utilitySelection") + " " + name);
                this.mainFrame.saveScene(name, chooser.getComment());
            }
            PauseManager.getInstance().resume();
            return;
        } else if (e.getSource() == this.importItem) {
            PauseManager.getInstance().pause();
            // Resume runs at the end once importFile returns.
            ConfigImporter.getInstance().importFile(this.mainFrame);
        } else if (e.getSource() == this.factoryItem) {
            PauseManager.getInstance().pause();
            ConfirmDialog dialog = new ConfirmDialog(this.mainFrame, "sureForFactorySettingsTitle", "sureForFactorySettings", null);
            dialog.setVisible(true);
            // On confirmation, both the data and user directories are deleted and the process
            // exits with status 0, so no resume follows. On refusal, control falls through to the
            // resume below.
            if (dialog.isConfirmed()) {
                FileDeleter.delete(new File(AppPaths.getDataDirectory()));
                FileDeleter.delete(new File(AppPaths.getUserDir()));
                System.exit(0);
            }
        } else {
            return;
        }
        PauseManager.getInstance().resume();
    }

    /**
     * Every item that this class switches by mode is enabled.
     */
    public final void enableDefaults() {
        this.airportItem.setEnabled(true);
        this.airportHistoryMenu.setEnabled(true);
        this.sceneItem.setEnabled(true);
        this.saveSceneItem.setEnabled(true);
        this.utilityItem.setEnabled(true);
        this.factoryItem.setEnabled(true);
        this.exitItem.setEnabled(true);
    }

    /**
     * Only the airport, airport history, scene and utility entries follow the flag. Save scene,
     * factory reset and exit stay enabled either way, and the helicopter entry is left unchanged.
     */
    public final void setMenuEnabled(boolean enableAll) {
        this.airportItem.setEnabled(enableAll);
        this.airportHistoryMenu.setEnabled(enableAll);
        this.sceneItem.setEnabled(enableAll);
        this.saveSceneItem.setEnabled(true);
        this.utilityItem.setEnabled(enableAll);
        this.factoryItem.setEnabled(true);
        this.exitItem.setEnabled(true);
    }

    /**
     * Client mode locks the selection entries and server mode unlocks them. Training with objects
     * allows only airport choice and airport history besides factory reset and exit. All other
     * modes go back to enableDefaults.
     */
    public final void onModeChanged(ConnectionState mode) {
        if (mode == ConnectionState.ONLINE_CLIENT) {
            this.setMenuEnabled(false);
        } else if (mode == ConnectionState.ONLINE_SERVER) {
            this.setMenuEnabled(true);
        } else if (mode == ConnectionState.TRAINING_WITH_OBJECTS) {
            this.airportItem.setEnabled(true);
            this.airportHistoryMenu.setEnabled(true);
            this.sceneItem.setEnabled(false);
            this.saveSceneItem.setEnabled(false);
            this.utilityItem.setEnabled(false);
            this.factoryItem.setEnabled(true);
            this.exitItem.setEnabled(true);
        } else {
            this.enableDefaults();
        }
    }

    public final void refresh() {
        this.refreshLabels();
    }

    public final void onColorSetChanged(ColorSet colorSet) {
        // The new set is stored first, so item events after the rebuild reach it.
        MenuSelectionListener group = this.coloringGroup;
        group.listener = colorSet;
        // Detaches the group from the old checkboxes before they are dropped, so clicks on stale
        // items no longer reach it.
        for (int i = 0; i < group.menus.length; i++) {
            for (int j = 0; j < group.menus[i].getItemCount(); j++) {
                ((CheckboxMenuItem) group.menus[i].getItem(j)).removeItemListener(group);
            }
        }
        // one submenu per group, one checkbox per entry
        if (colorSet != null) {
            // selected holds one index per group and menus holds one submenu per group; both are
            // sized by the group count.
            group.selected = new int[colorSet.getGroupCount()];
            group.menus = new Menu[colorSet.getGroupCount()];
            for (int i = 0; i < colorSet.getGroupCount(); i++) {
                group.menus[i] = new Menu(String.valueOf(colorSet.getGroupName(i)) + " ");
                // Items are fetched by the group's id, while the selection is asked for by
                // position i. If the set reports index 1 for a three-item group, item 1 is checked
                // and selected[i] is 1. An index outside 0..2 leaves no item checked and
                // selected[i] at 0.
                int groupId = colorSet.getGroupId(i);
                group.selected[i] = 0;
                for (int j = 0; j < colorSet.getItemCount(groupId); j++) {
                    CheckboxMenuItem item = new CheckboxMenuItem(colorSet.getItemName(groupId, j));
                    group.menus[i].add(item);
                    if (j == colorSet.getSelectedIndex(i)) {
                        item.setState(true);
                        group.selected[i] = j;
                    }
                    item.addItemListener(group);
                }
            }
        } else {
            // A null set leaves no groups, which disables the coloring submenu below.
            group.menus = new Menu[0];
        }
        // The top submenu is cleared and refilled each time, and is enabled only when at least one
        // group exists.
        this.coloringMenu.removeAll();
        if (this.coloringGroup.menus.length == 0) {
            this.coloringMenu.setEnabled(false);
        } else {
            Menu[] array = this.coloringGroup.menus;
            int length = array.length;
            int i = 0;
            while (i < length) {
                Menu menu = array[i];
                this.coloringMenu.add(menu);
                i++;
            }
            this.coloringMenu.setEnabled(true);
        }
    }

    /**
     * Same rebuild as onColorSetChanged, for the texture set, the texturing group and the
     * texturing submenu.
     */
    public final void onTextureSetChanged(TextureSet textureSet) {
        RadioMenuGroup group = this.texturingGroup;
        group.listener = textureSet;
        for (int i = 0; i < group.menus.length; i++) {
            for (int j = 0; j < group.menus[i].getItemCount(); j++) {
                ((CheckboxMenuItem) group.menus[i].getItem(j)).removeItemListener(group);
            }
        }
        // one submenu per group, one checkbox per entry
        if (textureSet != null) {
            group.selectedIndices = new int[textureSet.getGroupCount()];
            group.menus = new Menu[textureSet.getGroupCount()];
            for (int i = 0; i < textureSet.getGroupCount(); i++) {
                group.menus[i] = new Menu(String.valueOf(textureSet.getGroupName(i)) + " ");
                int groupId = textureSet.getGroupId(i);
                group.selectedIndices[i] = 0;
                for (int j = 0; j < textureSet.getItemCount(groupId); j++) {
                    CheckboxMenuItem item = new CheckboxMenuItem(textureSet.getItemName(groupId, j));
                    group.menus[i].add(item);
                    if (j == textureSet.getSelectedIndex(i)) {
                        item.setState(true);
                        group.selectedIndices[i] = j;
                    }
                    item.addItemListener(group);
                }
            }
        } else {
            group.menus = new Menu[0];
        }
        this.texturingMenu.removeAll();
        if (this.texturingGroup.menus.length == 0) {
            this.texturingMenu.setEnabled(false);
        } else {
            Menu[] array = this.texturingGroup.menus;
            int length = array.length;
            int i = 0;
            while (i < length) {
                Menu menu = array[i];
                this.texturingMenu.add(menu);
                i++;
            }
            this.texturingMenu.setEnabled(true);
        }
    }

    /**
     * A null helicopter disables import. Otherwise the object is cast to Helicopter, and import is
     * enabled when it reports support.
     */
    public final void onHelicopterChanged(Collider helicopter) {
        if (helicopter == null) {
            this.importItem.setEnabled(false);
        } else {
            this.importItem.setEnabled(((Helicopter) helicopter).supportsImport());
        }
    }

    // moves the first group's selection to its next entry, wrapping around
    public final void selectNextTexturing() {
        if (this.texturingGroup != null) {
            RadioMenuGroup group = this.texturingGroup;
            // Does nothing when there are no texture groups.
            if (group.menus.length > 0) {
                int i = group.selectedIndices[0];
                ((CheckboxMenuItem) group.menus[0].getItem(i)).setState(false);
                i++;
                // With three entries and entry 2 selected, entry 2 is unchecked and i becomes 3,
                // which wraps to 0. Entry 0 is then checked, and the set receives setSelection(0,
                // 0, true).
                if (i >= group.menus[0].getItemCount()) {
                    i = 0;
                }

                group.selectedIndices[0] = i;
                ((CheckboxMenuItem) group.menus[0].getItem(group.selectedIndices[0])).setState(true);
                // The set is told directly, without going through the group's item listener.
                group.listener.setSelection(0, i, true);
            }
        }
    }

    // moves the first group's selection to its next entry, wrapping around
    public final void selectNextColoring() {
        if (this.coloringGroup != null) {
            MenuSelectionListener group = this.coloringGroup;
            if (group.menus.length > 0) {
                int i = group.selected[0];
                ((CheckboxMenuItem) group.menus[0].getItem(i)).setState(false);
                i++;
                // Same wrap as for texturing: the index past the last entry goes back to 0.
                if (i >= group.menus[0].getItemCount()) {
                    i = 0;
                }

                group.selected[0] = i;
                ((CheckboxMenuItem) group.menus[0].getItem(group.selected[0])).setState(true);
                group.listener.setSelection(0, i, true);
            }
        }
    }
}
