// Stand-in for the Bukkit API's PluginManager interface (the host server's API); only what the plug-in calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    /** Registers every @EventHandler method (any visibility, static too) of the listener. */
    void registerEvents(Listener listener, Plugin plugin);
    /** Calls every registered handler whose parameter type accepts the event. */
    void callEvent(Event event);
    Plugin[] getPlugins();
    void enablePlugin(Plugin plugin);
    void disablePlugin(Plugin plugin);
}
