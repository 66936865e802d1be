package studio.priravik.desertoasisdemo.terrain;

import java.util.List;

import org.bukkit.block.Biome;
import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.generation.TerrainSampler;
import studio.priravik.grid.core.ValueMap;
import studio.priravik.material.BlockPreset;

/**
 * The world's terrain from one seed: sand dunes above y 130, and oases where a large-scale noise
 * passes a threshold. An oasis falls to a lake standing up to the sea level, ringed by flat banks
 * at the sea level that rise toward the dunes. Only what RegionWriter and WorldGenerator read is
 * implemented; the other methods throw UnsupportedOperationException.
 */
public final class OasisTerrainSampler implements TerrainSampler {

    private static final int SEA_LEVEL = 70;

    /** oasis noise above this holds the oasis test (biome JUNGLE) */
    private static final double OASIS = 0.5;
    /** past the oasis test, the grass bank rises from the sea level to BANK_TOP over this much noise */
    private static final double BANK = 0.06;
    /** past the oasis test, the lake starts here */
    private static final double LAKE = 0.1;
    /** before the oasis test, the sand rises from BANK_TOP to the dunes over this much noise */
    private static final double RIM = 0.3;
    private static final int BANK_TOP = 84;
    /** the lake floor falls one block per this much noise, down to LAKE_FLOOR */
    private static final double LAKE_SLOPE = 0.01;
    private static final int LAKE_FLOOR = 61;

    private static final int DUNE_BASE = 138;
    private static final int DUNE_HEIGHT = 8;

    /** lava fills y 1 to LAVA_TOP where the lava noise passes LAVA */
    private static final int LAVA_TOP = 6;
    private static final double LAVA = 0.55;

    private final SimplexOctaveGenerator duneNoise;
    private final SimplexOctaveGenerator oasisNoise;
    private final SimplexOctaveGenerator lavaNoise;
    private final ValueMap oasisCondition;
    private final List providers;

    /**
     * @param seed      the world seed
     * @param providers the world's ChunkListProviders, handed out as they are
     */
    public OasisTerrainSampler(long seed, List providers) {
        if(providers != null) {
            this.providers = providers;
        } else throw new NullPointerException();
        // The seeds seed, seed + 1 and seed + 2 keep the three noises apart. Coordinates are
        // divided by 48, 256 and 12, so oases vary far more slowly than dunes.
        duneNoise = new SimplexOctaveGenerator(seed, 3);
        duneNoise.setScale(1 / 48d);
        oasisNoise = new SimplexOctaveGenerator(seed + 1, 2);
        oasisNoise.setScale(1 / 256d);
        lavaNoise = new SimplexOctaveGenerator(seed + 2, 1);
        lavaNoise.setScale(1 / 12d);
        // One lambda over the same noise answers both getBiome and the oasis populator, so biome
        // and trees agree on every column.
        oasisCondition = (x, z) -> getOasisValue(x, z) > OASIS;
    }

    /**
     * The oasis test: true where the column belongs to an oasis (biome JUNGLE). The same test
     * decides the biome, so it can be handed to the oasis tree populator.
     */
    public final ValueMap getOasisCondition() {
        return oasisCondition;
    }

    private double getOasisValue(int x, int z) {
        return oasisNoise.noise(x, z, 0.5, 0.5, true);
    }

    private double getDuneHeight(int x, int z) {
        return DUNE_BASE + DUNE_HEIGHT * duneNoise.noise(x, z, 0.5, 0.5, true);
    }

    @Override
    public final void reset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final double getSeaLevel() {
        return SEA_LEVEL;
    }

    /**
     * The height of the topmost solid block: a lake floor below the sea level, a bank at the sea
     * level, the slope up to the dunes, or the dunes.
     */
    @Override
    public final double getSurfaceHeight(int x, int z) {
        // t is how far the oasis noise passes the oasis test. Example heights: t = 0.15 gives 64,
        // t = 0.08 gives 70, t = 0.03 gives 77, and t = 0 gives 84.
        double t = getOasisValue(x, z) - OASIS;
        // The lake edge at t = 0.1 is 69, one block below the bank at 70. The floor reaches the
        // clamp of 61 at t = 0.18.
        if(t >= LAKE)
            return Math.max(LAKE_FLOOR, SEA_LEVEL - 1 - (t - LAKE) / LAKE_SLOPE);
        if(t >= BANK)
            return SEA_LEVEL;
        if(t >= 0)
            return SEA_LEVEL + (BANK_TOP - SEA_LEVEL) * (BANK - t) / BANK;
        // At t = 0 both this and the bank slope give 84, and at t = -0.3 this reaches the dune
        // height, so the rim has no step.
        if(t >= -RIM)
            return BANK_TOP + (getDuneHeight(x, z) - BANK_TOP) * -t / RIM;
        return getDuneHeight(x, z);
    }

    @Override
    public final double getMaxHeight() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final double getTemperature(int x, int z) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final double getHumidity(int x, int z) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final double getErosion(int x, int z) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final double getDepthScale() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final double sampleOctaves(int x, int y, int z, double frequency, double amplitude) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final double sampleDensity(int x, int y, int z, double frequency, double amplitude) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final double sampleRidges(int x, int y, int z, double frequency, double amplitude) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final double sampleSpline(int x, int y, int z, double frequency, double amplitude) {
        throw new UnsupportedOperationException();
    }

    /**
     * The lava density: positive inside a lava pocket, which fills y 1 to 6 where the lava noise
     * passes its threshold; negative everywhere else.
     */
    @Override
    public final double getDensity(int x, int y, int z) {
        // Within y 1 to 6 the value ignores y, so a pocket fills that whole span of the column.
        // Example: noise 0.7 gives 0.15.
        if(y < 1 || y > LAVA_TOP)
            return -1;
        return lavaNoise.noise(x, z, 0.5, 0.5, true) - LAVA;
    }

    @Override
    public final BlockPreset getColumn(int x, int z) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final BlockPreset getChunkSlice(int x, int z, int width, int height) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final BlockPreset getSubregion(int x, int y, int z, int radius) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final BlockPreset getCarved(int x, int y, int z, int radius) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final List getChunkListProviders() {
        // Returns the live list, so providers that DistanceUtil adds after construction are handed
        // out too.
        return providers;
    }

    @Override
    public final Biome getBiome(int x, int z) {
        // JUNGLE wherever the oasis test holds, including lakes and banks; everything else is
        // DESERT.
        return oasisCondition.getValue(x, z) ? Biome.JUNGLE : Biome.DESERT;
    }
}
