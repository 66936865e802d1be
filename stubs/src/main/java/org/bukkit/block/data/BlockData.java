// Stand-in for the Bukkit API's BlockData interface (the host server's API); only what the plug-in calls.
package org.bukkit.block.data;

import org.bukkit.Material;

public interface BlockData extends Cloneable {
    Material getMaterial();
    /** "minecraft:name[key=value,...]" with the properties sorted by key. */
    String getAsString();
    /** Same material and same properties. */
    boolean matches(BlockData data);
    BlockData clone();
}
