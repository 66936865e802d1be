// Stand-in for the Bukkit API's Server interface (the host server's API); only what the plug-in calls.
package org.bukkit;

import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getVersion();
    Logger getLogger();

    Player getPlayer(UUID id);
    Player getPlayer(String name);

    World getWorld(UUID id);
    World getWorld(String name);

    BukkitScheduler getScheduler();
    PluginManager getPluginManager();
    CommandSender getConsoleSender();
    boolean dispatchCommand(CommandSender sender, String commandLine);
}
