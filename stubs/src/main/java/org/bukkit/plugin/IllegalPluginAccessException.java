// Stand-in for the Bukkit API's IllegalPluginAccessException (the host server's API); only what the plug-in calls.
package org.bukkit.plugin;

public class IllegalPluginAccessException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public IllegalPluginAccessException(String message) {
        super(message);
    }
}
