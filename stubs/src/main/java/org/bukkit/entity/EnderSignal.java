// Stand-in for the Bukkit API's EnderSignal interface (the host server's API); only what the plug-in calls.
package org.bukkit.entity;

import org.bukkit.Location;

public interface EnderSignal extends Entity {
    Location getTargetLocation();
    void setTargetLocation(Location location);
}
