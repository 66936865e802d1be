/*
 * Checks the seed-3 terrain through the stub console. One test probes single blocks and their
 * biomes. Another generates the same chunks in a different order in two consoles and compares
 * every block. A third builds a world whose generator has no feature list and requires two chunk
 * loads to finish within 10 seconds. The last edits blocks and a biome, runs regen between two
 * corners and checks that they come back.
 */
package studio.priravik.desertoasisdemo.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.time.Duration;
import java.util.logging.Logger;

import org.bukkit.World;
import org.bukkit.block.Biome;
import org.junit.jupiter.api.Test;

import local.stub.server.Console;
import local.stub.server.StubServer;
import studio.priravik.desertoasisdemo.plugin.generator.TerrainChunkGenerator;
import studio.priravik.worldgen.WorldGenerator;

class TerrainTest {

    // Seed 3: chunks -8..3 x -10..4 hold one oasis with desert around it.
    private static final String[] PROBES = {"gen -8 -10 -1 -1", "top -74 -156", "block -74 134 -156",
            "block -74 60 -156", "block -20 70 -40", "block -20 60 -40", "block -41 70 -97", "block -41 69 -97",
            "block -41 0 -97", "block -128 6 -154"};

    @Test
    void desertDunesAndAnOasisLakeWithGrassBanks() throws Exception {
        // The gen line comes first, so the probed area is generated before the top and block lines
        // print a material and biome.
        String out = ServerRun.run(PROBES);
        assertTrue(out.contains("top -74 -156: SAND y 140 DESERT"), out);
        // Sand tops out at 140, so 134 lies 6 below it and 60 lies 80 below it; they are expected
        // to be sandstone and stone.
        assertTrue(out.contains("block -74 134 -156: SANDSTONE DESERT"), out);
        assertTrue(out.contains("block -74 60 -156: STONE DESERT"), out);
        assertTrue(out.contains("block -20 70 -40: WATER JUNGLE"), out);
        // Below the lake water at 70, the floor at 60 is clay.
        assertTrue(out.contains("block -20 60 -40: CLAY JUNGLE"), out);
        assertTrue(out.contains("block -41 70 -97: GRASS_BLOCK JUNGLE"), out);
        // Grass lies at 70 with dirt directly beneath it at 69.
        assertTrue(out.contains("block -41 69 -97: DIRT JUNGLE"), out);
        assertTrue(out.contains("block -41 0 -97: BEDROCK JUNGLE"), out);
        assertTrue(out.contains("block -128 6 -154: LAVA DESERT"), out);
    }

    @Test
    void theSameSeedGivesTheSameWorldInAnyOrderOfChunks() throws Exception {
        // Both consoles print to a null stream, since only their worlds are compared.
        PrintStream quiet = new PrintStream(OutputStream.nullOutputStream());
        Console first = new Console(Path.of("target/classes"), ServerRun.SEED, quiet);
        Console second = new Console(Path.of("target/classes"), ServerRun.SEED, quiet);
        first.execute("gen -4 -6 -1 -1");
        // The second console makes chunk -1 -1 before chunk -4 -6, in separate commands.
        second.execute("gen -1 -1");
        second.execute("gen -4 -6");
        // x -64..-1 and z -96..-1 cover chunks -4..-1 by -6..-1, which is 24 chunks. Matching
        // counts are checked first, then the block data at every position.
        assertEquals(ServerRun.count(first, -64, 0, -96, -1, 255, -1), ServerRun.count(second, -64, 0, -96, -1, 255, -1));
        for(int x = -64; x < 0; x++)
            for(int y = 0; y < 256; y++)
                for(int z = -96; z < 0; z++)
                    assertEquals(first.getWorld().getBlockAt(x, y, z).getBlockData(), second.getWorld().getBlockAt(x, y, z).getBlockData());
    }

    @Test
    void aFailedRegistrationGivesItsPermitBack() {
        StubServer server = new StubServer(new PrintStream(OutputStream.nullOutputStream()));
        // Without a feature list the world's registration throws while it holds the permit.
        World world = server.createWorld("world", ServerRun.SEED,
                new TerrainChunkGenerator(new WorldGenerator(Logger.getAnonymousLogger()), null, true));
        // A preemptive timeout cuts off a load that blocks, failing the test after 10 seconds
        // instead of hanging it.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            world.getChunkAt(0, 0);
            world.getChunkAt(1, 0);
        });
    }

    @Test
    void regenBringsBackBlocksAndBiomesOfEveryChunkInTheArea() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Console console = new Console(Path.of("target/classes"), ServerRun.SEED, new PrintStream(bytes, true));
        // The player sets corner a at -80 -100 and corner b at -1 -1. Three blocks are then
        // altered inside the area: lake water to stone, a block to glass and a stone block to air.
        for(String line : new String[] {"join player1", "tp player1 -80 90 -100", "cmd player1 dwg a",
                "tp player1 -1 90 -1", "cmd player1 dwg b", "block -20 70 -40 STONE", "block -80 70 -100 GLASS",
                "block -1 5 -1 AIR"}) console.execute(line);
        // The biome is changed as well, to show that regen restores biomes along with blocks.
        console.getWorld().setBiome(-64, -80, Biome.PLAINS);
        console.execute("cmd player1 dwg regen");
        // The chunks come in from another thread, each through one tick of the main thread.
        for(int ticks = 0; ticks < 2000 && !bytes.toString().contains("Done regenerating"); ticks += 10)
            console.execute("tick 10");
        for(String line : new String[] {"block -20 70 -40",
                "block -80 70 -100", "block -1 5 -1", "block -64 70 -80", "stop"}) console.execute(line);
        String out = bytes.toString();
        assertTrue(out.contains("[to player1] [DWG] Generated 32 chunks."), out);
        assertTrue(out.contains("[to player1] [DWG] Done regenerating the area."), out);
        assertTrue(out.contains("block -20 70 -40: WATER JUNGLE"), out);
        assertTrue(out.contains("block -80 70 -100: STONE DESERT"), out);
        // contains also matches a line that goes on to name a biome, so only the material is
        // checked here.
        assertTrue(out.contains("block -1 5 -1: STONE"), out);
        assertTrue(out.contains("block -64 70 -80: GRASS_BLOCK JUNGLE"), out);
    }
}
