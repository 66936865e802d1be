// Stand-in for the Bukkit API's World interface (the host server's API); only what the plug-in calls.
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.generator.ChunkGenerator;

public interface World {
    String getName();
    UUID getUID();
    long getSeed();
    int getMaxHeight();

    Block getBlockAt(int x, int y, int z);
    Block getBlockAt(Location location);
    Chunk getChunkAt(int chunkX, int chunkZ);
    Chunk getChunkAt(Location location);
    boolean isChunkGenerated(int chunkX, int chunkZ);

    Biome getBiome(int x, int z);
    Biome getBiome(int x, int y, int z);
    void setBiome(int x, int z, Biome biome);
    void setBiome(int x, int y, int z, Biome biome);

    /** Y of the highest non-air block of the column (0 if the column is all air). */
    int getHighestBlockYAt(int x, int z);
    Block getHighestBlockAt(int x, int z);

    Location getSpawnLocation();
    ChunkGenerator getGenerator();
    List<Player> getPlayers();
}
