package studio.priravik.desertoasisdemo.trees;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import local.stub.server.StubServer;
import studio.priravik.desertoasisdemo.terrain.DistanceUtil;
import studio.priravik.generation.ChunkListProvider;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.GeneratorSlot;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

class OasisPlantsTest {

    /** 16x256x16 of air with land at y top for x < 8 and, for x >= 8, water from top - 8 to top on gravel. */
    private static Schematic world(BlockPreset land, int top) {
        // Land at x 0 to 7 lies only at y top. At x 8 to 15 water fills y top - 8 to top, with
        // gravel at top - 9.
        Schematic world = new Schematic("oasis", 16, 256, 16, 0, 0, 0);
        world.fill(BlockPreset.AIR);
        for(int x = 0; x < 16; x++)
            for(int z = 0; z < 16; z++)
                for(int y = top - 9; y <= top; y++)
                    world.setBlock(x < 8 ? (y == top ? land : BlockPreset.AIR) : y == top - 9 ? BlockPreset.GRAVEL : BlockPreset.WATER, x, y, z);
        return world;
    }

    /**
     * Populates world(land, top) from 40 origins and gives the changed blocks {x, y, z}; each must
     * stand in an unbroken column on ground at groundY.
     */
    private static List<int[]> plants(ChunkPopulator populator, BlockPreset land, int top, BlockPreset ground, int groundY) {
        // A second, untouched copy to compare against.
        Schematic world = world(land, top), before = world(land, top);
        // The same populator runs from 40 origins, y 0 to 39, to cover its random choices.
        for(int origin = 0; origin < 40; origin++)
            populator.populate(world, 0, origin, 0);
        List<int[]> placed = new ArrayList<>();
        world.forEachBlock((block, x, y, z) -> {
            if(block == before.getBlock(x, y, z)) return;
            placed.add(new int[] {x, y, z});
            String where = block + " at " + x + " " + y + " " + z;
            // Every changed block must be above groundY, in a column whose block at groundY was
            // the expected ground.
            assertTrue(y > groundY && before.getBlock(x, groundY, z) == ground, where + " not on " + ground + " at " + groundY);
            // Every block between the ground and the plant must be changed too, so no plant hangs
            // over an untouched gap.
            for(int below = groundY + 1; below < y; below++)
                assertTrue(world.getBlock(x, below, z) != before.getBlock(x, below, z), where + " floats");
        });
        return placed;
    }

    /** Plants on ground at groundY when the land is at top, none when all lies 3 lower, below the search. */
    private static List<int[]> onlyOn(ChunkPopulator populator, BlockPreset land, int top, BlockPreset ground, int groundY) {
        // The same world 3 blocks lower must get no plants, since the search starts at a fixed
        // height.
        assertEquals(0, plants(populator, land, top - 3, ground, groundY - 3).size(), "plants below the search start");
        List<int[]> placed = plants(populator, land, top, ground, groundY);
        assertFalse(placed.isEmpty());
        return placed;
    }

    @Test
    void plantsGrowOnlyOnTheirGroundFoundFromTheirHeight() {
        new StubServer(System.out);
        onlyOn(new DandelionGrassFeature(3), BlockPreset.GRASS_BLOCK, 70, BlockPreset.GRASS_BLOCK, 70);
        onlyOn(new LilyPadFeature(3), BlockPreset.GRASS_BLOCK, 70, BlockPreset.WATER, 70);
        // Gravel lies at 70 - 9 = 61 under the water.
        onlyOn(new WaterPlantsFeature(3), BlockPreset.GRASS_BLOCK, 70, BlockPreset.GRAVEL, 61);
        // Column 7 is the last land column, beside the water at x 8.
        for(int[] cane : onlyOn(new DecorationFeatures(3), BlockPreset.GRASS_BLOCK, 70, BlockPreset.GRASS_BLOCK, 70))
            assertEquals(7, cane[0], "sugar cane away from the water");
        // The desert's plants as the world hands them on, in ScheduledChunkGenerator's slot.
        ChunkListProvider desertPlants = (ChunkListProvider) new DistanceUtil(3, List.of(), true).getSampler().getChunkListProviders().get(2);
        ChunkPopulator desert = ((GeneratorSlot) desertPlants.getSlots(0, 0).get(0)).getGenerator();
        onlyOn(desert, BlockPreset.SAND, 130, BlockPreset.SAND, 130);
        // At the same height but on grass, the desert plants place nothing.
        assertEquals(0, plants(desert, BlockPreset.GRASS_BLOCK, 130, BlockPreset.SAND, 130).size(), "desert plants on grass");
    }
}
