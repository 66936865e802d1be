// Stand-in for the host server's console command sender (named CONSOLE, not a player).
package local.stub.server;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;

final class ConsoleSender implements CommandSender {
    private final StubServer server;

    ConsoleSender(StubServer server) {
        this.server = server;
    }

    @Override
    public void sendMessage(String message) {
        server.out().println("[to CONSOLE] " + ChatColor.stripColor(message));
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }
}
