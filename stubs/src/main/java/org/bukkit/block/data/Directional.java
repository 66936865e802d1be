// Stand-in for the Bukkit API's Directional block data (the host server's API); only what the plug-in calls.
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

public interface Directional extends BlockData {
    void setFacing(BlockFace facing);
}
