/*
 * Scatters kelp and seagrass at surfaces found from a set of water presets and a set of soil
 * presets within one chunk. populate seeds a Random from the chunk coordinates and this.seed. It
 * draws a random number of column attempts and asks a SurfaceFinder for a surface height in each
 * random column. Each found surface has an even chance of a kelp column up through the water or a
 * single seagrass block. The remaining static methods are standalone math helpers.
 */
package studio.priravik.desertoasisdemo.trees;

import java.util.HashSet;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import studio.priravik.desertoasisdemo.feature.EmptyFeature;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.FeatureSource;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;
import studio.priravik.schematic.SurfaceFinder;
import studio.priravik.util.WeightedRandomList;

public class WaterPlantsFeature implements ChunkPopulator {
    private Set waterBlocks; //Set<BlockPreset>
    private Set soilBlocks; //Set<BlockPreset>
    private WeightedRandomList vegetation;

    private int reserveCountA;
    private int reserveCountB;
    private int reserveCountC;
    /**
     * Fixed minimum of attempts per chunk; attemptVariance adds a random 0 to attemptVariance - 1
     * more.
     */
    private int baseAttempts;
    private int attemptVariance;
    private int maxHeight; //upper limit of the surface search
    private int reserveCountD;
    private long seed;

    /**
     * Defaults: 20 base attempts, up to 49 extra, surface search limit 62, water as the fluid set,
     * and gravel, coarse dirt, dirt and clay as soil.
     */
    public WaterPlantsFeature(long seed) {
        this.waterBlocks = new HashSet();
        this.soilBlocks = new HashSet();
        //the instance is not kept
        new WeightedRandomList();
        this.baseAttempts = 20;
        this.attemptVariance = 50;
        this.maxHeight = 62;
        this.seed = seed;

        this.waterBlocks.add(BlockPreset.WATER);
        this.soilBlocks.add(BlockPreset.GRAVEL);
        this.soilBlocks.add(BlockPreset.COARSE_DIRT);
        this.soilBlocks.add(BlockPreset.DIRT);
        this.soilBlocks.add(BlockPreset.CLAY);
    }

    @Override
    public final void populate(Schematic world, int chunkX, int chunkY, int chunkZ) {
        if(world == null) throw new NullPointerException();

        // Same chunk coordinates and seed give the same placements; the order of rand calls below
        // is part of that result, so reordering them changes every later placement.
        Random rand = new Random(Objects.hash(chunkX, chunkY, chunkZ, this.seed));
        //extra attempts on top of the base attempts
        int attemptCount =   rand.nextInt(this.attemptVariance);

        //construct surfacefindings
        SurfaceFinder surface = world.createSurfaceFinder(this.waterBlocks, this.soilBlocks);
        // With the defaults attemptCount is 0..49, so 20 to 69 attempts run.
        for(int attempt = 0 ; attempt < this.baseAttempts + attemptCount ; attempt++) {
            //gen coordinates
            int blockX = rand.nextInt(16) + chunkX;
            int blockZ = rand.nextInt(16) + chunkZ;
            Integer surfaceY;
            //find surface
            if((surfaceY = surface.findSurface(blockX, blockZ, this.maxHeight, 1)) != null){
                if (rand.nextDouble() < 0.5) {
                    //go up from the surface level while the blocks are water
                    int blockY = surfaceY;
                    // Starts at surfaceY itself and stops at the first non-water block, so nothing
                    // is placed when surfaceY does not hold water.
                    while (world.blockMatches(blockX, blockY, blockZ, BlockPreset.WATER)) {
                        //replace block with kelp
                        world.setBlock(BlockPreset.KELP_PLANT, blockX, blockY, blockZ);
                        blockY++;
                    }
                } else {//plant seagrass
                    // Set without checking what is at surfaceY.
                    world.setBlock(BlockPreset.SEAGRASS, blockX, surfaceY, blockZ);
                }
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
        return new int[]{0,0,0};
    }

    @Override
    public final FeatureSource getSource() {
        return EmptyFeature.getInstance();
    }

    @Override
    public final String getName() {
        return "water_plants";
    }


    private static double max(double... args){
        double max = Double.MIN_VALUE;
        for(int i = 0 ; i < 3 ; i++){
            if(max < args[i]){
                max = args[i];
            }
        }
        return max;
    }

    /**
     * Rejects null and empty input; otherwise returns the smallest value, so (3, -1, 2) gives -1.
     */
    private static double min(double... args){
        if(args == null) throw new NullPointerException();
        if(args.length <= 0) throw new IllegalArgumentException("array can't be empty");

        double min = Double.MAX_VALUE;
        for(double value : args){
            if(min > value){
                min = value;
            }
        }
        return min;
    }

    /**
     * Starting at Integer.MIN_VALUE lets any element replace it; (4, 9, 1) gives 9.
     */
    private static int max(int... args){
        if(args == null) throw new NullPointerException();
        if(args.length <= 0) throw new IllegalArgumentException("array can't be empty");

        int max = Integer.MIN_VALUE;
        for(int value : args){
            if(max < value){
                max = value;
            }
        }
        return max;
    }

    /**
     * Starting at Integer.MAX_VALUE lets any element replace it; (4, 9, 1) gives 1.
     */
    private static int min(int... args){
        if(args == null) throw new NullPointerException();
        if(args.length <= 0) throw new IllegalArgumentException("array can't be empty");

        int min = Integer.MAX_VALUE;
        for(int value : args){
            if(min > value){
                min = value;
            }
        }
        return min;
    }

    /**
     * Rejects 255 and above and raises negatives to 0: -5 gives 0, 100 stays 100.
     */
    private static int clampHeight(int value){
        if(value >= 255) throw new IllegalArgumentException("floor must be smaller than ceil");
        return value > 0 ? value : 0;
    }

    /**
     * Requires floor < ceil; clamp(12, 0, 10) gives 10 and clamp(-1, 0, 10) gives 0.
     */
    private static double clamp(double value, double floor, double ceil){
        if(floor >= ceil) throw new IllegalArgumentException("floor must be smaller than ceil");
        return value < floor ? floor : value > ceil ? ceil : value;
    }

    /**
     * Euclidean distance; (0,0,0) to (1,2,2) is 3.
     */
    private static double distance3d(double x1, double y1, double z1, double x2, double y2, double z2){
        return Math.sqrt(Math.pow(x2 - x1, 2) +
                Math.pow(y2 - y1, 2) + Math.pow(z2 - z1, 2));
    }

    private static double distance2d(double x1, double y1, double x2, double y2){
        return Math.sqrt(Math.pow(x2 - x1, 2) +
                Math.pow(y2 - y1, 2));
    }

    /**
     * Divides by 4 while the remainder is zero: 16 goes to 4 then 1 and returns true, while 8 goes
     * to 2 and fails. Negative inputs shift toward -1, never reach 1, and return false.
     */
    private static boolean isPowerOfFour(int num) {
        // zero is not a power of four
        if (num == 0)
            return false;

        while (num != 1) {
            if (num % 4 != 0)
                return false;
            num = num >> 2;
        }
        return true;
    }

    /**
     * Leaves every field at its Java default: null sets and vegetation, zero counts and seed.
     */
    public WaterPlantsFeature(){};
}
