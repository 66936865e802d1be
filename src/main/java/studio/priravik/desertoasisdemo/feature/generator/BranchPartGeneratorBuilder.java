/*
 * Collects settings for a BranchPartGenerator and copies them into a new instance on build.
 * Setters validate their own arguments and return the builder for chaining. build checks that the
 * three blocks, deviationScale, both noises and name were set, and throws IllegalStateException
 * otherwise. Numeric settings are not checked by build, so any that are not given stay 0. The
 * trigger list is copied per build, while deviationScale, block presets and noise samplers are
 * shared by reference with every generator built.
 */
package studio.priravik.desertoasisdemo.feature.generator;

import java.util.ArrayList;
import java.util.List;

import studio.priravik.generation.NoiseSampler3D;
import studio.priravik.geometry.Vector3;
import studio.priravik.material.BlockPreset;

public final class BranchPartGeneratorBuilder {
    private long seed;

    private double distance;
    private Vector3 deviationScale;

    private int minSize;
    private int maxSize;
    private double reservedA;
    private double reservedB;
    private double startZ;
    private double reservedC ;
    private double startY;
    private double reservedD ;
    private double thicknessDecay;

    private BlockPreset coreBlock;
    private BlockPreset shellBlock;
    private BlockPreset surfaceBlock;

    private int margin;
    private int shellThickness;

    private NoiseSampler3D surfaceNoise;
    private NoiseSampler3D shellNoise;

    private List triggers;

    private double stopThickness;
    private String name;

    /**
     * Starts with an empty list so trigger() can append without a null check.
     */
    public BranchPartGeneratorBuilder() {
        this.triggers = new ArrayList();
    }

    public final BranchPartGenerator build() {
        if(this.shellBlock == null || this.surfaceBlock == null | this.coreBlock == null || this.deviationScale == null
                || this.surfaceNoise == null || this.shellNoise == null || this.name == null) {
            throw new IllegalStateException("incomplete builder");
        }else{
            // Uses the package-private byte constructor, whose empty trigger list is replaced
            // below.
            BranchPartGenerator output = new BranchPartGenerator((byte)0);
            output.seed = this.seed;
            output.distance = this.distance;
            output.deviationScale = this.deviationScale;
            output.minSize = this.minSize;
            output.maxSize = this.maxSize;
            output.startZ = this.startZ;
            output.startY = this.startY;
            output.thicknessDecay = this.thicknessDecay;
            output.coreBlock = this.coreBlock;
            output.shellBlock = this.shellBlock;
            output.surfaceBlock = this.surfaceBlock;
            output.margin = this.margin;
            output.shellThickness = this.shellThickness;
            output.surfaceNoise = this.surfaceNoise;
            output.shellNoise = this.shellNoise;
            // Copying keeps triggers added to the builder after build out of this generator.
            output.triggers = new ArrayList(this.triggers);
            output.stopThickness = this.stopThickness;
            output.name = this.name;
            return output;
        }
    }

    public final BranchPartGeneratorBuilder seed(long seed) {
        this.seed = seed;
        return this;
    }

    public final BranchPartGeneratorBuilder distance(double distance) {
        // Zero is accepted; only negative values are rejected.
        if(distance < 0) throw new IllegalArgumentException("negative distance");
        this.distance = distance;
        return this;
    }

    public final BranchPartGeneratorBuilder deviationScale(Vector3 deviationScale) {
        this.deviationScale = deviationScale;
        return this;
    }

    public final BranchPartGeneratorBuilder sizeRange(int minSize, int maxSize) {
        // Requires 0 <= minSize <= maxSize; equal values such as (3, 3) are allowed.
        if(minSize < 0 || maxSize < minSize) throw new IllegalArgumentException("invalid value");
        this.minSize = minSize;
        this.maxSize = maxSize;
        return this;
    }

    /**
     * Parameter order is Z first, then Y.
     */
    public final BranchPartGeneratorBuilder startYZ(double startZ, double startY) {
        this.startY = startY;
        this.startZ = startZ;
        return this;
    }

    /**
     * Not validated; any value, including a negative one, is stored.
     */
    public final BranchPartGeneratorBuilder thicknessDecay(double thicknessDecay) {
        this.thicknessDecay = thicknessDecay;
        return this;
    }

    public final BranchPartGeneratorBuilder blocks(BlockPreset coreBlock, BlockPreset shellBlock, BlockPreset surfaceBlock) {
        // Replaces all three presets together.
        if(coreBlock == null || shellBlock == null || surfaceBlock == null) throw new NullPointerException();
        this.coreBlock = coreBlock;
        this.shellBlock = shellBlock;
        this.surfaceBlock = surfaceBlock;
        return this;
    }

    public final BranchPartGeneratorBuilder margins(int margin, int shellThickness) {
        // Margin 0 leaves the surface band in carve empty; shellThickness 0 makes every block
        // within the radius core.
        if(margin < 0 || shellThickness < 0) throw new IllegalArgumentException("negative values");
        this.margin = margin;
        this.shellThickness = shellThickness;
        return this;
    }

    public final BranchPartGeneratorBuilder noises(NoiseSampler3D surfaceNoise, NoiseSampler3D shellNoise) {
        if(surfaceNoise == null || shellNoise == null) throw new NullPointerException();
        this.surfaceNoise = surfaceNoise;
        this.shellNoise = shellNoise;
        return this;
    }

    /**
     * Triggers are kept in call order, which is the order select consults them; duplicates are
     * kept.
     */
    public final BranchPartGeneratorBuilder trigger(BranchPartTrigger trigger) {
        this.triggers.add(trigger);
        return this;
    }

    public final BranchPartGeneratorBuilder stopThickness(double stopThickness) {
        // Must be strictly positive, since select stops only when the radius drops to this value
        // or below.
        if(stopThickness <= 0) throw new IllegalArgumentException("never stops");
        this.stopThickness = stopThickness;
        return this;
    }

    public final BranchPartGeneratorBuilder name(String name) {
        this.name = name;
        return this;
    }
}
