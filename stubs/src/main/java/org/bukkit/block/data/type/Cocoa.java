// Stand-in for the Bukkit API's Cocoa block data (the host server's API); only what the plug-in calls.
package org.bukkit.block.data.type;

import org.bukkit.block.data.Directional;

public interface Cocoa extends Directional {
}
