// Stand-in for the host server's world: chunks of blocks and column biomes in memory, generated on first use.
package local.stub.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.logging.Level;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;
import org.bukkit.generator.BlockPopulator;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.ChunkGenerator.BiomeGrid;
import org.bukkit.generator.ChunkGenerator.ChunkData;

/** All chunk access is synchronized on the world. */
public final class StubWorld implements World {
    static final int HEIGHT = 256;

    private final StubServer server;
    private final String name;
    private final UUID uid;
    private final long seed;
    private final ChunkGenerator generator;
    private final Map<Long, StubChunk> chunks = new HashMap<>();
    /** How many populations are running (on the thread holding the lock). */
    private int populating;

    StubWorld(StubServer server, String name, long seed, ChunkGenerator generator) {
        this.server = server;
        this.name = name;
        this.seed = seed;
        this.generator = generator;
        // The UID is derived from name and seed, so a world created again with the same name and
        // seed gets the same UID; a real server reads a world's UID from its uid.dat file, where
        // it is first made at random.
        this.uid = UUID.nameUUIDFromBytes(("world:" + name + ":" + seed).getBytes(StandardCharsets.UTF_8));
    }

    private static long key(int cx, int cz) {
        return ((long) cx << 32) ^ (cz & 0xffffffffL);
    }

    /**
     * The chunk, generated if new. Outside of population it is also populated (once); a chunk first
     * touched by another chunk's populator only gets its terrain until it is asked for from outside.
     */
    synchronized StubChunk chunk(int cx, int cz) {
        StubChunk chunk = chunks.get(key(cx, cz));
        if (chunk == null) {
            chunk = new StubChunk(this, cx, cz);
            chunks.put(key(cx, cz), chunk);
            generateTerrain(chunk);
            chunk.terrainDone = true;
        }
        chunk.loaded = true;
        if (populating == 0 && chunk.terrainDone && !chunk.populated) populate(chunk);
        return chunk;
    }

    private Random chunkRandom(int cx, int cz) {
        return new Random(seed ^ (cx * 341873128712L + cz * 132897987541L));
    }

    private void generateTerrain(StubChunk chunk) {
        if (generator == null) return;
        BiomeGrid grid = new BiomeGrid() {
            @Override public Biome getBiome(int x, int z) { return chunk.biomes[(z & 15) * 16 + (x & 15)]; }
            @Override public Biome getBiome(int x, int y, int z) { return getBiome(x, z); }
            @Override public void setBiome(int x, int z, Biome bio) { chunk.biomes[(z & 15) * 16 + (x & 15)] = bio; }
            @Override public void setBiome(int x, int y, int z, Biome bio) { setBiome(x, z, bio); }
        };
        try {
            ChunkData data = generator.generateChunkData(this, chunkRandom(chunk.getX(), chunk.getZ()), chunk.getX(),
                    chunk.getZ(), grid);
            if (data instanceof ChunkDataImpl) {
                System.arraycopy(((ChunkDataImpl) data).blocks, 0, chunk.blocks, 0, chunk.blocks.length);
            } else if (data != null) {
                int h = Math.min(HEIGHT, data.getMaxHeight());
                for (int y = 0; y < h; y++)
                    for (int z = 0; z < 16; z++)
                        for (int x = 0; x < 16; x++)
                            chunk.blocks[ChunkDataImpl.index(x, y, z)] = BlockStore.intern(data.getBlockData(x, y, z));
            }
        } catch (RuntimeException | LinkageError e) {
            server.getLogger().log(Level.SEVERE,
                    "Chunk generation failed at " + chunk.getX() + " " + chunk.getZ() + " in " + name, e);
        }
    }

    private void populate(StubChunk chunk) {
        chunk.populated = true;
        if (generator == null) return;
        populating++;
        try {
            List<BlockPopulator> pops = new ArrayList<>(generator.getDefaultPopulators(this));
            Random random = chunkRandom(chunk.getX(), chunk.getZ());
            for (BlockPopulator pop : pops) {
                try {
                    pop.populate(this, random, chunk);
                } catch (RuntimeException | LinkageError e) {
                    server.getLogger().log(Level.SEVERE, "Populator " + pop.getClass().getName() + " failed at "
                            + chunk.getX() + " " + chunk.getZ() + " in " + name, e);
                }
            }
        } finally {
            populating--;
        }
    }

    synchronized BlockData getStored(int x, int y, int z) {
        if (y < 0 || y >= HEIGHT) return null;
        return chunk(x >> 4, z >> 4).blocks[ChunkDataImpl.index(x & 15, y, z & 15)];
    }

    synchronized void setStored(int x, int y, int z, BlockData data) {
        if (y < 0 || y >= HEIGHT) return;
        chunk(x >> 4, z >> 4).blocks[ChunkDataImpl.index(x & 15, y, z & 15)] = BlockStore.intern(data);
    }

    @Override public String getName() { return name; }
    @Override public UUID getUID() { return uid; }
    @Override public long getSeed() { return seed; }
    @Override public int getMaxHeight() { return HEIGHT; }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        return new StubBlock(this, x, y, z);
    }

    @Override
    public Block getBlockAt(Location location) {
        return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ());
    }

    @Override
    public Chunk getChunkAt(int chunkX, int chunkZ) {
        return chunk(chunkX, chunkZ);
    }

    @Override
    public synchronized Biome getBiome(int x, int z) {
        return chunk(x >> 4, z >> 4).biomes[(z & 15) * 16 + (x & 15)];
    }

    @Override
    public synchronized void setBiome(int x, int z, Biome biome) {
        if (biome == null) throw new NullPointerException("biome");
        chunk(x >> 4, z >> 4).biomes[(z & 15) * 16 + (x & 15)] = biome;
    }

    /** Biomes are kept per column: this sets the whole column. */
    @Override
    public void setBiome(int x, int y, int z, Biome biome) {
        // A real 1.15 server keeps biomes in cells of 4 by 4 by 4 blocks, so there this call
        // changes only the cell around y, not the whole column.
        setBiome(x, z, biome);
    }

    /** -1 when the column is all air. */
    @Override
    public synchronized int getHighestBlockYAt(int x, int z) {
        StubChunk c = chunk(x >> 4, z >> 4);
        for (int y = HEIGHT - 1; y >= 0; y--) {
            if (!BlockStore.type(c.blocks[ChunkDataImpl.index(x & 15, y, z & 15)]).isAir()) return y;
        }
        return -1;
    }

    /** x 0, z 0, one above the highest non-air block. */
    @Override
    public Location getSpawnLocation() {
        // The spawn is worked out on every call and never stored, unlike a real world's spawn
        // point: a column topped at y 63 gives y 64, and an all-air column gives -1 + 1 = 0.
        return new Location(this, 0, getHighestBlockYAt(0, 0) + 1, 0);
    }

    Material typeAt(int x, int y, int z) {
        return BlockStore.type(getStored(x, y, z));
    }

    @Override
    public String toString() {
        return "StubWorld{name=" + name + "}";
    }
}
