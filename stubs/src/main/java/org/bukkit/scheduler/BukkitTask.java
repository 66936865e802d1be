// Stand-in for the Bukkit API's BukkitTask interface (the host server's API); only what the plug-in calls.
package org.bukkit.scheduler;

public interface BukkitTask {
    boolean isCancelled();
    void cancel();
}
