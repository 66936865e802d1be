/*
 * Generates the seed-3 world in the stub console and checks its plants. First it counts the
 * materials in the box x -128..63, y 0..160, z -160..79 and requires each listed plant, cave air
 * and tree block to appear at least once. Then it scans y 1..159 over the same x and z. For each
 * plant it checks the block beneath and a minimum height, and it also bounds where cave air may
 * lie. Blocks standing on tree blocks are skipped.
 */
package studio.priravik.desertoasisdemo.plugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

import local.stub.server.Console;

class PlantsTest {

    /**
     * Ground that grass, ferns and dandelions may stand on, and sugar cane too, along with sand.
     */
    private static final Set<Material> SOIL = EnumSet.of(Material.GRASS_BLOCK, Material.DIRT, Material.COARSE_DIRT);
    /**
     * Ground that seagrass may stand on.
     */
    private static final Set<Material> LAKE_FLOOR = EnumSet.of(Material.GRAVEL, Material.DIRT, Material.CLAY, Material.COARSE_DIRT);
    // Trees populated after a plant may put their wood or leaves under it.
    private static final Set<Material> TREE = EnumSet.of(Material.JUNGLE_LOG, Material.JUNGLE_WOOD,
            Material.JUNGLE_LEAVES, Material.OAK_LEAVES, Material.VINE);
    /**
     * Ground that dead bushes may stand on.
     */
    private static final Set<Material> DESERT = EnumSet.of(Material.SAND, Material.SANDSTONE, Material.SMOOTH_SANDSTONE);

    @Test
    void oasesHoldTreesAndPlantsAndTheDesertItsOwnPlantsAndCaves() throws Exception {
        Console console = new Console(Path.of("target/classes"), ServerRun.SEED, new PrintStream(OutputStream.nullOutputStream()));
        // count reads every block through the world and so generates the whole box before the scan
        // below.
        Map<Material, Integer> counts = ServerRun.count(console, -128, 0, -160, 63, 160, 79);
        for(Material plant : new Material[] {Material.GRASS, Material.FERN, Material.DANDELION, Material.LILY_PAD,
                Material.SUGAR_CANE, Material.KELP_PLANT, Material.SEAGRASS, Material.DEAD_BUSH, Material.CACTUS,
                Material.CAVE_AIR, Material.JUNGLE_LOG,
                Material.JUNGLE_WOOD, Material.JUNGLE_LEAVES, Material.VINE, Material.COCOA})
            assertTrue(counts.getOrDefault(plant, 0) > 0, plant + " in " + counts);
        World world = console.getWorld();
        for(int x = -128; x < 64; x++)
            for(int z = -160; z < 80; z++) {
                // y starts at 1, so y - 1 never goes below 0.
                for(int y = 1; y < 160; y++) {
                    Material type = world.getBlockAt(x, y, z).getType();
                    Material below = world.getBlockAt(x, y - 1, z).getType();
                    String where = type + " at " + x + " " + y + " " + z + " on " + below;
                    if(TREE.contains(below)) continue;
                    // The heights are lower bounds only: a dandelion on grass at y 71 passes,
                    // while one at y 70 fails.
                    if(type == Material.GRASS || type == Material.FERN || type == Material.DANDELION)
                        assertTrue(SOIL.contains(below) && y >= 71, where);
                    else if(type == Material.LILY_PAD)
                        assertTrue((below == Material.WATER || below == Material.KELP_PLANT) && y >= 71, where);
                    else if(type == Material.SEAGRASS)
                        assertTrue(LAKE_FLOOR.contains(below) && y >= 62, where);
                    else if(type == Material.DEAD_BUSH)
                        assertTrue(DESERT.contains(below) && y >= 130, where);
                    else if(type == Material.CAVE_AIR)
                        assertTrue(y >= 20 && y <= 64, where);
                    else if(type == Material.SUGAR_CANE && below != Material.SUGAR_CANE)
                        assertTrue(SOIL.contains(below) || below == Material.SAND, where);
                }
            }
        // The console is stopped only after both passes, since both read its world.
        console.stop();
    }
}
