/*
 * On player login, waits 300 ticks, about 15 seconds at the normal 20 ticks per second. It then
 * sends the player a coloured message with the plugin version and a command to learn more, unless
 * the player has left by then. It also gives ender signals their spawn spot as target.
 */
package studio.priravik.desertoasisdemo.plugin;

import org.brisarex.base.util.Messenger;
import org.bukkit.Bukkit;
import org.bukkit.entity.EnderSignal;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.player.PlayerLoginEvent;

public final class WelcomeListener implements Listener {

    private Messenger messenger;
    private Plugin plugin;

    public WelcomeListener(Plugin plugin, Messenger messenger) {
        if(messenger != null) {
            this.messenger = messenger;
            this.plugin = plugin;
        } else throw new NullPointerException();
    }

    @EventHandler
    private void onPlayerLogin(PlayerLoginEvent event) {
        if(event != null) {
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                // The login event is captured by the lambda, and the player may have quit during
                // the delay.
                if(!event.getPlayer().isOnline()) return;
                messenger.send(event.getPlayer(), "This server uses " + messenger.primaryColor + "Example World Generator " + plugin.getDescription().getVersion() + messenger.secondaryColor + ". Enter " +
                        messenger.primaryColor + "/" + "dwg " + messenger.secondaryColor + "to find out more.");
            }, 300L);
        } else throw new NullPointerException();
    }

    /**
     * Leaves messenger and plugin null, so onPlayerLogin needs the two-argument constructor.
     */
    public WelcomeListener() {}

    @EventHandler
    private static void onEntitySpawn(EntitySpawnEvent event) {
        if(!(event.getEntity() instanceof EnderSignal)) return;
        ((EnderSignal) event.getEntity()).setTargetLocation(event.getLocation());
    }
}
