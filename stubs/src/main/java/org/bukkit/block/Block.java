// Stand-in for the Bukkit API's Block interface (the host server's API); only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

public interface Block {
    Material getType();
    void setType(Material type);
    void setType(Material type, boolean applyPhysics);
    /** A copy of this block's data; changing it does not change the block. */
    BlockData getBlockData();
    void setBlockData(BlockData data);
    void setBlockData(BlockData data, boolean applyPhysics);
    int getX();
    int getY();
    int getZ();
    Location getLocation();
    World getWorld();
    Chunk getChunk();
    Biome getBiome();
    void setBiome(Biome biome);
    Block getRelative(BlockFace face);
    Block getRelative(int modX, int modY, int modZ);
    boolean isEmpty();
}
