package studio.priravik.desertoasisdemo.terrain;

import org.bukkit.util.noise.SimplexOctaveGenerator;

import studio.priravik.grid.core.ValueMap;

/**
 * Maps a 2D point to true or false by shifting simplex noise and comparing the result to zero.
 */
final class NoiseThreshold implements ValueMap {

    private long seed;
    private double threshold;

    private SimplexOctaveGenerator noiseGenerator;

    /**
     * @param seed      the noise seed
     * @param threshold added to the noise before comparing with 0
     */
    private NoiseThreshold(long seed, double threshold) {

        this.threshold = threshold;

        // Three octaves at scale 1; a seed field exists, but this constructor never stores it.
        noiseGenerator = new SimplexOctaveGenerator(seed, 3);

        noiseGenerator.setScale(1);

    }

    /**
     * @param x an x coordinate
     * @param y an y coordinate
     * @return true if the point should be populated by this feature
     */

    @Override
    public final boolean getValue(int x, int y) {

        // A negative threshold such as -0.3 demands noise above 0.3, so fewer points pass.
        if (noiseGenerator.noise(x, y, 1.9, 0.4, true) + threshold > 0){
            return true;
        }

        return false;

    }

    /**
     * The marker byte is ignored and only sets this overload apart.
     */
    NoiseThreshold(long seed, double threshold, byte marker) {
        this(seed, threshold);
    }
}
