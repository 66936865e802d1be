package studio.priravik.desertoasisdemo.terrain;

import java.util.ArrayList;
import java.util.List;

import studio.priravik.generation.GenerationContext;
import studio.priravik.generation.TerrainSampler;
import studio.priravik.material.BlockPreset;
import studio.priravik.material.SafeSpawnFinder;

/**
 * One world's generation context: its seed, a clock, and the terrain sampler that hands out the
 * world's ChunkListProviders together with the caller's features.
 */
public final class DistanceUtil implements GenerationContext {

    private final long seed;
    private final OasisTerrainSampler sampler;
    private long time;

    /**
     * @param seed     the world seed
     * @param features ChunkListProviders handed out beside the world's own
     * @param enabled  switches on the world's own seeded providers
     */
    public DistanceUtil(long seed, List features, boolean enabled) {
        if(features == null) throw new NullPointerException();
        this.seed = seed;
        // A copy, so the world's own providers never land in the caller's list, and later changes
        // to that list do not reach the sampler.
        List providers = new ArrayList(features);
        // Built before the world's own providers are added, because OasisGenerator needs its oasis
        // test. The sampler keeps this same list, so it still hands them out.
        this.sampler = new OasisTerrainSampler(seed, providers);
        if(enabled) {
            // The world's own seeded providers: the oasis trees, given the test that also decides
            // the biome, the plants and the caves.
            providers.add(new OasisGenerator(seed, sampler.getOasisCondition()));
            providers.add(new LayeredChunkGenerator(seed));
            providers.add(new ScheduledChunkGenerator(seed));
            providers.add(new SafeSpawnFinder(seed, BlockPreset.BEDROCK));
        }
    }

    @Override
    public final TerrainSampler getSampler() {
        return sampler;
    }

    @Override
    public final int getSeed() {
        // Drops the high 32 bits. Example: seed 4294967301 (2^32 + 5) gives 5, while the sampler
        // and providers got the full long.
        return (int) seed;
    }

    @Override
    public final synchronized void tick() {
        // Synchronized together with getTime, so ticks from several threads are not lost.
        time++;
    }

    @Override
    public final synchronized long getTime() {
        return time;
    }
}
