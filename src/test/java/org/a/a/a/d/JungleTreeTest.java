/*
 * Checks, for tree seeds 0 through 19, that every west-facing cocoa pod in a medium jungle tree's
 * schematic has jungle bark or a vertical jungle log right at x - 1, and that at least one pod
 * turns up. The tree is given an empty stub feature source.
 */
package org.a.a.a.d;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import local.stub.server.StubServer;
import studio.priravik.generation.ColumnChanges;
import studio.priravik.generation.FeatureSource;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

class JungleTreeTest {

    @Test
    void everyCocoaPodHangsOnTheTreesWood() {
        new StubServer(System.out);
        FeatureSource source = new FeatureSource() {
            public List getColumns(int x, int z) { return List.of(); }
            public ColumnChanges createFeature(int x, int z, Schematic schematic) { return null; }
        };
        List<String> pods = new ArrayList<>(), loose = new ArrayList<>();
        for (long seed = 0; seed < 20; seed++) {
            Schematic tree = new MediumJungleTreeFeature(seed, source).getWorld();
            // The loop's seed is copied into an effectively final local so the lambda below can
            // capture it.
            long s = seed;
            tree.forEachBlock((block, x, y, z) -> {
                if (block != BlockPreset.COCOA_WEST) return;
                pods.add(s + ": " + x + " " + y + " " + z);
                // inBounds is tested first, so a pod on the schematic's west edge counts as loose
                // and getBlock is never called outside the schematic.
                if (!tree.inBounds(x - 1, y, z) || !((BlockPreset) tree.getBlock(x - 1, y, z)).isOneOf(BlockPreset.JUNGLE_BARK, BlockPreset.JUNGLE_LOG_Y))
                    loose.add(s + ": " + x + " " + y + " " + z);
            });
        }
        // Without this check the test would pass when no seed yields a pod at all.
        assertTrue(pods.size() > 0);
        // Comparing with an empty list puts every loose pod's seed and position into the failure
        // message.
        assertEquals(List.of(), loose);
    }
}
