// Stand-in for the Bukkit API's PlayerLoginEvent (the host server's API); only what the plug-in calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerLoginEvent extends Event {
    private final Player player;

    public PlayerLoginEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() { return player; }
}
