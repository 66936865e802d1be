// Stand-in for the Bukkit API's Bisected block data (the host server's API); only what the plug-in calls.
package org.bukkit.block.data;

public interface Bisected extends BlockData {
    enum Half { TOP, BOTTOM }

    void setHalf(Half half);
}
