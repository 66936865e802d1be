// Stand-in for the Bukkit API's CommandSender interface (the host server's API); only what the plug-in calls.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);
    String getName();
}
