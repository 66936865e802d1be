// Stand-in for the Bukkit API's Leaves block data (the host server's API); only what the plug-in calls.
package org.bukkit.block.data.type;

import org.bukkit.block.data.BlockData;

public interface Leaves extends BlockData {
    void setDistance(int distance);
}
