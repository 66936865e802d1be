/*
 * Holds a 16-by-16 grid of heights, one per column, each with a flag marking whether it has been
 * set.
 */
package studio.priravik.material;

public final
class ChunkColumn
{
    private final double[][] heights;
    private final boolean[][] flags;

    public ChunkColumn()
    {
        heights = new double[16][16];
        flags = new boolean[16][16];
    }

    private boolean hasValue(int x, int z)
    {
        // x - ((x>>4)<<4) wraps any int into 0..15, negatives too: -1 gives 15 and 37 gives 5.
        if (flags[x - ((x>>4)<<4)][z - ((z>>4)<<4)]) return true;
        return false;
    }

    private double getHeight(int x, int z)
    {
        return heights[x - ((x>>4)<<4)][z - ((z>>4)<<4)];
    }

    private void setHeight(int x, int z, double v)
    {
        final int lx = x - ((x>>4)<<4), lz = z - ((z>>4)<<4);
        heights[lx][lz] = v;
        // Setting a height also marks it present; clearFlags drops the marks but leaves the
        // heights in place.
        flags[lx][lz] = true;
    }

    private void clearFlags()
    {
        for (int x = 0; x < 16; ++x)
            for (int z = 0; z < 16; ++z)
                flags[x][z] = false;
    }
}
