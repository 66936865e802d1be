// Stand-in for the Bukkit API's Block interface (the host server's API); only what the plug-in calls.
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public interface Block {
    Material getType();
    void setType(Material type);
    /** A copy of this block's data; changing it does not change the block. */
    BlockData getBlockData();
    void setBlockData(BlockData data);
    void setBlockData(BlockData data, boolean applyPhysics);
    Biome getBiome();
}
