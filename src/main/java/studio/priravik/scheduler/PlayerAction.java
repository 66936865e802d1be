/*
 * Pairs an executable action with the player it belongs to.
 */
package studio.priravik.scheduler;

import org.bukkit.entity.Player;

public interface PlayerAction {
    void execute();
    Player getPlayer();
}
