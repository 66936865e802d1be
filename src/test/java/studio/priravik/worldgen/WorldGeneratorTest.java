/*
 * Tests WorldGenerator.generate for chunk (0, 0) on a fresh 16 × 256 × 16 Schematic, with a
 * BiomeGrid that ignores biomes. generator sends logged messages into log. feature gives a
 * provider whose recording populator sits only at chunk (0, 0) with slot 3, 5, and it appends its
 * name and position to placed. The tests cover registration, that a failing provider or listener
 * leaves later calls unblocked, that every good layer is filled before generate returns, and how
 * DiscFeature heights pick or refuse a placement.
 */
package studio.priravik.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.block.Biome;
import org.bukkit.generator.ChunkGenerator.BiomeGrid;
import org.junit.jupiter.api.Test;

import local.stub.server.StubServer;
import studio.priravik.desertoasisdemo.feature.DiscFeature;
import studio.priravik.desertoasisdemo.terrain.DistanceUtil;
import studio.priravik.generation.ChunkListProvider;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.FeatureSource;
import studio.priravik.generation.GeneratorSlot;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

class WorldGeneratorTest {

    /**
     * JUnit 5 makes a new test instance per test method by default, so log and placed start empty
     * in each test.
     */
    private final List<String> log = new ArrayList<>();
    private final List<String> placed = new ArrayList<>();

    private WorldGenerator generator() {
        // Constructed only for its side effect; the object is not kept.
        new StubServer(System.out);
        // An anonymous logger, so the handler only records this generator's messages; it stores
        // the raw message, unformatted.
        Logger logger = Logger.getAnonymousLogger();
        logger.addHandler(new Handler() {
            public void publish(LogRecord r) { log.add(r.getMessage()); }
            public void flush() {}
            public void close() {}
        });
        return new WorldGenerator(logger);
    }

    /** A one-block populator at chunk (0, 0) that records where it was placed. */
    private ChunkListProvider feature(String name, FeatureSource source) {
        ChunkPopulator populator = new ChunkPopulator() {
            public void populate(Schematic world, int x, int y, int z) { placed.add(name + " " + x + " " + y + " " + z); }
            public Schematic getWorld() { return null; }
            public int getWidth() { return 1; }
            public int getHeight() { return 1; }
            public int getDepth() { return 1; }
            public int[] getOffset() { return new int[3]; }
            public FeatureSource getSource() { return source; }
            public String getName() { return name; }
        };
        // The slot's 3 and 5 come back as x and z in placed, as in "disc 3 70 5".
        return (x, z) -> x == 0 && z == 0 ? List.of(new GeneratorSlot(populator, 3, 5)) : List.of();
    }

    private static Schematic generate(WorldGenerator gen, String world) {
        return generate(gen, world, new Schematic("chunk", 16, 256, 16, 0, 0, 0));
    }

    private static Schematic generate(WorldGenerator gen, String world, Schematic chunk) {
        gen.generate(world, 0, 0, chunk, new BiomeGrid() {
            public Biome getBiome(int x, int z) { return null; }
            public Biome getBiome(int x, int y, int z) { return null; }
            public void setBiome(int x, int z, Biome b) {}
            public void setBiome(int x, int y, int z, Biome b) {}
        });
        return chunk;
    }

    @Test
    void aWorldIsRegisteredOnceAndAnUnknownOneIsRefused() {
        WorldGenerator gen = generator();
        // No providers, so the chunk gets terrain only.
        gen.registerWorld("world", new DistanceUtil(3, new ArrayList(), false));
        assertThrows(IllegalArgumentException.class, () -> gen.registerWorld("world", new DistanceUtil(3, new ArrayList(), false)));
        assertThrows(IllegalArgumentException.class, () -> generate(gen, "nether"));
        // The refused call gave its permit back, so the registered world still generates.
        Schematic chunk = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> generate(gen, "world"));
        // Bedrock at 0, 0, 0 shows the chunk really was generated.
        assertEquals(BlockPreset.BEDROCK, chunk.getBlock(0, 0, 0));
    }

    @Test
    void aThrowingListenerOrProviderGivesThePermitBack() {
        WorldGenerator gen = generator();
        gen.registerWorld("world", new DistanceUtil(3, new ArrayList(), false));
        gen.registerWorld("broken", new DistanceUtil(3, List.of((ChunkListProvider) (x, z) -> { throw new IllegalStateException("provider"); }), false));
        assertThrows(IllegalStateException.class, () -> generate(gen, "broken"));
        // Added after the broken world's call. Because it throws for every chunk, both later calls
        // fail even on the good world.
        gen.addListener((cx, cz, count, time, average) -> { throw new IllegalStateException("listener"); });
        // Each failed call gave its permit back, so the next one does not block.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            assertThrows(IllegalStateException.class, () -> generate(gen, "world"));
            assertThrows(IllegalStateException.class, () -> generate(gen, "world"));
        });
    }

    @Test
    void everyLayerIsStampedBeforeGenerateReturnsEvenWhenOneLayerFails() {
        WorldGenerator gen = generator();
        gen.registerWorld("world", new DistanceUtil(3, new ArrayList(), false));
        // The lowest layer fails at once, every other layer starts a little later.
        Schematic chunk = generate(gen, "world", new Schematic("chunk", 16, 256, 16, 0, 0, 0) {
            public boolean setBlock(Object block, int x, int y, int z) {
                if (y < 16) throw new IllegalStateException("layer 0");
                // Only the block at x = z = 0 on a multiple of 16 sleeps, which delays each layer
                // above the first by 100 ms. If generate returned early, cells above y 15 would
                // still be null.
                if (x == 0 && z == 0 && y % 16 == 0) try { Thread.sleep(100); } catch (InterruptedException e) {}
                return super.setBlock(block, x, y, z);
            }
        });
        List<String> empty = new ArrayList<>();
        // Only y 16 and up is checked, since the layer from 0 to 15 threw; null marks a cell that
        // was never set.
        chunk.forEachBlock((block, x, y, z) -> { if (y >= 16 && block == null) empty.add(x + " " + y + " " + z); });
        assertEquals(List.of(), empty);
    }

    @Test
    void aFeatureIsPlacedOnTheFirstMatchingHeightUnlessAColumnHasNoHeight() {
        WorldGenerator gen = generator();
        // The disc range 70 to 85 fits the chunk. The flat range 260 to 300 lies above the
        // 256-high chunk.
        gen.registerWorld("world", new DistanceUtil(3, List.of(feature("disc", new DiscFeature(0, 70, 85)),
                feature("flat", new DiscFeature(0, 260, 300))), false));
        generate(gen, "world");
        // The disc is placed at the low end of its range, 70. The flat feature is not placed at
        // all, and its refusal is the only log line.
        assertEquals(List.of("disc 3 70 5"), placed);
        assertEquals(List.of("columnInfo with illegal vertical range 255 260"), log);
    }
}
