// Stand-in for the Bukkit API's Player interface (the host server's API); only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends Entity, CommandSender {
    @Override
    String getName();
    boolean isOnline();
}
