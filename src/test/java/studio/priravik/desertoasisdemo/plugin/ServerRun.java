package studio.priravik.desertoasisdemo.plugin;

import java.nio.file.Path;
import java.util.EnumMap;
import java.util.Map;

import org.bukkit.Material;

import local.stub.server.Console;

/**
 * Starts the stand-in server's console on the built classes, as the host loads the plug-in, and
 * returns everything it printed for the given console lines.
 */
final class ServerRun {

    /**
     * Seed fixed at 3: every coordinate the terrain tests probe depends on it.
     */
    static final long SEED = 3;

    private ServerRun() {}

    /** Counts each material in the given box of the console's world, generating it as needed. */
    static Map<Material, Integer> count(Console console, int x1, int y1, int z1, int x2, int y2, int z2) {
        // Both corners are inclusive. Counting reads every block, so it also generates the chunks
        // behind them.
        Map<Material, Integer> counts = new EnumMap<>(Material.class);
        for(int x = x1; x <= x2; x++)
            for(int y = y1; y <= y2; y++)
                for(int z = z1; z <= z2; z++)
                    counts.merge(console.getWorld().getBlockAt(x, y, z).getType(), 1, Integer::sum);
        return counts;
    }

    static String run(String... lines) throws Exception {
        // The closing stop ends the script so runScript can return. The final newline ends the
        // last line.
        return Console.runScript(Path.of("target/classes"), SEED, String.join("\n", lines) + "\nstop\n");
    }
}
