/*
 * Stores a 16x256x16 grid of doubles for one chunk, addressed by world x and z plus y in 0–255.
 * setChunk picks the chunk whose bounds writes accept, while reads only wrap x and z.
 */
package studio.priravik.material;

public final
class DoubleChunk
{
    private final double[][][] values;
    private int chunkX, chunkZ;

    public DoubleChunk()
    {
        values = new double[16][256][16];
    }

    private double getValue(int x, int y, int z)
    {
        // Reads throw on a y outside 0–255 but skip the chunk-bounds check, so any x and z wrap
        // into the grid.
        if (y < 0 || y > 255) throw new IllegalArgumentException();
        return values[x - ((x>>4)<<4)][y][z - ((z>>4)<<4)];
    }

    private void setValue(int x, int y, int z, double value)
    {
        if (y < 0 || y > 255 || !isInChunk(x,z)) return;
        values[x - ((x>>4)<<4)][y][z - ((z>>4)<<4)] = value;
    }

    private void raiseValue(int x, int y, int z, double value)
    {
        if (y < 0 || y > 255 || !isInChunk(x,z)) return;
        final int lx = x - ((x>>4)<<4), lz = z - ((z>>4)<<4);
        // Keeps the larger of the stored and given value; lowerValue mirrors this and keeps the
        // smaller.
        if (values[lx][y][lz] < value) values[lx][y][lz] = value;
    }

    private void lowerValue(int x, int y, int z, double value)
    {
        if (y < 0 || y > 255 || !isInChunk(x,z)) return;
        final int lx = x - ((x>>4)<<4), lz = z - ((z>>4)<<4);
        if (values[lx][y][lz] > value) values[lx][y][lz] = value;
    }

    private void fill(double value)
    {
        for (int x = 0; x < 16; ++x)
            for (int y = 0; y < 256; ++y)
                for (int z = 0; z < 16; ++z)
                    values[x][y][z] = value;
    }

    private void setChunk(int x, int z)
    {
        chunkX = x; chunkZ = z;
    }

    private boolean isInChunk(int x, int z)
    {
        // With chunkX 2, accepted x runs from 32 to 47; before setChunk both are 0, so only 0–15
        // pass.
        return !(x < chunkX << 4 || x >= (chunkX << 4) + 16 ||
                z < chunkZ << 4 || z >= (chunkZ << 4) + 16);
    }
}
