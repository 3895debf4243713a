/*
 * Builds one menu item per script from ScriptRegistry and, when an item is picked, runs that
 * script's command for the current operating system. The constructor fills itemMap, which ties
 * each item to its script and is the only state the methods share; updateLabels and
 * actionPerformed both look scripts up through it. A click picks the command and a
 * language-specific argument list, and expandCommandArgs replaces placeholders in each of them.
 * The first value is then either handed to BrowserLaunch or the whole array is run as a process.
 */
package app.ui.menu;

import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import app.core.AppContext;
import app.core.LocaleListener;
import app.util.MessageDialog;
import app.model.Helicopter;
import app.paths.AppPaths;
import app.scripts.MenuScript;
import app.scripts.ScriptRegistry;
import utils.BrowserLaunch;

public final class ExternalToolsMenu implements LocaleListener, ActionListener {
    private MainFrame frame;
    /**
     * Raw map from each MenuItem created in the constructor to its MenuScript, so every read needs
     * a cast.
     */
    private HashMap itemMap;

    public ExternalToolsMenu(MainFrame frame, Menu menu) {
        this.frame = frame;
        itemMap = new HashMap<MenuItem, MenuScript>();
        Collection<MenuScript> scripts = ScriptRegistry.getInstance().getScripts();
        for (MenuScript script : scripts) {
            MenuItem item = new MenuItem();
            // Items start disabled and are enabled only when the script has a command for the
            // running system. macOS is checked before Linux, and Windows means any system that is
            // neither.
            item.setEnabled(false);
            if (MainFrame.isMacOs && script.macCommand != null) {
                item.setEnabled(true);
            } else if (MainFrame.isLinux && script.linuxCommand != null) {
                item.setEnabled(true);
            } else if (!MainFrame.isLinux && !MainFrame.isMacOs && script.windowsCommand != null) {
                item.setEnabled(true);
            }
            item.addActionListener(this);
            itemMap.put(item, script);
            menu.add(item);
        }
        // Labels are set once here, before the menu registers with AppContext; refresh repeats the
        // same step later.
        updateLabels();
        AppContext.getInstance().addListener(this);
    }

    public final void refresh() {
        updateLabels();
    }

    /**
     * The label index follows the language: 1 for German, 2 for French, 3 for Czech, and 0 for any
     * other locale. A Czech locale therefore needs each script's labels array to hold at least
     * four entries.
     */
    private void updateLabels() {
        Set<MenuItem> items = itemMap.keySet();
        for (MenuItem item : items) {
            MenuScript script = (MenuScript) itemMap.get(item);
            if (AppContext.getInstance().isGerman()) {
                item.setLabel(script.labels[1]);
            } else if (AppContext.getInstance().isFrench()) {
                item.setLabel(script.labels[2]);
            } else if (AppContext.getInstance().isCzech()) {
                item.setLabel(script.labels[3]);
            } else {
                item.setLabel(script.labels[0]);
            }
        }
    }

    public final void actionPerformed(ActionEvent event) {
        // The event source is the clicked item itself, and it is the key into itemMap.
        MenuItem item = (MenuItem) event.getSource();
        MenuScript script = ((MenuScript) itemMap.get(item));

        String command = null;
        String[] scriptArgs = null;
        // Platforms are checked in the same order as in the constructor. The argument set is then
        // chosen by language, and any locale other than German, French or Czech gets the default
        // set.
        if (MainFrame.isMacOs) {
            command = script.macCommand;
            if (AppContext.getInstance().isGerman()) {
                scriptArgs = script.macGermanArgs;
            } else if (AppContext.getInstance().isFrench()) {
                scriptArgs = script.macFrenchArgs;
            } else if (AppContext.getInstance().isCzech()) {
                scriptArgs = script.macCzechArgs;
            } else {
                scriptArgs = script.macDefaultArgs;
            }
        } else if (MainFrame.isLinux) {
            command = script.linuxCommand;
            if (AppContext.getInstance().isGerman()) {
                scriptArgs = script.linuxGermanArgs;
            } else if (AppContext.getInstance().isFrench()) {
                scriptArgs = script.linuxFrenchArgs;
            } else if (AppContext.getInstance().isCzech()) {
                scriptArgs = script.linuxCzechArgs;
            } else {
                scriptArgs = script.linuxDefaultArgs;
            }
        } else {
            command = script.windowsCommand;
            if (AppContext.getInstance().isGerman()) {
                scriptArgs = script.windowsGermanArgs;
            } else if (AppContext.getInstance().isFrench()) {
                scriptArgs = script.windowsFrenchArgs;
            } else if (AppContext.getInstance().isCzech()) {
                scriptArgs = script.windowsCzechArgs;
            } else {
                scriptArgs = script.windowsDefaultArgs;
            }
        }
       
        if (command != null) {
            // expand args
            String[] expandedArgs = new String[scriptArgs.length + 1];
            // write command in the first part
            expandedArgs[0] = expandCommandArgs(command, script.pluginDir);   
            // Slot 0 holds the expanded command and each argument moves up one slot, so two script
            // arguments give an array of three.
            for (int i = 0; i < scriptArgs.length; i++) {
                expandedArgs[i + 1] = expandCommandArgs(scriptArgs[i], script.pluginDir);
            }
            System.out.println("Executing " + expandedArgs[0] + " with params ");
            for (int i = 1; i < expandedArgs.length; i++) {
                System.out.println(expandedArgs[i]);
            }
            
            try {
                // A command starting with either prefix is opened as a URL through BrowserLaunch,
                // and its arguments are not used. Anything else goes to Runtime.exec as an array,
                // which passes each element as its own token without a shell.
                if (expandedArgs[0].startsWith("http") || expandedArgs[0].startsWith("ts3server")) {
                    BrowserLaunch.openURL(expandedArgs[0]);
                } else {
                    Runtime.getRuntime().exec(expandedArgs);
                }
            } catch (Exception ex) {
                // An exception from either launch path is printed and is also shown to the user in
                // a MessageDialog.
                System.out.println("Problems executing " + expandedArgs[0]);
                new MessageDialog(frame, "Problems executing " + expandedArgs[0]);
            }
        }
    }

    /**
     * Replaces the three placeholder words in arg and then normalises the slashes. Both helicopter
     * placeholders need a helicopter selected in the engine; without one, a localized message is
     * shown and null is returned.
     */
    private String expandCommandArgs(String arg, String pluginDir) {
        // replacing helicopterPathXml
        if (arg.indexOf("helicopterPathXml") != -1) {
            Helicopter helicopter = frame.getEngine().getSelectedHelicopter();
            if (helicopter == null) {
                new MessageDialog(frame, AppContext.getInstance().getBundle().getString("noControlledHeliAvailable"));
                return null;
            }
            String xmlPath = AppPaths.getHelicopterDir() + helicopter.getInfo().getName();
            // Example: a model named heli.obj gives the helicopter directory plus heli.xml, which
            // is then wrapped in double quotes.
            xmlPath = xmlPath.replace(".obj", ".xml");
            arg = arg.replace("helicopterPathXml", "\"" + xmlPath + "\"");
        }

        // replacing helicopterPathObj
        if (arg.indexOf("helicopterPathObj") != -1) {
            Helicopter helicopter = frame.getEngine().getSelectedHelicopter();
            if (helicopter == null) {
                new MessageDialog(frame, AppContext.getInstance().getBundle().getString("noControlledHeliAvailable"));
                return null;
            }
            String objPath = AppPaths.getHelicopterDir() + helicopter.getInfo().getName();
            arg = arg.replace("helicopterPathObj", "\"" + objPath + "\"");
        }

        // replacing pluginPath
        if (arg.indexOf("pluginPath") != -1) {
            // pluginDir is inserted without quotes, unlike the two helicopter paths.
            arg = arg.replace("pluginPath", pluginDir);
        }

        // correcting backslashes
        arg = arg.replace("\\", "/");
        // a double slash stays after a scheme, as in http://
        arg = arg.replaceAll("(?<!:)//", "/");
        return arg;
    }
}
