package studio.priravik.desertoasisdemo.cave;

import studio.priravik.generation.NoiseSampler3D;
import studio.priravik.material.BlockPreset;

/**
 * Fluent settings holder: every setter returns this so calls can be chained. Fields are
 * package-private and start at the defaults shown.
 */
public final class RoomConfig {

    NoiseSampler3D shape;
    double height = 6.0D;
    double leafRadius = 2.0D;
    double spread = 6.0D;
    boolean roots = true;
    boolean trunk = true;
    boolean canopy = true;
    int depth = 0;

    BlockPreset leafType = BlockPreset.OAK_LEAVES;
    BlockPreset barkType = BlockPreset.OAK_BARK;

    public final RoomConfig setShape(NoiseSampler3D shape) {
        this.shape = shape;
        return this;
    }

    private RoomConfig setRoots(boolean has) {
        roots = has;
        return this;
    }

    private RoomConfig setTrunk(boolean has) {
        trunk = has;
        return this;
    }

    private RoomConfig setCanopy(boolean has) {
        canopy = has;
        return this;
    }

    private RoomConfig setDepth(int depth) {
        this.depth = depth;
        return this;
    }

    /**
     * Overwrites all three size fields together, replacing the defaults 6, 2 and 6 with 4, 3 and
     * 4.
     */
    public final RoomConfig useSmallSize() {
        this.height = 4.0D;
        this.leafRadius = 3.0D;
        this.spread = 4.0D;
        return this;
    }

    /**
     * A null leaves preset throws before any field changes. The bark preset is stored exactly as
     * passed.
     */
    public final RoomConfig setMaterials(BlockPreset leaves, BlockPreset bark) {
        if(leaves != null) this.leafType = leaves;
        else throw new NullPointerException();
        this.barkType = bark;
        return this;
    }

    /**
     * Ends the chain; the config is used as it is.
     */
    public final RoomConfig build() {
        return this;
    }
}
