// Stand-in for the Bukkit API's World interface (the host server's API); only what the plug-in calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;

public interface World {
    String getName();
    UUID getUID();
    long getSeed();
    int getMaxHeight();

    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    Chunk getChunkAt(int chunkX, int chunkZ);

    Biome getBiome(int x, int z);
    void setBiome(int x, int z, Biome biome);
    void setBiome(int x, int y, int z, Biome biome);

    /** Y of the highest non-air block of the column (0 if the column is all air). */
    int getHighestBlockYAt(int x, int z);

    Location getSpawnLocation();
}
