// Stand-in for the host server: worlds, players, scheduler, plug-ins and commands, all in memory.
package local.stub.server;

import java.io.PrintStream;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

public final class StubServer implements Server {
    private final PrintStream out;
    private final Logger logger;
    private final StubScheduler scheduler = new StubScheduler(this);
    private final StubPluginManager pluginManager = new StubPluginManager(this);
    private final ConsoleSender console = new ConsoleSender(this);
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final Map<String, StubPlayer> players = new ConcurrentHashMap<>();

    /** A new server printing to out; it becomes Bukkit's server. */
    public StubServer(PrintStream out) {
        this.out = out;
        this.logger = ConsoleLogger.create("Server", out);
        // Each new StubServer replaces the previous one as Bukkit's server, because the stub
        // Bukkit.setServer allows setting it again; the real Bukkit.setServer throws once a server
        // has been set.
        Bukkit.setServer(this);
    }

    PrintStream out() {
        return out;
    }

    /** Creates a world; generator may be null (a world of air). */
    public World createWorld(String name, long seed, ChunkGenerator generator) {
        if (getWorld(name) != null) throw new IllegalArgumentException("world exists: " + name);
        StubWorld world = new StubWorld(this, name, seed, generator);
        worlds.add(world);
        return world;
    }

    /** Logs the player in (a new one, or the known one again) at loc; fires nothing. */
    public Player join(String name, Location loc) {
        StubPlayer p = players.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> new StubPlayer(this, name, loc));
        p.teleport(loc);
        p.setOnline(true);
        return p;
    }

    public void quit(Player player) {
        ((StubPlayer) player).setOnline(false);
    }

    /** N ticks pass: due sync tasks run on this thread, each tick takes 50 ms. */
    public void tick(int ticks) throws InterruptedException {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
            Thread.sleep(StubScheduler.TICK_MILLIS);
        }
    }

    /** Disables every plug-in, last loaded first. */
    public void shutdown() {
        Plugin[] all = pluginManager.getPlugins();
        for (int i = all.length - 1; i >= 0; i--) pluginManager.disablePlugin(all[i]);
    }

    void addPlugin(Plugin plugin) {
        pluginManager.add(plugin);
    }

    /** Instantiates the plug-in class with this server and description, calls onLoad; enable it with the plug-in manager. */
    public <T extends JavaPlugin> T loadPlugin(Class<T> type, PluginDescriptionFile description) throws ReflectiveOperationException {
        T plugin = PluginInit.instantiate(type, this, description, out);
        addPlugin(plugin);
        logger.info("Loading " + description.getFullName());
        plugin.onLoad();
        return plugin;
    }

    @Override public String getVersion() { return Bukkit.VERSION; }
    @Override public Logger getLogger() { return logger; }
    @Override public StubScheduler getScheduler() { return scheduler; }
    @Override public StubPluginManager getPluginManager() { return pluginManager; }
    @Override public CommandSender getConsoleSender() { return console; }

    @Override
    public Player getPlayer(UUID id) {
        for (StubPlayer p : players.values()) if (p.isOnline() && p.getUniqueId().equals(id)) return p;
        return null;
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact, case-insensitive name match is found here; the real server's
        // getPlayer(String) also falls back to an online player whose name starts with the given
        // text.
        StubPlayer p = players.get(name.toLowerCase(Locale.ROOT));
        return p != null && p.isOnline() ? p : null;
    }

    @Override
    public World getWorld(UUID id) {
        for (World w : worlds) if (w.getUID().equals(id)) return w;
        return null;
    }

    @Override
    public World getWorld(String name) {
        for (World w : worlds) if (w.getName().equals(name)) return w;
        return null;
    }

    /** Runs "label args..." (a leading / is dropped); false when no plug-in declares the command. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.trim();
        if (line.startsWith("/")) line = line.substring(1);
        String[] parts = line.isEmpty() ? new String[] {""} : line.split("\\s+");
        String label = parts[0];
        String[] args = new String[parts.length - 1];
        System.arraycopy(parts, 1, args, 0, args.length);
        // Only commands declared in plug-in descriptions are searched, so a line naming one of the
        // real server's built-in commands gives false here.
        PluginCommand command = findCommand(label);
        if (command == null) return false;
        try {
            command.execute(sender, label, args);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Unhandled exception executing command '" + line + "' in plugin "
                    + command.getPlugin().getDescription().getFullName(), t);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    private PluginCommand findCommand(String label) {
        String l = label.toLowerCase(Locale.ROOT);
        for (Plugin p : pluginManager.getPlugins()) {
            if (!(p instanceof JavaPlugin)) continue;
            for (String name : p.getDescription().getCommands().keySet()) {
                PluginCommand c = ((JavaPlugin) p).getCommand(name);
                if (c == null) continue;
                if (c.getName().equalsIgnoreCase(l)) return c;
                for (String alias : c.getAliases()) if (alias.equalsIgnoreCase(l)) return c;
            }
        }
        return null;
    }
}
