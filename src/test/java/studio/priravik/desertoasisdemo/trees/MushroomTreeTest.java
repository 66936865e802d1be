/*
 * Checks MushroomTreeBuilder's hat. With no shape function set, the mushroom still gets a hat over
 * both air and sand. Once sand is added through addBlocks, a mushroom over sand gets no hat
 * blocks, whether addBlocks comes before the setDeviation call or between two of them.
 */
package studio.priravik.desertoasisdemo.trees;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import local.stub.server.StubServer;
import studio.priravik.desertoasisdemo.feature.EmptyFeature;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

class MushroomTreeTest {

    /** Hat blocks the builder's mushroom draws in a 32x64x32 world filled with ground. */
    private static int hatBlocks(MushroomTreeBuilder builder, BlockPreset ground) {
        // Every call uses the same size, blocks and seed 3, so only the calls made before and the
        // ground differ from one call to the next.
        builder.setRadiusRange(3, 1).setHeight(8).setRadius(5).setSpread(1.2).setSize(16, 32, 16).setSeed(3)
                .setBlocks(BlockPreset.MUSHROOM_STEM, BlockPreset.BROWN_MUSHROOM_BLOCK, BlockPreset.RED_MUSHROOM_BLOCK)
                .setBlockState(EmptyFeature.getInstance());
        Schematic world = new Schematic("mushroom", 32, 64, 32, 0, 0, 0);
        world.fill(ground);
        // The mushroom is placed at 16, 20, 16, the middle of the 32-wide world in x and z.
        builder.build().populate(world, 16, 20, 16);
        AtomicInteger hat = new AtomicInteger();
        // Only brown and red blocks are counted, so the stem never adds to the total.
        world.forEachBlock((block, x, y, z) -> {
            if(block == BlockPreset.BROWN_MUSHROOM_BLOCK || block == BlockPreset.RED_MUSHROOM_BLOCK) hat.incrementAndGet();
        });
        return hat.get();
    }

    @Test
    void hatHasADefaultShapeAndSparesTheAddedBlocksInAnyOrder() {
        new StubServer(System.out);
        assertTrue(hatBlocks(new MushroomTreeBuilder().setDeviation(0.2), BlockPreset.AIR) > 0, "no hat without setShapeFunction");
        assertTrue(hatBlocks(new MushroomTreeBuilder().setDeviation(0.2), BlockPreset.SAND) > 0, "no hat over sand nobody added");
        // Adding sand makes an all-sand world yield no hat blocks at all.
        assertEquals(0, hatBlocks(new MushroomTreeBuilder().addBlocks(BlockPreset.SAND).setDeviation(0.2), BlockPreset.SAND));
        // A second setDeviation after addBlocks still leaves the sand added.
        assertEquals(0, hatBlocks(new MushroomTreeBuilder().setDeviation(0.2).addBlocks(BlockPreset.SAND).setDeviation(0.3), BlockPreset.SAND));
    }
}
