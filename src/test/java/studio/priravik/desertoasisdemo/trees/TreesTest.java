/*
 * Builds a MediumJungleTree from each of 200 seeds and checks that every COCOA_WEST block has
 * JUNGLE_BARK or JUNGLE_LOG_Y at x − 1, and that at least one such pod appears across all seeds.
 */
package studio.priravik.desertoasisdemo.trees;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import local.stub.server.StubServer;
import studio.priravik.desertoasisdemo.feature.EmptyFeature;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

class TreesTest {

    @Test
    void cocoaPodsHangOnTheTrunk() {
        new StubServer(System.out);
        // One-element array, because the lambda can only capture effectively final locals but
        // still needs to count.
        int[] pods = new int[1];
        for(long seed = 0; seed < 200; seed++) {
            Schematic tree = new MediumJungleTree(seed, EmptyFeature.getInstance()).getWorld();
            tree.forEachBlock((block, x, y, z) -> {
                if(block != BlockPreset.COCOA_WEST) return;
                pods[0]++;
                Object west = tree.getBlock(x - 1, y, z);
                assertTrue(west == BlockPreset.JUNGLE_BARK || west == BlockPreset.JUNGLE_LOG_Y,
                        "pod at " + x + " " + y + " " + z + " hangs on " + west);
            });
        }
        // Without this, a run that produced no pods would pass while checking nothing.
        assertTrue(pods[0] > 0);
    }
}
