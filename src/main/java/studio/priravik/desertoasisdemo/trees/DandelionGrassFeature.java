/*
 * Scatters randomly chosen small plants over one 16 by 16 area of a schematic, starting at the
 * given corner. A Random seeded from the start position and the seed drives the plant count, each
 * column choice and each plant type, so the same inputs always give the same plants. The remaining
 * methods report a fixed 1 by 2 by 1 size, a zero offset, an empty source and the name. The
 * private density helpers keep one value per block of a 16 by 256 by 16 area, addressed by local
 * coordinates, with setChunkPosition choosing the chunk they accept.
 */
package studio.priravik.desertoasisdemo.trees;

import java.util.HashSet;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import studio.priravik.util.WeightedRandomList;
import studio.priravik.desertoasisdemo.feature.EmptyFeature;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.FeatureSource;
import studio.priravik.material.BlockPreset;
import studio.priravik.material.PlantType;
import studio.priravik.schematic.Schematic;

public final class DandelionGrassFeature implements ChunkPopulator {
    private Set airBlocks;
    private Set spawnBlocks;
    private WeightedRandomList plantWeights;
    private int minimumLevel;
    private int maximumLevel;
    private int spreadRadius;
    private int baseCount;
    private int countRange;
    private int surfaceY;
    private int searchRange;
    private long seed;

    private double[][][] densityCache;
    private int chunkX;
    private int chunkZ;

    /**
     * Only this constructor fills in the block sets, the plant weights and the counts. The no-arg
     * constructor leaves them null or zero, so populate throws if it is used.
     */
    public DandelionGrassFeature(long seed) {
        this.airBlocks = new HashSet();
        this.spawnBlocks = new HashSet();
        this.plantWeights = new WeightedRandomList();
        this.baseCount = 70;
        this.countRange = 180;
        this.surfaceY = 70;
        this.seed = seed;
        // These sets go to createSurfaceFinder as its air set and its spawn set.
        this.airBlocks.add(BlockPreset.AIR);
        this.airBlocks.add(BlockPreset.CAVE_AIR);
        this.spawnBlocks.add(BlockPreset.GRASS_BLOCK);
        this.spawnBlocks.add(BlockPreset.COARSE_DIRT);
        this.spawnBlocks.add(BlockPreset.DIRT);
        // The weights add up to 106, so grass carries 68 of them and each of the rarest plants
        // carries 1.
        plantWeights.add(PlantType.GRASS, 68);
        plantWeights.add(PlantType.TALL_GRASS, 5);
        plantWeights.add(PlantType.FERN, 15);
        plantWeights.add(PlantType.TALL_FERN, 5);
        plantWeights.add(PlantType.FLOWER_DANDELION, 5);
        plantWeights.add(PlantType.RED_MUSHROOM, 1);
        plantWeights.add(PlantType.BROWN_MUSHROOM, 1);
        plantWeights.add(PlantType.FLOWER_ALLIUM, 1);
        plantWeights.add(PlantType.BAMBOO_BABY, 2);
        plantWeights.add(PlantType.BAMBOO_SHORT, 2);
        plantWeights.add(PlantType.BAMBOO_TALL, 1);
        plantWeights.build();
    }

    @Override
    public final void populate(Schematic world, int startX, int startY, int startZ) {
        if (world == null)
            throw new NullPointerException();
        // Objects.hash mixes the three start coordinates with the seed, so each area gets its own
        // repeatable sequence.
        var random = new Random(Objects.hash(startX, startY, startZ, seed));
        // With baseCount 70 and countRange 180 there are 70 to 249 tries, and this draw comes
        // first, so adding or moving random calls shifts every later plant.
        var additionalCount = random.nextInt(countRange);
        var finder = world.createSurfaceFinder(airBlocks, spawnBlocks);
        for (int plant = 0; plant < baseCount + additionalCount; plant++) {
            // Each try picks a column within the 16 blocks from startX and startZ, for example
            // startX 32 gives 32 to 47.
            var coordX = random.nextInt(16) + startX;
            var coordZ = random.nextInt(16) + startZ;
            var coordY = finder.findSurface(coordX, coordZ, surfaceY, 2);
            // A null result skips the try without drawing a plant type, so a failed try uses only
            // the two coordinate draws.
            if (coordY != null) {
                var type = (PlantType) plantWeights.pick(random);
                var feature = type.buildFeature();
                // The offset is set to the negated target position before pasting the plant's
                // feature.
                feature.setOffset(-coordX, -coordY, -coordZ);
                world.paste(feature);
            }

        }

    }

    @Override
    public final Schematic getWorld() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final int getWidth() {
        return 1;
    }

    @Override
    public final int getHeight() {
        return 2;
    }

    @Override
    public final int getDepth() {
        return 1;
    }

    @Override
    public final int[] getOffset() {
        return new int[]{0, 0, 0};
    }

    @Override
    public final FeatureSource getSource() {
        return EmptyFeature.getInstance();
    }

    @Override
    public final String getName() {
        return "dandelion_grass";
    }

    public DandelionGrassFeature() {
        densityCache = new double[16][256][16];
    }

    private double getDensity(int x, int y, int z) {
        if (y < 0 || y > 255)
            throw new IllegalArgumentException();
        // Subtracting x rounded down to a multiple of 16 gives a local index from 0 to 15 even for
        // negative x, for example -3 >> 4 is -1, << 4 is -16, and -3 + 16 gives 13.
        return densityCache[x - (x >> 4 << 4)][y][z - (z >> 4 << 4)];
    }

    private void setDensity(int x, int y, int z, double value) {
        // Positions outside the height range or the current chunk are dropped silently, unlike
        // getDensity, which throws on a bad y.
        if (y < 0 || y > 255 || !isInChunk(x, z))
            return;
        densityCache[x - (x >> 4 << 4)][y][z - (z >> 4 << 4)] = value;
    }

    private void setMaxDensity(int x, int y, int z, double value) {
        if (y < 0 || y > 255 || !isInChunk(x, z))
            return;
        var x2 = x - (x >> 4 << 4);
        var z2 = z - (z >> 4 << 4);
        // Only raises the stored value, so repeated calls keep the largest; setMinDensity below
        // keeps the smallest.
        if (densityCache[x2][y][z2] < value)
            densityCache[x2][y][z2] = value;
    }

    private void setMinDensity(int x, int y, int z, double value) {
        if (y < 0 || y > 255 || !isInChunk(x, z))
            return;
        var x2 = x - (x >> 4 << 4);
        var z2 = z - (z >> 4 << 4);
        if (densityCache[x2][y][z2] > value)
            densityCache[x2][y][z2] = value;
    }

    private void fillDensity(double value) {
        for (int x = 0; x < 16; x++)
            for (int y = 0; y < 256; y++)
                for (int z = 0; z < 16; z++) {
                    this.densityCache[x][y][z] = value;
                }
    }

    private void setChunkPosition(int chunkX, int chunkZ) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    private boolean isInChunk(int x, int z) {
        // The chunk covers chunkX * 16 up to 15 more, for example chunkX 2 accepts x from 32 to 47
        // and chunkX -1 accepts -16 to -1.
        if (x < chunkX << 4 || x >= (chunkX << 4) + 16)
            return false;
        if (z < chunkZ << 4 || z >= (chunkZ << 4) + 16)
            return false;
        return true;
    }
}
