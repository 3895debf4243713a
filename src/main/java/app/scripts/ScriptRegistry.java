package app.scripts;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import app.paths.AppPaths;

/**
 * The external tools found in the plugins folder: every subfolder holding a
 * <code>plugin.xml</code>, e.g.
 *
 * <pre>
 * &lt;Plugin&gt;
 *   &lt;Label&gt;Editor&lt;/Label&gt; &lt;LabelGerman&gt;Editor&lt;/LabelGerman&gt;
 *   &lt;LinuxCommand&gt;pluginPath/editor.sh&lt;/LinuxCommand&gt;
 *   &lt;LinuxArgs&gt;&lt;Arg&gt;helicopterPathXml&lt;/Arg&gt;&lt;/LinuxArgs&gt;
 * &lt;/Plugin&gt;
 * </pre>
 *
 * Missing labels and arguments of a language fall back to the default ones.
 */
public final class ScriptRegistry {

    private static ScriptRegistry instance = null;

    private Vector<MenuScript> scripts;

    private ScriptRegistry() {
        this.scripts = new Vector<MenuScript>();
        // A missing plugins folder leaves the list empty.
        File[] folders = new File(AppPaths.getBasePath() + "plugins/").listFiles();
        if (folders == null) {
            return;
        }
        // Sorted, so the menu order follows the folder paths.
        Arrays.sort(folders);
        for (int i = 0; i < folders.length; i++) {
            File description = new File(folders[i], "plugin.xml");
            // Plain files and folders without plugin.xml are skipped.
            if (description.isFile()) {
                try {
                    // The plugin folder is stored with a trailing "/".
                    this.scripts.add(read(new SAXBuilder().build(description), folders[i].getPath() + "/"));
                } catch (Exception ex) {
                    System.out.println("Can't read plugin " + description.getPath());
                }
            }
        }
    }

    public static ScriptRegistry getInstance() {
        if (instance == null) {
            instance = new ScriptRegistry();
        }
        return instance;
    }

    public final Collection<MenuScript> getScripts() {
        // The registry's own list, not a copy.
        return this.scripts;
    }

    private static MenuScript read(final Document document, final String pluginDir) {
        Element root = document.getRootElement();
        MenuScript script = new MenuScript();
        script.pluginDir = pluginDir;
        String label = root.getChildTextTrim("Label");
        // Only a missing Label falls back to the folder name; an empty one stays empty.
        if (label == null) {
            label = new File(pluginDir).getName();
        }
        // The default label is the fallback of every language.
        script.labels = new String[]{label, text(root, "LabelGerman", label), text(root, "LabelFrench", label),
                text(root, "LabelCzech", label)};
        script.macCommand = root.getChildTextTrim("MacCommand");
        script.linuxCommand = root.getChildTextTrim("LinuxCommand");
        script.windowsCommand = root.getChildTextTrim("WindowsCommand");
        script.macDefaultArgs = args(root, "MacArgs", new String[0]);
        // A missing language list shares the default array itself, not a copy.
        script.macGermanArgs = args(root, "MacGermanArgs", script.macDefaultArgs);
        script.macFrenchArgs = args(root, "MacFrenchArgs", script.macDefaultArgs);
        script.macCzechArgs = args(root, "MacCzechArgs", script.macDefaultArgs);
        script.linuxDefaultArgs = args(root, "LinuxArgs", new String[0]);
        script.linuxGermanArgs = args(root, "LinuxGermanArgs", script.linuxDefaultArgs);
        script.linuxFrenchArgs = args(root, "LinuxFrenchArgs", script.linuxDefaultArgs);
        script.linuxCzechArgs = args(root, "LinuxCzechArgs", script.linuxDefaultArgs);
        script.windowsDefaultArgs = args(root, "WindowsArgs", new String[0]);
        script.windowsGermanArgs = args(root, "WindowsGermanArgs", script.windowsDefaultArgs);
        script.windowsFrenchArgs = args(root, "WindowsFrenchArgs", script.windowsDefaultArgs);
        script.windowsCzechArgs = args(root, "WindowsCzechArgs", script.windowsDefaultArgs);
        return script;
    }

    private static String text(final Element root, final String name, final String fallback) {
        String value = root.getChildTextTrim(name);
        // Missing or empty text takes the fallback.
        return (value == null || value.length() == 0) ? fallback : value;
    }

    private static String[] args(final Element root, final String name, final String[] fallback) {
        Element list = root.getChild(name);
        // A list that is present but has no Arg elements gives no arguments rather than the
        // fallback.
        if (list == null) {
            return fallback;
        }
        List children = list.getChildren("Arg");
        String[] result = new String[children.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ((Element) children.get(i)).getTextTrim();
        }
        return result;
    }
}
