// Stand-in for the Bukkit API's JavaPlugin class (the host server's API); only what the plug-in calls.
package org.bukkit.plugin.java;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

import local.stub.server.ConsoleLogger;
import local.stub.server.PluginInit;

/**
 * This stub has no config, data folder or resource methods, which Bukkit's JavaPlugin offers.
 */
public abstract class JavaPlugin implements Plugin {
    private final Server server;
    private final PluginDescriptionFile description;
    private final Logger logger;
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private volatile boolean enabled;

    /**
     * Takes the server, description and output the stand-in server prepared for this thread
     * (see PluginInit); without them (plain `new`), uses the class name, Bukkit's server and System.out.
     */
    public JavaPlugin() {
        PluginInit init = PluginInit.take();
        PrintStream out;
        if (init != null) {
            server = init.server;
            description = init.description;
            out = init.out;
        } else {
            server = Bukkit.getServer();
            description = new PluginDescriptionFile(getClass().getSimpleName(), "1.0", getClass().getName());
            out = System.out;
        }
        logger = ConsoleLogger.create(description.getName(), out);
        for (Map.Entry<String, Map<String, Object>> e : description.getCommands().entrySet()) {
            PluginCommand cmd = new PluginCommand(e.getKey(), this);
            Object usage = e.getValue().get("usage");
            if (usage != null) cmd.setUsage(usage.toString());
            Object desc = e.getValue().get("description");
            if (desc != null) cmd.setDescription(desc.toString());
            Object aliases = e.getValue().get("aliases");
            if (aliases instanceof List) cmd.setAliases(((List<?>) aliases).stream().map(Object::toString).toList());
            else if (aliases != null) cmd.setAliases(List.of(aliases.toString()));
            commands.put(e.getKey().toLowerCase(Locale.ROOT), cmd);
        }
    }

    @Override public final String getName() { return description.getName(); }
    @Override public final PluginDescriptionFile getDescription() { return description; }
    @Override public Logger getLogger() { return logger; }
    @Override public final Server getServer() { return server; }
    @Override public final boolean isEnabled() { return enabled; }

    /** The command declared in plugin.yml under that name, or null. */
    public PluginCommand getCommand(String name) {
        // Only declared names match here, and a null name gives null; Bukkit's version asks the
        // server, so aliases and the "pluginname:command" form also find the command.
        return name == null ? null : commands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Calls onEnable/onDisable when the state changes. */
    protected final void setEnabled(boolean enable) {
        if (enabled == enable) return;
        enabled = enable;
        if (enable) onEnable();
        else onDisable();
    }

    @Override public void onLoad() { }
    @Override public void onEnable() { }
    @Override public void onDisable() { }

    @Override
    public ChunkGenerator getDefaultWorldGenerator(String worldName, String id) {
        return null;
    }

    @Override
    public String toString() {
        return description.getFullName();
    }
}
