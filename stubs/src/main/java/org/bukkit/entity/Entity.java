// Stand-in for the Bukkit API's Entity interface (the host server's API); only what the plug-in calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;

public interface Entity {
    UUID getUniqueId();
    Location getLocation();
    boolean teleport(Location location);
}
