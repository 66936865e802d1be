/*
 * Chunk populator that re-places lava at fixed spots: each lava block it finds is set to air and
 * then to lava again.
 */
package studio.priravik.desertoasisdemo.plugin;

import java.util.Random;

import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.generator.BlockPopulator;

public final class LavaPopulator extends BlockPopulator {

    @Override
    public final void populate(World world, Random random, Chunk chunk) {
        // Scans layer y 6 at odd x 1 to 13 and odd z 3 to 13, which is 42 positions per chunk.
        for(int i = 1; i < 15; i+=2) {
            for(int j = 3; j < 15; j+=2) {
                Block block = chunk.getBlock(i, 6, j);
                if(block.getType().equals(Material.LAVA)) {
                    block.setType(Material.AIR);
                    block.setType(Material.LAVA);
                }
            }
        }
    }
}
