// Stand-in for the Bukkit API's Biome enum (the host server's API); only what the plug-in calls.
package org.bukkit.block;

public enum Biome {
    PLAINS, DESERT, JUNGLE
}
