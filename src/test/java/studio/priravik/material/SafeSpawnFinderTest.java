/*
 * Tests SafeSpawnFinder's per-chunk cave slots. roll collects the generator of chunks (0, 0) to (n
 * − 1, 0), or null where there is none, and kinds codes each chunk 0, 1 or 2 by which of exactly
 * two distinct generators is more frequent. The first test checks the rates over 20000 chunks and
 * that a second finder with the same seed repeats the sequence. The second runs both caves on a
 * stone and bedrock block and checks where they carved.
 */
package studio.priravik.material;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.junit.jupiter.api.Test;

import local.stub.server.StubServer;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.GeneratorSlot;
import studio.priravik.schematic.Schematic;

class SafeSpawnFinderTest {

    /** The cave of each chunk (cx, 0), null for none; a slot sits on the chunk's lowest corner. */
    private static List<ChunkPopulator> roll(SafeSpawnFinder finder, int chunks) {
        List<ChunkPopulator> caves = new ArrayList<>();
        for(int cx = 0; cx < chunks; cx++) {
            List<GeneratorSlot> slots = finder.getSlots(cx, 0);
            assertTrue(slots.size() <= 1, "chunk " + cx);
            for(GeneratorSlot slot : slots)
                assertEquals(cx * 16 + " 0", slot.getChunkX() + " " + slot.getChunkZ());
            caves.add(slots.isEmpty() ? null : slots.get(0).getGenerator());
        }
        return caves;
    }

    /** Per chunk: 0 no cave, 1 the more frequent (common) cave, 2 the other (rare) one. */
    private static List<Integer> kinds(List<ChunkPopulator> caves) {
        List<ChunkPopulator> found = caves.stream().filter(Objects::nonNull).distinct().toList();
        // Fails unless both caves have appeared at least once; the frequency comparison below
        // needs two.
        assertEquals(2, found.size());
        // On equal counts the second generator found is taken as the common one.
        ChunkPopulator common = Collections.frequency(caves, found.get(0)) > Collections.frequency(caves, found.get(1))
                ? found.get(0) : found.get(1);
        return caves.stream().map(c -> c == null ? 0 : c == common ? 1 : 2).toList();
    }

    @Test
    void aboutSevenPercentOfChunksGetACommonCaveAndSevenPerMilleOfTheRestARareOne() {
        new StubServer(System.out);
        int n = 20000;
        List<Integer> kinds = kinds(roll(new SafeSpawnFinder(11, BlockPreset.LAVA), n));
        assertEquals(kinds, kinds(roll(new SafeSpawnFinder(11, BlockPreset.LAVA), n)), "same seed");
        int common = Collections.frequency(kinds, 1), rare = Collections.frequency(kinds, 2);
        assertEquals(0.07, common / (double) n, 0.01);
        // The rare rate is measured only among chunks without a common cave. With about 1400
        // common out of 20000, roughly 0.007 × 18600 ≈ 130 rare caves are expected, within ±0.002.
        assertEquals(0.007, rare / (double) (n - common), 0.002);
    }

    @Test
    void aCaveCarvesOnlyFromY20To64AndNeverBedrock() {
        new StubServer(System.out);
        // Stone with bedrock in every other block and all along y 0, around x = z = 0.
        Schematic world = new Schematic("rock", 48, 100, 48, 24, 0, 24);
        world.forEachBlock((block, x, y, z) -> world.setBlock(y == 0 || (x + y + z) % 2 == 0 ? BlockPreset.BEDROCK : BlockPreset.STONE, x, y, z));
        // Both caves, the common and the rare one, each from four origins.
        for(ChunkPopulator cave : roll(new SafeSpawnFinder(11, BlockPreset.LAVA), 3000).stream().filter(Objects::nonNull).distinct().toList())
            for(int y = 0; y < 4; y++)
                cave.populate(world, 0, y, 0);
        int[] carved = {0};
        world.forEachBlock((block, x, y, z) -> {
            String where = block + " at " + x + " " + y + " " + z;
            // Bedrock must survive everywhere it was placed. Any other block that is no longer
            // stone must be CAVE_AIR with y from 20 to 64.
            if(y == 0 || (x + y + z) % 2 == 0) assertEquals(BlockPreset.BEDROCK, block, where);
            else if(block != BlockPreset.STONE) {
                assertTrue(block == BlockPreset.CAVE_AIR && y >= 20 && y <= 64, where);
                carved[0]++;
            }
        });
        assertTrue(carved[0] > 0);
    }
}
