package app.scripts;

/**
 * An external tool offered in the plugins menu: its labels (default, German,
 * French, Czech), the command to run on each system and the command
 * arguments for each language.
 */
public final class MenuScript {

    public String pluginDir;
    /**
     * Always four entries, default, German, French and Czech, and none is null when read by
     * ScriptRegistry.
     */
    public String[] labels;
    /**
     * Null when the description has no such element.
     */
    public String macCommand;
    public String linuxCommand;
    public String windowsCommand;
    public String[] macDefaultArgs;
    public String[] macGermanArgs;
    public String[] macFrenchArgs;
    public String[] macCzechArgs;
    public String[] linuxDefaultArgs;
    public String[] linuxGermanArgs;
    public String[] linuxFrenchArgs;
    public String[] linuxCzechArgs;
    public String[] windowsDefaultArgs;
    public String[] windowsGermanArgs;
    public String[] windowsFrenchArgs;
    public String[] windowsCzechArgs;
}
