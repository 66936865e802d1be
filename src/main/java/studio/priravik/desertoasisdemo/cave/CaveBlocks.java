/*
 * Holds the two noise samplers and the three block presets that CaveGenerator's sphere pass reads,
 * with setters that return the same instance so calls can be chained; setBlocks refuses any null
 * preset, while the noise setters store whatever they are given.
 */
package studio.priravik.desertoasisdemo.cave;

import studio.priravik.generation.NoiseSampler3D;
import studio.priravik.material.BlockPreset;

public final class CaveBlocks {

    NoiseSampler3D edgeNoise;
    NoiseSampler3D fillNoise;
    BlockPreset stoneBlock;
    BlockPreset crustBlock;
    BlockPreset airBlock;
    /**
     * Starts at 0 through defaultDepth, and nothing shown here changes it.
     */
    private int depth;
    
    {
        depth = defaultDepth();
    }
    
    private CaveBlocks self() {
        return this;
    }
    
    public final CaveBlocks setEdgeNoise(NoiseSampler3D noise) {
        this.edgeNoise = noise;
        return self();
    }
    
    public final CaveBlocks setBlocks(BlockPreset stone, BlockPreset crust, BlockPreset air) {
        if (stone == null || crust == null || air == null) throw new NullPointerException();
        this.stoneBlock = stone;
        this.crustBlock = crust;
        this.airBlock = air;
        return self();
    }

    public final CaveBlocks setFillNoise(NoiseSampler3D fillNoise) {
        this.fillNoise = fillNoise;
        return self();
    }
    
    private static int defaultDepth() {
        return 0;
    }
    
}
