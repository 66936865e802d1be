/*
 * Places saplings in the seed-3 world, grows them and checks the result. The jungle sapling at -41
 * 71 -97 is cancelled and becomes the plug-in's tree. The one at -17 71 -1, with stone six blocks
 * above it, is cancelled and nothing grows. The oak sapling's growth is not cancelled and the
 * sapling stays. A snapshot of a box taken before the growing is compared with the same box
 * afterwards.
 */
package studio.priravik.desertoasisdemo.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.World;
import org.junit.jupiter.api.Test;

import local.stub.server.Console;

class TreeGrowTest {

    private static final Set<Material> WOOD = EnumSet.of(Material.JUNGLE_LOG, Material.JUNGLE_WOOD,
            Material.OAK_LOG, Material.OAK_WOOD);

    @Test
    void aJungleSaplingWithRoomGrowsThePluginsTreeOthersAreLeftAlone() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Console console = new Console(Path.of("target/classes"), ServerRun.SEED, new PrintStream(bytes, true));
        World world = console.getWorld();
        for(String line : new String[] {"block -41 71 -97 JUNGLE_SAPLING", "block -17 71 -1 JUNGLE_SAPLING",
                "block -17 77 -1 STONE", "block -64 71 -80 OAK_SAPLING"}) console.execute(line);
        // Index (x, y, z) maps to world (x - 61, y + 60, z - 117), giving x -61..-21, y 60..149
        // and z -117..-77, centred on -41 and -97.
        Material[][][] before = new Material[41][90][41];
        for(int x = 0; x < 41; x++)
            for(int y = 0; y < 90; y++)
                for(int z = 0; z < 41; z++)
                    before[x][y][z] = world.getBlockAt(x - 61, y + 60, z - 117).getType();

        for(String line : new String[] {"grow -41 71 -97", "grow -17 71 -1", "grow -64 71 -80", "stop"}) console.execute(line);
        String out = bytes.toString();
        assertTrue(out.contains("grow -41 71 -97: cancelled"), out);
        assertTrue(out.contains("grow -17 71 -1: cancelled"), out);
        assertTrue(out.contains("grow -64 71 -80: not cancelled"), out);
        // The second jungle sapling is still there, so its cancelled growth built nothing.
        assertEquals(Material.JUNGLE_SAPLING, world.getBlockAt(-17, 71, -1).getType());
        assertEquals(Material.AIR, world.getBlockAt(-17, 72, -1).getType());
        assertEquals(Material.OAK_SAPLING, world.getBlockAt(-64, 71, -80).getType());

        // Logs and bark replace what they meet; every other block of the tree goes only into air.
        int wood = 0;
        for(int x = 0; x < 41; x++)
            for(int y = 0; y < 90; y++)
                for(int z = 0; z < 41; z++) {
                    Material now = world.getBlockAt(x - 61, y + 60, z - 117).getType();
                    // Unchanged cells are skipped; only changed ones are counted or checked.
                    if(now == before[x][y][z]) continue;
                    // Wood may replace any block and is counted; any other block that changed must
                    // have been air before.
                    if(WOOD.contains(now)) wood++;
                    else assertTrue(before[x][y][z].isAir(), now + " replaced " + before[x][y][z]);
                }
        assertTrue(WOOD.contains(world.getBlockAt(-41, 71, -97).getType()));
        // More than 10 changed cells became wood, so a whole tree grew and not just the block
        // where the sapling stood.
        assertTrue(wood > 10, "wood " + wood);
    }
}
