// Stand-in for the Bukkit API's StructureGrowEvent (the host server's API); only what the plug-in calls.
package org.bukkit.event.world;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

/**
 * Unlike Bukkit's event, this stub takes no tree species or block list and has no getter for
 * bonemeal or player.
 */
public class StructureGrowEvent extends Event implements Cancellable {
    private final Location location;
    private final boolean bonemeal;
    private final Player player;
    private boolean cancelled;

    public StructureGrowEvent(Location location, boolean bonemeal, Player player) {
        this.location = location;
        this.bonemeal = bonemeal;
        this.player = player;
    }

    public Location getLocation() { return location; }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
