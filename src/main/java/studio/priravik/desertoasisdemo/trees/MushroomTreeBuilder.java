package studio.priravik.desertoasisdemo.trees;

import java.util.HashSet;
import java.util.Set;
import java.util.function.BiFunction;

import studio.priravik.geometry.Vector3;
import studio.priravik.desertoasisdemo.feature.generator.BranchPartGeneratorBuilder;
import studio.priravik.desertoasisdemo.feature.generator.VectorMushroomHatGenerator;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.FeatureSource;
import studio.priravik.generation.NoiseSampler3D;
import studio.priravik.generation2.GeneratorBuilder;
import studio.priravik.generation2.TypedParams;
import studio.priravik.material.BlockPreset;

/**
 * Fluent builder for a mushroom tree populator. Every setter returns this, and build() checks only
 * the source, the three blocks and the allowed block set.
 */
public final class MushroomTreeBuilder {
    /**
     * Cosine
     */
    public static final BiFunction<Double, Double, Double> cosineCurve = (x, total) -> (Math.cos(x / total * 2.0) +
            1.0 /*remaps values to 0 to 2*/) * 0.25 /* remaps values up to 0 - 0.5 */ + 0.5;

    /**
     * Linear
     */
    public static final BiFunction<Double, Double, Double> linearCurve = (x, total) -> x / total * 0.25;

    /**
     * Arctangent
     */
    public static final BiFunction<Double, Double, Double> arctanCurve = (x, total) ->
            Math.atan((x / total - Math.PI / 2) * 4.0) / 6.0 + 0.75;
    private static BiFunction<Double, Double, Double> defaultShape;

    static {
        // The hat shape a builder uses until setShapeFunction is called.
        defaultShape = (x, total) ->
                Math.atan((x / total - Math.PI / 2) * 4.0) / 4.0 + 0.6;
    }

    private FeatureSource source; // source the generator is built on
    private BlockPreset stemBlock; // main stem block
    private BlockPreset hatBlock; // mushroom cap block
    private BlockPreset tipBlock; // mushroom cap border block
    private double minRadius; // mushroom stem bottom width
    private double maxRadius; // mushroom stem top width
    private double height; // mushroom stem height
    double radius; // mushroom hat radius
    private double deviation; // mushroom stem deviation
    private int minLength; // mushroom stem segment min length
    private int maxLength; // mushroom stem segment max length
    private int sizeX; // total size width
    private int sizeY; // total size height
    private int sizeZ; // total size depth
    /**
     * Starts as defaultShape, which build() passes to the hat generator if setShapeFunction is never
     * called.
     */
    private BiFunction<Double, Double, Double> shapeFunction = defaultShape; // mushroom cap curve shape function
    private double spread; // spread of the hat
    /**
     * This set is created by the constructor, so addBlocks and addAllBlocks may run before or after
     * setDeviation.
     */
    private Set allowedBlocks; // blocks handed to the hat generator

    /**
     * This field is package-private because both coupling processors read it to seed their Random.
     */
    long seed;

    public MushroomTreeBuilder() {
        this.allowedBlocks = new HashSet();
    }

    /**
     * Set maximum mushroom stem deviation. Also resets segment lengths.
     *
     * @param deviation maximum stem deviation
     * @return this builder
     */
    public final MushroomTreeBuilder setDeviation(double deviation) {
        this.deviation = deviation;
        this.maxLength = 2;
        this.minLength = 1;
        return this;
    }

    /**
     * Set spread of the hat.
     *
     * @param spread hat spread
     * @return this builder
     */
    public final MushroomTreeBuilder setSpread(double spread) {
        this.spread = spread;
        return this;
    }

    /**
     * Set shape of hat.
     *
     * @param shape function for hat curvature
     * @return this builder
     */
    public final MushroomTreeBuilder setShapeFunction(BiFunction<Double, Double, Double> shape) {
        if (shape == null)
            throw new NullPointerException();
        this.shapeFunction = shape;
        return this;
    }

    /**
     * Set hat radius.
     *
     * @param radius hat radius
     * @return this builder
     */
    public final MushroomTreeBuilder setRadius(double radius) {
        if (radius < 0)
            throw new IllegalArgumentException("negative radius");
        this.radius = radius;
        return this;
    }

    public final MushroomTreeBuilder setHeight(double height) {
        if (height < 0)
            throw new IllegalArgumentException("negative height");
        this.height = height;
        return this;
    }

    /**
     * Set stem radius at the bottom and at the top; the bottom one must be larger.
     *
     * @param minRadius stem bottom radius
     * @param maxRadius stem top radius
     * @return this builder
     */
    public final MushroomTreeBuilder setRadiusRange(double minRadius, double maxRadius) {
        if (minRadius < 0 || maxRadius < 0 || minRadius <= maxRadius)
            throw new IllegalArgumentException("invalid radius values");
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
        return this;
    }

    /**
     * Set each block of tree.
     *
     * @param stem stem block, for trunk
     * @param hat  hat block
     * @param tip  hat edges block
     * @return this builder
     */
    public final MushroomTreeBuilder setBlocks(BlockPreset stem, BlockPreset hat, BlockPreset tip) {
        if (stem == null || hat == null || tip == null)
            throw new NullPointerException();
        this.stemBlock = stem;
        this.hatBlock = hat;
        this.tipBlock = tip;
        return this;
    }

    private MushroomTreeBuilder addAllBlocks(Set blocks) {
        if (blocks == null)
            throw new NullPointerException();
        allowedBlocks.addAll(blocks);
        return this;
    }

    /**
     * A null element throws, but the elements before it have already been added.
     */
    public final MushroomTreeBuilder addBlocks(BlockPreset... blocks) {
        for (BlockPreset block : blocks)
            if (block == null)
                throw new NullPointerException();
            else
                allowedBlocks.add(block);
        return this;
    }

    /**
     * Arbitrary value used for pseudo random number generation, same as seeds used in {@link java.util.Random}
     *
     * @param seed a number
     * @return this builder
     */
    public final MushroomTreeBuilder setSeed(long seed) {
        this.seed = seed;
        return this;
    }

    /**
     * Set the feature source the generator is built on.
     *
     * @param source feature source
     * @return this builder
     */
    public final MushroomTreeBuilder setBlockState(FeatureSource source) {
        if (source == null)
            throw new NullPointerException();
        this.source = source;
        return this;
    }

    /**
     * Set integer size of generated area of tree. Length must not be negative.
     *
     * @param length length along X axis
     * @param height length along Y axis
     * @param width  length along Z axis
     * @return this Builder
     */
    public final MushroomTreeBuilder setSize(int length, int height, int width) {
        if (length < 0 || height < 0 || width < 0)
            throw new IllegalArgumentException("negative size");
        this.sizeX = length;
        this.sizeY = height;
        this.sizeZ = width;
        return this;
    }

    /**
     * Builds the stem and the root, both growing from the same two inputs. The root points down
     * with direction Y = -1. The stem's tip trigger leads into the hat coupling at stage 1.
     */
    public final ChunkPopulator build() {
        // maxLength stays 0 until setDeviation is called.
        if (source == null || stemBlock == null || hatBlock == null || tipBlock == null || maxLength == 0)
            throw new IllegalStateException("not all fields have been provided");
        // Sets the number of decay steps to twice the stem height, since each step is 0.5 apart.
        // Worked example: a height of 10 needs 20 multiplicative steps to shrink minRadius down to
        // maxRadius.
        var branchThickDecay = findThreshold(minRadius, maxRadius, (int) Math.round(this.height / 0.5));
        NoiseSampler3D noise = (x, y, z) -> 0.0;
        var stemTip = new MushroomStemTip();
        // shapeFunction is defaultShape unless setShapeFunction replaced it.
        var mushroomHat = new VectorMushroomHatGenerator(spread, hatBlock, tipBlock, allowedBlocks, shapeFunction,
                VectorMushroomHatGenerator.ZERO_FUNCTION);
        var hatProcessor = new MushroomHatProcessor(this);
        var initialStem = new TypedParams("initial_stem_coupling").putDouble("directionX", 0)
                .putDouble("directionY", 1).putDouble("directionZ", 0).putDouble("maxDeviationX", deviation)
                .putDouble("maxDeviationY", deviation).putDouble("maxDeviationZ", deviation)
                .putDouble("thickness", minRadius).putInt("generation", 1);
        var initialStemCoupling = new InitialStemCouplingProcessor(this);
        var mushStem = new BranchPartGeneratorBuilder().noises(noise, noise)
                .blocks(stemBlock, stemBlock, stemBlock).deviationScale(new Vector3(1, 1, 1)).stopThickness(maxRadius)
                .sizeRange(minLength, maxLength).startYZ(0, 1).distance(0.5).name("mushroom_stem")
                .seed(seed).thicknessDecay(branchThickDecay).margins(0, 0).trigger(stemTip).build();
        var initialRoot = new TypedParams("initial_root_coupling").putDouble("directionX", 0)
                .putDouble("directionY", -1).putDouble("directionZ", 0).putDouble("maxDeviationX", deviation)
                .putDouble("maxDeviationY", deviation).putDouble("maxDeviationZ", deviation)
                .putDouble("thickness", minRadius).putInt("generation", 1);
        var initialRootCoupling = new InitialRootCouplingProcessor(this);
        // This reuses the name "mushroom_stem". It has no tip trigger, so no hat grows on the
        // root.
        var mushRoot = new BranchPartGeneratorBuilder().noises(noise, noise)
                .blocks(stemBlock, stemBlock, stemBlock).deviationScale(new Vector3(1, 1, 1)).stopThickness(maxRadius)
                .sizeRange(minLength, maxLength).startYZ(1, 0).distance(0.5).name("mushroom_stem")
                .seed(seed).thicknessDecay(branchThickDecay).margins(0, 0).build();
        return new GeneratorBuilder().setSource(source).setOffset(sizeX / 2, sizeY / 2, sizeZ / 2)
                .setName("brown_mushroom_a").setSize(sizeX, sizeY, sizeZ).addInput(initialStem)
                .addInput(initialRoot).addCoupling(mushStem, initialStemCoupling, 0)
                .addCoupling(mushroomHat, hatProcessor, 1).addCoupling(mushRoot, initialRootCoupling, 0).build();
    }

    // smallest decay (in steps of 1e-6) that needs at least the given number of steps from start to end
    private static double findThreshold(double start, double end, int folds) {
        if (start < end)
            throw new IllegalArgumentException("start smaller than end");
        if (folds <= 0)
            throw new IllegalArgumentException("number of iterations must be greater than 0");
        var threshold = 0.0;
        for (; threshold < 1.0; threshold += 0.000001)
            if (countSteps(threshold, start, end) >= folds)
                break;
        // This clamp keeps the decay below 1, because a decay of 1 or more would never shrink the
        // value.
        return Math.min(threshold, 0.99999);
    }

    /**
     * Counts how many multiplications by decay it takes to bring start down to end or below. With
     * decay 0.5, start 4 and end 1, it returns 2. For decay >= 1 and start > end, it never
     * terminates.
     */
    private static int countSteps(double decay, double start, double end) {
        var counter = start;
        var steps = 0;
        while (counter > end) {
            counter *= decay;
            steps++;
        }
        return steps;
    }
}
