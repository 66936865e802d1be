/*
 * Writes a cap of brown mushroom blocks into a schematic around the input coordinates and returns
 * no follow-up params. For each column near the center, the cap height is a dome profile scaled to
 * max_height plus simplex noise. Blocks fill from 40% of that height minus one up to the height,
 * measured from originY. Separate helpers keep per-column heights in 16x16 arrays indexed by
 * coordinate modulo 16.
 */
package studio.priravik.desertoasisdemo.feature.generator;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.generation2.TypedParams;
import studio.priravik.filter.Selector;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

/**
 * Generates a noisy mushroom cap around the input location.
 */

public final class MushroomHatGenerator implements Selector {
    private static String TYPE = "mushroom_hat_input";
    private Set supportedTypes;
    private long seed;

    //16x16 column cache
    private double[][] heightCache;
    private boolean[][] cacheFilled;

    /**
     * This constructor leaves the cache arrays null; the no-arg constructor leaves the seed at 0
     * and supportedTypes null, which makes getExcluded throw.
     */
    public MushroomHatGenerator(long seed) {
        this.seed = seed;
        this.supportedTypes = new HashSet(1);
        this.supportedTypes.add(TYPE);
    }

    @Override
    public final Set select(Schematic src_schematic, TypedParams data) {
        if(src_schematic == null || data == null) throw new NullPointerException();
        if(!data.getTypeId().equals(TYPE)) throw new IllegalArgumentException("incorrect type " + data.getTypeId() + " required " + TYPE);

        //data load
        double originX = data.getCoordX();
        double originY = data.getCoordY();
        double originZ = data.getCoordZ();
        double radius = data.getDouble("radius");
        if(radius < 0) throw new IllegalArgumentException("negative radius from input");
        double maxHeight = data.getDouble("max_height");
        if(maxHeight < 0) throw new IllegalArgumentException("negative max_height from input");

        //behavior settings
        SimplexOctaveGenerator generator = new SimplexOctaveGenerator(this.seed, 3);
        final int xzScale = 90;
        // Scale grows with radius: radius 9 gives 9 / 90 = 0.1.
        double noiseFreq = radius / xzScale;
        generator.setScale(noiseFreq);

        // Noise amplitude is half of max_height.
        double noiseHeight = maxHeight * 0.5;

        //generation
        for(int x = (int)Math.round(originX - radius) ; x < originX + radius ; x++){
            for(int z = (int)Math.round(originZ - radius) ; z < originZ + radius ; z++){
                double noiseVal;
                // Bukkit octave noise with frequency 1.9, amplitude 0.5 and normalized output,
                // scaled by noiseHeight.
                noiseVal = generator.noise(x, z, 1.9, 0.5, true) * noiseHeight;
                double distance = Math.sqrt(Math.pow(originX - x, 2) + Math.pow(originZ - z, 2));
                // Example: radius 10, max_height 8, distance 6 gives sqrt(100 - 36) / 10 * 8 = 6.4
                // before noise. Past the radius the square root is NaN, Math.max returns NaN, and
                // the y test below never passes.
                double height= Math.max(0, noiseVal + (Math.sqrt(Math.pow(radius, 2) - Math.pow(distance, 2)) / radius) * maxHeight);
                //lower bound of the cap at this column
                double thickness = (height * 0.4) - 1;

                //generate per height
                for(int y = (int)Math.round(originY - radius) ;
                    y < (originY + maxHeight + noiseVal);
                    y++){
                    // Continuing the example with zero noise and an integer originY: thickness =
                    // 0.4 * 6.4 - 1 = 1.56, so blocks go at y offsets 2 through 6.
                    if(y >= (thickness + originY)
                            && y < (height + originY) && src_schematic.inBounds(x, y, z)){
                        src_schematic.setBlock(BlockPreset.BROWN_MUSHROOM_BLOCK_NOT_DOWN, x, y, z);
                    }
                }
            }
        }

        // No follow-up inputs are produced.
        return Collections.emptySet();
    }

    @Override
    public final String getName() {
        return "mushroom_hat";
    }

    @Override
    public final Set getBlocks() {
        return Collections.emptySet();
    }
    
    @Override
    public final Set getExcluded() {
        // Returns a copy so callers cannot change the stored set.
        return new HashSet(this.supportedTypes);
    }

    public MushroomHatGenerator() {
        this.heightCache = new double[16][16];
        this.cacheFilled = new boolean[16][16];
    }

    private boolean isCached(int x, int z){
        // x - ((x >> 4) << 4) is x mod 16 in 0..15, also for negatives: x = -3 gives -3 - (-16) =
        // 13.
        return this.cacheFilled[x-((x>>4)<<4)][z-((z>>4)<<4)];
    }
    private double getCachedHeight(int x, int z){
        return this.heightCache[x-((x>>4)<<4)][z-((z>>4)<<4)];
    }
    private void cacheHeight(int x, int z, double val){
        int nx = x-((x>>4)<<4);
        int nz = z-((z>>4)<<4);
        this.heightCache[nx][nz] = val;
        this.cacheFilled[nx][nz] = true;
    }
    /**
     * Only the filled flags are reset; old values stay in heightCache until overwritten.
     */
    private void clearCache(){
        for (int x = 0 ; x < 16 ; x++){
            for (int z = 0 ; z < 16 ; z++) {
                this.cacheFilled[x][z] = false;
            }
        }
    }
}
