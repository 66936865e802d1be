/*
 * Replaces vanilla growth of jungle saplings with trees from two generators picked by weight.
 * growTree checks headroom above the sapling and has the generator draw into an air-filled
 * schematic buffer anchored at it. It then copies that buffer into the world block by block.
 */
package studio.priravik.desertoasisdemo.plugin;

import java.util.Random;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.StructureGrowEvent;

import studio.priravik.util.WeightedRandomList;
import studio.priravik.desertoasisdemo.feature.EmptyFeature;
import studio.priravik.desertoasisdemo.trees.JungleTreeGenerator;
import studio.priravik.desertoasisdemo.trees.MediumJungleTree;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

public final class TreeGrowListener implements Listener {

    private WeightedRandomList generatorChooser;
    private Random random = new Random(System.currentTimeMillis());
    private Set ignoredBlocks;

    public TreeGrowListener() {
        this.generatorChooser = new WeightedRandomList();
        // Weights 70 and 30 give the jungle tree generator about seven picks in ten and the medium
        // tree three. Both are seeded from the clock, so trees differ between runs.
        this.generatorChooser.add(new JungleTreeGenerator(System.currentTimeMillis(), EmptyFeature.getInstance()), 70.0);
        this.generatorChooser.add(new MediumJungleTree(System.currentTimeMillis(), EmptyFeature.getInstance()), 30.0);
    }

    @EventHandler
    private void onStructureGrow(StructureGrowEvent event) {
        if(event != null) {
            Location location = event.getLocation();
            Material type = location.getBlock().getType();
            if(type == Material.JUNGLE_SAPLING) {
                // Only jungle saplings reach this point. Cancelling comes before growTree, so a
                // sapling that lacks headroom stays a sapling rather than growing a vanilla tree.
                event.setCancelled(true);
                growTree(location, (ChunkPopulator) generatorChooser.pick(random));
            }
        } else throw new NullPointerException();
    }

    private static void growTree(Location location, ChunkPopulator generator) {
        if(location != null && generator != null) {
            int x = location.getBlockX();
            int y = location.getBlockY();
            int z = location.getBlockZ();
            Location checkLocation = location.clone();

            // Check if the sapling lacks room to grow.
            for(int i = 0; i < 6; i++) {
                // Checks the six blocks directly above the sapling, not the sapling's own block;
                // isAir also counts cave and void air as free.
                checkLocation.add(0, 1, 0);
                if(!checkLocation.getBlock().getType().isAir()) return;
            }

            // The location of the sapling will represent the [0, 0, 0] coordinate in the tree's schematic; therefore,
            // we will compute the offsets relative to it.
            Schematic buffer = new Schematic("tree_buffer",  generator.getWidth(), generator.getHeight(),
                    generator.getDepth(), -x + generator.getOffset()[0], -y + generator.getOffset()[1],
                    -z + generator.getOffset()[2]);
            // Pre-filling with AIR leaves the world as it is: below, an AIR cell is only written
            // where the world already has air or cave air, so blank cells never clear terrain.
            buffer.fill(BlockPreset.AIR);
            generator.populate(buffer, x, y, z);

            // Logs and bark overwrite existing blocks; anything else is only placed into air.
            Location modifiedLocation = location.clone();
            buffer.forEachBlock((block, x1, y1, z1) -> {
                BlockPreset preset;
                Block toSet;
                BlockPreset previous;

                if((preset = (BlockPreset)block) != null) {

                    // One Location is reused for every cell, and the visitor's coordinates go
                    // straight into it, so they are taken as world coordinates in the sapling's
                    // world.
                    modifiedLocation.setX(x1);
                    modifiedLocation.setY(y1);
                    modifiedLocation.setZ(z1);
                    previous = BlockPreset.fromMaterial((toSet = modifiedLocation.getBlock()).getType());

                    // For example, a leaf cell over an existing stone block is skipped, while a
                    // jungle log cell replaces that block.
                    if(preset.isOneOf(BlockPreset.JUNGLE_LOG_Y, BlockPreset.JUNGLE_BARK, BlockPreset.OAK_BARK,
                            BlockPreset.OAK_LOG_Y) || previous == BlockPreset.AIR || previous == BlockPreset.CAVE_AIR) {
                        toSet.setBlockData(preset.getBlockData());
                    }

                }

            });
        } else throw new NullPointerException();
    }

}
