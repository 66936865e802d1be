// Stand-in for the Bukkit API's Listener marker interface (the host server's API); only what the plug-in calls.
package org.bukkit.event;

public interface Listener {
}
