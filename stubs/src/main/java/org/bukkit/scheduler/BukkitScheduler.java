// Stand-in for the Bukkit API's BukkitScheduler interface (the host server's API); only what the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;

/** Every run* method throws IllegalPluginAccessException when the plug-in is disabled. */
public interface BukkitScheduler {
    /** Runs on the main thread on the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task) throws IllegalPluginAccessException;
    BukkitTask runTaskLater(Plugin plugin, Runnable task, long delayTicks) throws IllegalPluginAccessException;
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delayTicks, long periodTicks) throws IllegalPluginAccessException;
    /** Runs at once on a thread of its own. */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) throws IllegalPluginAccessException;
    void cancelTasks(Plugin plugin);
}
