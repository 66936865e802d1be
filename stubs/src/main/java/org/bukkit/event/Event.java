// Stand-in for the Bukkit API's Event class (the host server's API); only what the plug-in calls.
package org.bukkit.event;

public abstract class Event {
    public String getEventName() {
        return getClass().getSimpleName();
    }
}
