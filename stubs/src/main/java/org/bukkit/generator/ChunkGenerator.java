// Stand-in for the Bukkit API's ChunkGenerator class (the host server's API); only what the plug-in calls.
package org.bukkit.generator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.data.BlockData;
import org.bukkit.material.MaterialData;

import local.stub.server.ChunkDataImpl;

public abstract class ChunkGenerator {

    /** The biomes of one chunk being generated; coordinates are chunk-local. */
    public interface BiomeGrid {
        Biome getBiome(int x, int z);
        Biome getBiome(int x, int y, int z);
        void setBiome(int x, int z, Biome bio);
        void setBiome(int x, int y, int z, Biome bio);
    }

    /** The blocks of one chunk being generated; coordinates are chunk-local, max bounds exclusive. */
    public interface ChunkData {
        int getMaxHeight();
        void setBlock(int x, int y, int z, Material material);
        @Deprecated
        void setBlock(int x, int y, int z, MaterialData material);
        void setBlock(int x, int y, int z, BlockData blockData);
        void setRegion(int xMin, int yMin, int zMin, int xMax, int yMax, int zMax, Material material);
        @Deprecated
        void setRegion(int xMin, int yMin, int zMin, int xMax, int yMax, int zMax, MaterialData material);
        void setRegion(int xMin, int yMin, int zMin, int xMax, int yMax, int zMax, BlockData blockData);
        Material getType(int x, int y, int z);
        @Deprecated
        MaterialData getTypeAndData(int x, int y, int z);
        BlockData getBlockData(int x, int y, int z);
        @Deprecated
        byte getData(int x, int y, int z);
    }

    public ChunkData generateChunkData(World world, Random random, int x, int z, BiomeGrid biome) {
        throw new UnsupportedOperationException("Not implemented");
    }

    /** A 16x256x16 chunk of AIR. */
    protected final ChunkData createChunkData(World world) {
        // Needs no server here, where Bukkit asks its server to create the chunk data.
        return new ChunkDataImpl(world == null ? 256 : world.getMaxHeight());
    }

    public List<BlockPopulator> getDefaultPopulators(World world) {
        return new ArrayList<BlockPopulator>();
    }

    public boolean isParallelCapable() {
        return false;
    }
}
