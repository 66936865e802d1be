/*
 * Chainable room config with three radii, three feature flags, a depth and two block presets, each
 * with a default. Its noise shape stays null until setShape is called. Every public method mutates
 * this instance and returns it.
 */
package studio.priravik.desertoasisdemo.cave;

import studio.priravik.generation.NoiseSampler3D;
import studio.priravik.material.BlockPreset;

public final class RoomConfig {

    NoiseSampler3D shape;
    double radiusX = 6.0D;
    double radiusY = 2.0D;
    double radiusZ = 6.0D;
    boolean hasStalactites = true;
    boolean hasRim = true;
    boolean hasVines = true;
    int depth = 0;

    BlockPreset leafType = BlockPreset.OAK_LEAVES;
    BlockPreset barkType = BlockPreset.OAK_BARK;

    public final RoomConfig setShape(NoiseSampler3D shape) {
        this.shape = shape;
        return this;
    }

    private RoomConfig setStalactites(boolean has) {
        hasStalactites = has;
        return this;
    }

    private RoomConfig setRim(boolean has) {
        hasRim = has;
        return this;
    }

    private RoomConfig setVines(boolean has) {
        hasVines = has;
        return this;
    }

    private RoomConfig setDepth(int depth) {
        this.depth = depth;
        return this;
    }

    /**
     * Shrinks X and Z from 6 to 4 but raises Y from 2 to 3.
     */
    public final RoomConfig useSmallSize() {
        this.radiusX = 4.0D;
        this.radiusY = 3.0D;
        this.radiusZ = 4.0D;
        return this;
    }

    /**
     * Leaves is checked before either field is written, so a null leaves throws with both presets
     * unchanged; bark is stored even when null.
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
