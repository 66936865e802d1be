// Stand-in for the Bukkit API's Chunk interface (the host server's API); only what the plug-in calls.
package org.bukkit;

import org.bukkit.block.Block;

public interface Chunk {
    /** Block at chunk-local x (0-15), y (0-255), z (0-15). */
    Block getBlock(int x, int y, int z);
    World getWorld();
    int getX();
    int getZ();
    boolean unload();
}
