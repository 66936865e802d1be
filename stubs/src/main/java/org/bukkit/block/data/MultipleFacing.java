// Stand-in for the Bukkit API's MultipleFacing block data (the host server's API); only what the plug-in calls.
package org.bukkit.block.data;

import org.bukkit.block.BlockFace;

public interface MultipleFacing extends BlockData {
    void setFace(BlockFace face, boolean has);
}
