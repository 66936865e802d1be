// Stand-in for the host server's player: name, UUID, location and online flag; messages print as "[to NAME] text".
package local.stub.server;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;

final class StubPlayer extends StubEntity implements Player {
    private final StubServer server;
    private final String name;
    private volatile boolean online;

    StubPlayer(StubServer server, String name, Location location) {
        super(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), location);
        this.server = server;
        this.name = name;
    }

    void setOnline(boolean online) {
        this.online = online;
    }

    @Override public String getName() { return name; }
    @Override public boolean isOnline() { return online; }

    @Override
    public void sendMessage(String message) {
        // Bukkit sends the message to the player's client, but this stub prints it to the server
        // output with colour codes stripped.
        server.out().println("[to " + name + "] " + ChatColor.stripColor(message));
    }

    @Override
    public String toString() {
        return "StubPlayer{name=" + name + "}";
    }
}
