/*
 * Holds a generator's tunable numbers as package-private fields with defaults, such as a 70 by 60
 * by 70 size and seed 0. Each method changes some of them and returns the same instance, so calls
 * can be chained and closed with build(). No two public setters write the same field, so the order
 * of the chained calls does not change the result.
 */
package studio.priravik.desertoasisdemo.cave;

import java.util.Set;

public final class CaveSettings {

    int width = 70;
    int height = 60;
    int depth = 70;
    long seed = 0L;

    String name = "tree_generator";

    private Set replaceable;
    private Set ignored;

    double trunkHeight = 0.0D;
    int minBranches = 2;
    int branchRange = 3;
    int tunnelMin = 4;
    int tunnelRange = 3;
    double offsetStep = 2.0D;

    public final CaveSettings useTallTrunk() {
        this.trunkHeight = 6.0D;
        return this;
    }

    public final CaveSettings useBranchRange() {
        this.minBranches = 3;
        this.branchRange = 1;
        return this;
    }

    public final CaveSettings useWideLeaves() {
        this.tunnelMin = 5;
        this.tunnelRange = 1;
        return this;
    }

    public final CaveSettings clearDensity() {
        this.offsetStep = 0.0D;
        return this;
    }

    /**
     * A width or depth of zero is accepted, while a negative one throws before any field changes.
     * Height is always reset to 100, so setSize(10, 20) gives 10 by 100 by 20 whatever height was
     * set before.
     */
    public final CaveSettings setSize(int width, int depth) {
        if(width >= 0 && depth >= 0) {
            this.width = width;
            this.height = 100;
            this.depth = depth;
            return this;
        } else throw new IllegalArgumentException("size is negative");
    }

    /**
     * The shape, noise and blocks are not kept here but in RoomConfig and CaveBlocks; these three
     * keep their defaults and change nothing.
     */
    public final CaveSettings useDefaultShape() {
        return this;
    }

    public final CaveSettings useDefaultNoise() {
        return this;
    }

    public final CaveSettings useDefaultBlocks() {
        return this;
    }

    public final CaveSettings setSeed(long seed) {
        this.seed = seed;
        return this;
    }

    public final CaveSettings setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Ends the chain; the settings are used as they are.
     */
    public final CaveSettings build() {
        return this;
    }

    private CaveSettings noOp() {
        return this;
    }

}
