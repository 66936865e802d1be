// Stand-in for the Bukkit API's PluginDescriptionFile (the host server's API); only what the plug-in calls.
package org.bukkit.plugin;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This stub takes command settings as a constructor map, while Bukkit's reads name, version, main
 * and commands from plugin.yml.
 */
public final class PluginDescriptionFile {
    private final String name;
    private final String version;
    private final String main;
    private final String description;
    private final Map<String, Map<String, Object>> commands;

    public PluginDescriptionFile(String name, String version, String main) {
        this(name, version, main, null, null);
    }

    /** commands: command name to its settings (e.g. "usage", "description", "aliases"). */
    public PluginDescriptionFile(String name, String version, String main, String description,
            Map<String, Map<String, Object>> commands) {
        if (name == null || main == null) throw new IllegalArgumentException("name and main are required");
        this.name = name;
        this.version = version == null ? "" : version;
        this.main = main;
        this.description = description;
        this.commands = commands == null ? new LinkedHashMap<>() : new LinkedHashMap<>(commands);
    }

    public String getName() { return name; }
    public String getVersion() { return version; }
    public String getMain() { return main; }
    public String getFullName() { return name + " v" + version; }
    public Map<String, Map<String, Object>> getCommands() { return Collections.unmodifiableMap(commands); }
}
