// Stand-in for the Bukkit API's EntitySpawnEvent (the host server's API); only what the plug-in calls.
package org.bukkit.event.entity;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;

public class EntitySpawnEvent extends Event implements Cancellable {
    private final Entity entity;
    private boolean cancelled;

    public EntitySpawnEvent(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() { return entity; }
    /** The entity's location (a copy). */
    public Location getLocation() { return entity.getLocation(); }
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
}
