// Stand-in for the host server's chunk: 16x256x16 stored block data and 16x16 column biomes.
package local.stub.server;

import java.util.Arrays;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;

final class StubChunk implements Chunk {
    private final StubWorld world;
    private final int x;
    private final int z;
    /** Guarded by the world; null cells are AIR. */
    final org.bukkit.block.data.BlockData[] blocks = new org.bukkit.block.data.BlockData[16 * 16 * StubWorld.HEIGHT];
    final Biome[] biomes = new Biome[256];
    boolean terrainDone;
    boolean populated;
    volatile boolean loaded = true;

    StubChunk(StubWorld world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
        Arrays.fill(biomes, Biome.PLAINS);
    }

    @Override
    public Block getBlock(int bx, int by, int bz) {
        if (bx < 0 || bx > 15 || bz < 0 || bz > 15) throw new IllegalArgumentException("chunk-local x and z are 0..15");
        return new StubBlock(world, (x << 4) + bx, by, (z << 4) + bz);
    }

    @Override public World getWorld() { return world; }
    @Override public int getX() { return x; }
    @Override public int getZ() { return z; }

    /** Marks it unloaded; the blocks stay in memory and the chunk loads again when used. */
    @Override
    public boolean unload() {
        // Always succeeds; the server's unload can refuse and return false.
        loaded = false;
        return true;
    }

    @Override
    public String toString() {
        return "StubChunk{" + world.getName() + " " + x + "," + z + "}";
    }
}
