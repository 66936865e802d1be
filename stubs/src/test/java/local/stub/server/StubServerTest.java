// Tests of the Bukkit stand-in: block data, plugin.yml parsing, generation, scheduler, events and the console.
package local.stub.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.MultipleFacing;
import org.bukkit.block.data.type.Cocoa;
import org.bukkit.block.data.type.Leaves;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.StructureGrowEvent;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StubServerTest {

    public static class TestPlugin extends JavaPlugin implements Listener {
        static int grown;

        @Override
        public void onEnable() {
            getServer().getPluginManager().registerEvents(this, this);
            getCommand("hello").setExecutor((s, c, l, a) -> {
                if (a.length == 0) return false;
                s.sendMessage("hi " + a[0]);
                return true;
            });
        }

        @EventHandler
        private static void onGrow(StructureGrowEvent e) {
            grown++;
            e.setCancelled(true);
        }
    }

    @Test
    void blockDataKeepsProperties() {
        BlockData d = Bukkit.createBlockData("minecraft:brown_mushroom_block[down=false,south=false]");
        MultipleFacing f = (MultipleFacing) d;
        assertFalse(f.hasFace(BlockFace.DOWN));
        assertTrue(f.hasFace(BlockFace.UP));
        assertEquals("minecraft:brown_mushroom_block[down=false,east=true,north=true,south=false,up=true,west=true]",
                d.getAsString());
        assertTrue(d.matches(Bukkit.createBlockData(d.getAsString())));
        assertFalse(d.matches(Material.BROWN_MUSHROOM_BLOCK.createBlockData()));
        assertEquals(Material.JUNGLE_WOOD, Bukkit.createBlockData("minecraft:jungle_wood").getMaterial());
        Bisected b = (Bisected) Bukkit.createBlockData(Material.TALL_GRASS);
        b.setHalf(Bisected.Half.TOP);
        assertEquals(Bisected.Half.TOP, ((Bisected) b.clone()).getHalf());
        ((Leaves) Bukkit.createBlockData(Material.JUNGLE_LEAVES)).setDistance(1);
        Cocoa c = (Cocoa) Bukkit.createBlockData(Material.COCOA);
        c.setFacing(BlockFace.EAST);
        assertEquals(BlockFace.EAST, c.getFacing());
        assertFalse(Bukkit.createBlockData(Material.STONE) instanceof Bisected);
        assertThrows(IllegalArgumentException.class, () -> Bukkit.createBlockData("minecraft:stone[foo=bar]"));
        assertTrue(Bukkit.getVersion().contains("1.15.2"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void pluginYamlParses() {
        Map<String, Object> y = PluginYaml.parse("name: X\nversion: '1.0'\ncommands:\n  dwg:\n    usage: /<command> [a|b]\n"
                + "    aliases:\n    - d\n    - w\n  other:\n    aliases: [o, p]\n");
        Map<String, Object> dwg = (Map<String, Object>) ((Map<String, Object>) y.get("commands")).get("dwg");
        assertEquals("1.0", y.get("version"));
        assertEquals("/<command> [a|b]", dwg.get("usage"));
        assertEquals(List.of("d", "w"), dwg.get("aliases"));
        assertEquals(List.of("o", "p"), ((Map<String, Object>) ((Map<String, Object>) y.get("commands")).get("other")).get("aliases"));
    }

    @Test
    void generatesOnceAndPopulatesOnce() {
        StubServer server = new StubServer(new PrintStream(new ByteArrayOutputStream()));
        List<String> calls = new ArrayList<>();
        ChunkGenerator gen = new ChunkGenerator() {
            @Override
            public ChunkData generateChunkData(World world, Random random, int x, int z, BiomeGrid biome) {
                calls.add("gen " + x + " " + z);
                ChunkData data = createChunkData(world);
                data.setRegion(0, 0, 0, 16, 10, 16, Material.STONE);
                biome.setBiome(0, 0, org.bukkit.block.Biome.DESERT);
                return data;
            }

            @Override
            public List<BlockPopulator> getDefaultPopulators(World world) {
                return List.of(new BlockPopulator() {
                    @Override
                    public void populate(World w, Random r, Chunk c) {
                        calls.add("pop " + c.getX() + " " + c.getZ());
                        w.getBlockAt(c.getX() * 16 + 16, 20, c.getZ() * 16).setType(Material.GLASS);
                    }
                });
            }
        };
        World w = server.createWorld("w", 1, gen);
        assertEquals(Material.STONE, w.getBlockAt(3, 9, 3).getType());
        assertEquals(List.of("gen 0 0", "pop 0 0", "gen 1 0"), calls);
        assertEquals(Material.GLASS, w.getBlockAt(16, 20, 0).getType());
        assertEquals(List.of("gen 0 0", "pop 0 0", "gen 1 0", "pop 1 0", "gen 2 0"), calls);
        assertEquals(org.bukkit.block.Biome.DESERT, w.getBiome(0, 0));
        assertEquals(9, w.getHighestBlockYAt(5, 5));
        assertEquals(10, w.getSpawnLocation().getBlockY());
    }

    @Test
    void schedulerRunsOnTicksAndRefusesDisabledPlugins() throws Exception {
        StubServer server = new StubServer(new PrintStream(new ByteArrayOutputStream()));
        TestPlugin plugin = server.loadPlugin(TestPlugin.class, new org.bukkit.plugin.PluginDescriptionFile("T", "1",
                TestPlugin.class.getName(), null, Map.of("hello", Map.of())));
        server.getPluginManager().enablePlugin(plugin);
        int[] runs = new int[2];
        Bukkit.getScheduler().runTaskLater(plugin, () -> runs[0]++, 3);
        var timer = Bukkit.getScheduler().runTaskTimer(plugin, () -> runs[1]++, 0, 1);
        server.tick(2);
        assertEquals(0, runs[0]);
        server.tick(1);
        assertEquals(1, runs[0]);
        timer.cancel();
        server.tick(2);
        assertEquals(3, runs[1]);
        server.shutdown();
        assertThrows(IllegalPluginAccessException.class, () -> Bukkit.getScheduler().runTask(plugin, () -> { }));
    }

    @Test
    void consoleRunsScript(@TempDir Path dir) throws Exception {
        Files.writeString(dir.resolve("plugin.yml"), "name: T\nversion: 2\nmain: " + TestPlugin.class.getName()
                + "\ncommands:\n  hello:\n    usage: /<command> NAME\n");
        TestPlugin.grown = 0;
        String out = Console.runScript(dir, 0, "join ann\ncmd ann hello bob\ncmd ann hello\nconsole hello x\n"
                + "cmd ann nope\ngrow 1 2 3\nblock 1 2 3\nblock 1 2 3 stone\ntop 1 3\ngen 0 0 1 1\n"
                + "spawn ender_signal 1 2 3\nstop\nblock 0 0 0\n");
        assertEquals(String.join("\n", "[INFO] [Server] Loading T v2", "[INFO] [Server] Enabling T v2",
                "ann joined at 0 0 0", "[to ann] hi bob", "[to ann] /hello NAME", "[to CONSOLE] hi x",
                "[to ann] Unknown command: nope", "grow 1 2 3: cancelled", "block 1 2 3: AIR PLAINS",
                "block 1 2 3 set to STONE", "top 1 3: STONE y 2 PLAINS", "generated 4 chunks",
                "ender_signal at 1 2 3 aimed at 1001.0 2.0 3.0", "[INFO] [Server] Disabling T v2", "stopped", ""),
                out.replace(System.lineSeparator(), "\n"));
        assertEquals(1, TestPlugin.grown);
    }
}
