// Stand-in for the Bukkit API's SimplexOctaveGenerator (the host server's API): seeded simplex noise summed over octaves.
package org.bukkit.util.noise;

import java.util.Random;

/**
 * Sums seeded simplex octaves as Bukkit's generator does, but this stub has only 2D and 3D noise
 * and one scale setter for all axes, without Bukkit's 4D noise or per-axis scale setters.
 */
public class SimplexOctaveGenerator {
    private final Octave[] octaves;
    private double xScale = 1;
    private double yScale = 1;
    private double zScale = 1;

    public SimplexOctaveGenerator(long seed, int octaves) {
        this(new Random(seed), octaves);
    }

    public SimplexOctaveGenerator(Random rand, int octaves) {
        if (octaves < 1) throw new IllegalArgumentException("octaves must be at least 1");
        this.octaves = new Octave[octaves];
        for (int i = 0; i < octaves; i++) this.octaves[i] = new Octave(rand);
    }

    /** Sets the x, y and z scale: inputs are multiplied by it. */
    public void setScale(double scale) {
        xScale = scale;
        yScale = scale;
        zScale = scale;
    }

    /**
     * Sums the octaves: each one's input is multiplied by `frequency` and its weight by `amplitude`
     * compared to the previous one (the first has 1 and 1). Normalized divides by the sum of the weights.
     */
    public double noise(double x, double y, double frequency, double amplitude, boolean normalized) {
        double result = 0, freq = 1, amp = 1, total = 0;
        x *= xScale;
        y *= yScale;
        for (Octave o : octaves) {
            result += o.noise2(x * freq, y * freq) * amp;
            total += amp;
            freq *= frequency;
            amp *= amplitude;
        }
        return normalized ? result / total : result;
    }

    public double noise(double x, double y, double z, double frequency, double amplitude, boolean normalized) {
        double result = 0, freq = 1, amp = 1, total = 0;
        x *= xScale;
        y *= yScale;
        z *= zScale;
        for (Octave o : octaves) {
            result += o.noise3(x * freq, y * freq, z * freq) * amp;
            total += amp;
            freq *= frequency;
            amp *= amplitude;
        }
        return normalized ? result / total : result;
    }

    /** One simplex noise field: a permutation table shuffled from the random source plus a random offset. */
    private static final class Octave {
        private static final int[][] GRAD = {
            {1, 1, 0}, {-1, 1, 0}, {1, -1, 0}, {-1, -1, 0}, {1, 0, 1}, {-1, 0, 1},
            {1, 0, -1}, {-1, 0, -1}, {0, 1, 1}, {0, -1, 1}, {0, 1, -1}, {0, -1, -1}};
        private static final double F2 = 0.5 * (Math.sqrt(3) - 1);
        private static final double G2 = (3 - Math.sqrt(3)) / 6;
        private static final double F3 = 1.0 / 3;
        private static final double G3 = 1.0 / 6;

        private final int[] perm = new int[512];
        private final double offX;
        private final double offY;
        private final double offZ;

        /**
         * The permutation comes from a descending Fisher–Yates shuffle, which draws from the
         * random source in a different order than Bukkit's noise generators, so the same seed
         * gives other noise values than on a real server.
         */
        Octave(Random rand) {
            offX = rand.nextDouble() * 256;
            offY = rand.nextDouble() * 256;
            offZ = rand.nextDouble() * 256;
            int[] p = new int[256];
            for (int i = 0; i < 256; i++) p[i] = i;
            for (int i = 255; i > 0; i--) {
                int j = rand.nextInt(i + 1);
                int t = p[i];
                p[i] = p[j];
                p[j] = t;
            }
            for (int i = 0; i < 512; i++) perm[i] = p[i & 255];
        }

        private static int floor(double v) {
            int i = (int) v;
            return v < i ? i - 1 : i;
        }

        private static double corner(int g, double x, double y, double z, double falloff) {
            double t = falloff - x * x - y * y - z * z;
            if (t < 0) return 0;
            t *= t;
            int[] d = GRAD[g];
            return t * t * (d[0] * x + d[1] * y + d[2] * z);
        }

        /** 2D simplex noise in about -1..1. */
        double noise2(double xin, double yin) {
            xin += offX;
            yin += offY;
            double s = (xin + yin) * F2;
            int i = floor(xin + s);
            int j = floor(yin + s);
            double t = (i + j) * G2;
            double x0 = xin - (i - t);
            double y0 = yin - (j - t);
            int i1 = x0 > y0 ? 1 : 0;
            int j1 = 1 - i1;
            double x1 = x0 - i1 + G2;
            double y1 = y0 - j1 + G2;
            double x2 = x0 - 1 + 2 * G2;
            double y2 = y0 - 1 + 2 * G2;
            int ii = i & 255;
            int jj = j & 255;
            double n = corner(perm[ii + perm[jj]] % 12, x0, y0, 0, 0.5)
                    + corner(perm[ii + i1 + perm[jj + j1]] % 12, x1, y1, 0, 0.5)
                    + corner(perm[ii + 1 + perm[jj + 1]] % 12, x2, y2, 0, 0.5);
            return 70 * n;
        }

        /** 3D simplex noise in about -1..1. */
        double noise3(double xin, double yin, double zin) {
            xin += offX;
            yin += offY;
            zin += offZ;
            double s = (xin + yin + zin) * F3;
            int i = floor(xin + s);
            int j = floor(yin + s);
            int k = floor(zin + s);
            double t = (i + j + k) * G3;
            double x0 = xin - (i - t);
            double y0 = yin - (j - t);
            double z0 = zin - (k - t);
            // Which of the six simplices of the skewed cube holds the point: order the offsets.
            int i1, j1, k1, i2, j2, k2;
            if (x0 >= y0) {
                if (y0 >= z0) { i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 1; k2 = 0; }
                else if (x0 >= z0) { i1 = 1; j1 = 0; k1 = 0; i2 = 1; j2 = 0; k2 = 1; }
                else { i1 = 0; j1 = 0; k1 = 1; i2 = 1; j2 = 0; k2 = 1; }
            } else {
                if (y0 < z0) { i1 = 0; j1 = 0; k1 = 1; i2 = 0; j2 = 1; k2 = 1; }
                else if (x0 < z0) { i1 = 0; j1 = 1; k1 = 0; i2 = 0; j2 = 1; k2 = 1; }
                else { i1 = 0; j1 = 1; k1 = 0; i2 = 1; j2 = 1; k2 = 0; }
            }
            double x1 = x0 - i1 + G3, y1 = y0 - j1 + G3, z1 = z0 - k1 + G3;
            double x2 = x0 - i2 + 2 * G3, y2 = y0 - j2 + 2 * G3, z2 = z0 - k2 + 2 * G3;
            double x3 = x0 - 1 + 3 * G3, y3 = y0 - 1 + 3 * G3, z3 = z0 - 1 + 3 * G3;
            int ii = i & 255, jj = j & 255, kk = k & 255;
            double n = corner(perm[ii + perm[jj + perm[kk]]] % 12, x0, y0, z0, 0.6)
                    + corner(perm[ii + i1 + perm[jj + j1 + perm[kk + k1]]] % 12, x1, y1, z1, 0.6)
                    + corner(perm[ii + i2 + perm[jj + j2 + perm[kk + k2]]] % 12, x2, y2, z2, 0.6)
                    + corner(perm[ii + 1 + perm[jj + 1 + perm[kk + 1]]] % 12, x3, y3, z3, 0.6);
            return 32 * n;
        }
    }
}
