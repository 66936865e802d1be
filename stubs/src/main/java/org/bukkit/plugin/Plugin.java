// Stand-in for the Bukkit API's Plugin interface (the host server's API); only what the plug-in calls.
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.generator.ChunkGenerator;

public interface Plugin {
    String getName();
    PluginDescriptionFile getDescription();
    Logger getLogger();
    Server getServer();
    boolean isEnabled();
    void onLoad();
    void onEnable();
    void onDisable();
    ChunkGenerator getDefaultWorldGenerator(String worldName, String id);
}
