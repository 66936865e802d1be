// Stand-in for the host server's console: loads one plug-in, makes the world "world" and runs typed commands.
package local.stub.server;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.NoSuchElementException;
import java.util.logging.Level;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * In-process use: {@code new Console(dir, seed, out)} starts a server (Bukkit's server from then on),
 * loads and enables the plug-in and makes the world; then {@code run(reader)} or {@code execute(line)}.
 * {@code Console.runScript(dir, seed, script)} does all that and returns the output.
 */
public final class Console {
    private final PrintStream out;
    private final StubServer server;
    private final JavaPlugin plugin;
    private final World world;
    private boolean stopped;

    public Console(Path pluginLocation, long seed, PrintStream out) throws IOException, ReflectiveOperationException {
        this.out = out;
        this.server = new StubServer(out);
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginLocation.toUri().toURL()}, Console.class.getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IOException("no plugin.yml in " + pluginLocation);
        PluginDescriptionFile description;
        try (InputStream in = yml.openStream()) {
            description = PluginYaml.description(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        Class<? extends JavaPlugin> main = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class);
        plugin = server.loadPlugin(main, description);
        server.getPluginManager().enablePlugin(plugin);
        ChunkGenerator generator = null;
        try {
            generator = plugin.getDefaultWorldGenerator("world", null);
        } catch (RuntimeException e) {
            server.getLogger().log(Level.SEVERE, "Could not get the generator of " + description.getName(), e);
        }
        world = server.createWorld("world", seed, generator);
    }

    public World getWorld() { return world; }

    /** Runs lines until "stop" or the end of input; the plug-ins are disabled at the end either way. */
    public void run(BufferedReader in) throws IOException {
        String line;
        while (!stopped && (line = in.readLine()) != null) execute(line);
        stop();
    }

    /** Starts a console on the plug-in, runs the script's lines and returns everything printed. */
    public static String runScript(Path pluginLocation, long seed, String script) throws IOException, ReflectiveOperationException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bytes, true, StandardCharsets.UTF_8);
        new Console(pluginLocation, seed, ps).run(new BufferedReader(new StringReader(script)));
        ps.flush();
        return bytes.toString(StandardCharsets.UTF_8);
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        server.shutdown();
        out.println("stopped");
    }

    /** Runs one console line; false once the console is stopped. */
    public boolean execute(String line) {
        if (stopped) return false;
        String trimmed = line.strip();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) return true;
        String[] w = trimmed.split("\\s+");
        try {
            switch (w[0]) {
                case "stop": stop(); break;
                case "join": join(w[1]); break;
                case "quit": quit(w[1]); break;
                case "tp": tp(w[1], d(w[2]), d(w[3]), d(w[4])); break;
                case "cmd": command(onlinePlayer(w[1]), rest(trimmed, 2)); break;
                case "console": command(server.getConsoleSender(), rest(trimmed, 1)); break;
                case "tick": server.tick(Integer.parseInt(w[1])); break;
                case "gen": gen(w); break;
                case "block": block(w); break;
                case "blockdata": blockData(i(w[1]), i(w[2]), i(w[3])); break;
                case "top": top(i(w[1]), i(w[2])); break;
                case "grow": grow(i(w[1]), i(w[2]), i(w[3])); break;
                case "spawn": spawn(w); break;
                default: out.println("unknown console command: " + w[0]);
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            out.println("bad arguments: " + trimmed);
        } catch (NoSuchElementException e) {
            out.println(e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            stop();
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "console command failed: " + trimmed, t);
        }
        return !stopped;
    }

    private static double d(String s) { return Double.parseDouble(s); }
    private static int i(String s) { return Integer.parseInt(s); }

    /** The line after its first n words. */
    private static String rest(String line, int n) {
        String[] parts = line.split("\\s+", n + 1);
        if (parts.length <= n) throw new ArrayIndexOutOfBoundsException("missing text");
        return parts[n];
    }

    private Player onlinePlayer(String name) {
        Player p = server.getPlayer(name);
        if (p == null) throw new NoSuchElementException("no online player " + name);
        return p;
    }

    private void join(String name) {
        Location spawn = world.getSpawnLocation();
        Player player = server.join(name, spawn);
        out.println(player.getName() + " joined at " + spawn.getBlockX() + " " + spawn.getBlockY() + " " + spawn.getBlockZ());
        // Only PlayerLoginEvent is fired, and only after the player is already online. A real
        // server fires it during login, before the player joins, and follows it with
        // PlayerJoinEvent.
        server.getPluginManager().callEvent(new PlayerLoginEvent(player));
    }

    private void quit(String name) {
        Player player = onlinePlayer(name);
        server.quit(player);
        out.println(player.getName() + " left");
    }

    private void tp(String name, double x, double y, double z) {
        Player player = onlinePlayer(name);
        player.teleport(new Location(world, x, y, z));
        out.println(player.getName() + " teleported to " + x + " " + y + " " + z);
    }

    private void command(CommandSender sender, String commandLine) {
        if (!server.dispatchCommand(sender, commandLine)) {
            String label = commandLine.strip().split("\\s+")[0];
            sender.sendMessage("Unknown command: " + (label.startsWith("/") ? label.substring(1) : label));
        }
    }

    private void gen(String[] w) {
        int cx1 = i(w[1]), cz1 = i(w[2]);
        int cx2 = w.length > 3 ? i(w[3]) : cx1, cz2 = w.length > 3 ? i(w[4]) : cz1;
        int n = 0;
        for (int cx = Math.min(cx1, cx2); cx <= Math.max(cx1, cx2); cx++) {
            for (int cz = Math.min(cz1, cz2); cz <= Math.max(cz1, cz2); cz++) {
                world.getChunkAt(cx, cz);
                n++;
            }
        }
        out.println("generated " + n + " chunks");
    }

    private void block(String[] w) {
        int x = i(w[1]), y = i(w[2]), z = i(w[3]);
        Block block = world.getBlockAt(x, y, z);
        if (w.length > 4) {
            Material m = Material.matchMaterial(w[4]);
            if (m == null) {
                out.println("unknown material " + w[4]);
                return;
            }
            block.setType(m);
            out.println("block " + x + " " + y + " " + z + " set to " + m);
        } else {
            out.println("block " + x + " " + y + " " + z + ": " + block.getType() + " " + block.getBiome());
        }
    }

    private void blockData(int x, int y, int z) {
        out.println("blockdata " + x + " " + y + " " + z + ": " + world.getBlockAt(x, y, z).getBlockData().getAsString());
    }

    private void top(int x, int z) {
        int y = world.getHighestBlockYAt(x, z);
        Material type = y < 0 ? Material.AIR : world.getBlockAt(x, y, z).getType();
        out.println("top " + x + " " + z + ": " + type + " y " + y + " " + world.getBiome(x, z));
    }

    private void grow(int x, int y, int z) {
        StructureGrowEvent event = new StructureGrowEvent(new Location(world, x, y, z), false, null);
        server.getPluginManager().callEvent(event);
        out.println("grow " + x + " " + y + " " + z + ": " + (event.isCancelled() ? "cancelled" : "not cancelled"));
    }

    private void spawn(String[] w) {
        if (!w[1].equalsIgnoreCase("ender_signal")) {
            out.println("cannot spawn " + w[1]);
            return;
        }
        Location at = new Location(world, d(w[2]), d(w[3]), d(w[4]));
        StubEntity.Signal signal = new StubEntity.Signal(at, at.clone().add(1000, 0, 0));
        EntitySpawnEvent event = new EntitySpawnEvent(signal);
        server.getPluginManager().callEvent(event);
        String where = "ender_signal at " + w[2] + " " + w[3] + " " + w[4];
        if (event.isCancelled()) {
            out.println(where + ": spawn cancelled");
            return;
        }
        Location t = signal.getTargetLocation();
        out.println(where + " aimed at " + t.getX() + " " + t.getY() + " " + t.getZ());
    }

    /** Usage: Console PLUGIN_JAR_OR_DIR [SEED]; reads commands from standard input. */
    public static void main(String[] args) throws Exception {
        if (args.length < 1 || args.length > 2) {
            System.err.println("usage: Console PLUGIN_JAR_OR_DIRECTORY [SEED]");
            System.exit(2);
        }
        long seed = args.length > 1 ? Long.parseLong(args[1]) : 0L;
        Path location = Paths.get(args[0]).toAbsolutePath();
        if (!Files.exists(location)) {
            System.err.println("no such plug-in: " + location);
            System.exit(2);
        }
        PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        Console console = new Console(location, seed, out);
        console.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        out.flush();
        System.exit(0);
    }
}
