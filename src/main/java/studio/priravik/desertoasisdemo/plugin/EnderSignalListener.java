/*
 * Listens for entity spawns and, when the entity is an ender signal, sets its target location to
 * the spot where it spawned.
 */
package studio.priravik.desertoasisdemo.plugin;

import org.bukkit.entity.EnderSignal;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntitySpawnEvent;

public final class EnderSignalListener implements Listener {

    @EventHandler
    private static void onEntitySpawn(EntitySpawnEvent event) {
        if(!(event.getEntity() instanceof EnderSignal)) return;
        ((EnderSignal) event.getEntity()).setTargetLocation(event.getLocation());
    }



}
