// Stand-in for the Bukkit API's Material enum (the host server's API); only what the plug-in calls.
package org.bukkit;

import java.util.Locale;

import org.bukkit.block.data.BlockData;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR,
    STONE, GRANITE, DIORITE, ANDESITE, BEDROCK, DIRT, COARSE_DIRT, GRASS_BLOCK, FARMLAND, CLAY, GRAVEL,
    SAND, RED_SAND, SANDSTONE, SMOOTH_SANDSTONE, RED_SANDSTONE, SMOOTH_RED_SANDSTONE, MOSSY_COBBLESTONE,
    GLASS, GRAY_CONCRETE_POWDER, LIGHT_GRAY_CONCRETE_POWDER, SNOW, COBWEB,
    WATER, LAVA,
    COAL_ORE, IRON_ORE, GOLD_ORE, DIAMOND_ORE, EMERALD_ORE, LAPIS_ORE, REDSTONE_ORE,
    OAK_LOG, SPRUCE_LOG, BIRCH_LOG, JUNGLE_LOG, ACACIA_LOG, DARK_OAK_LOG,
    OAK_WOOD, SPRUCE_WOOD, BIRCH_WOOD, JUNGLE_WOOD, ACACIA_WOOD, DARK_OAK_WOOD,
    OAK_LEAVES, SPRUCE_LEAVES, BIRCH_LEAVES, JUNGLE_LEAVES, ACACIA_LEAVES, DARK_OAK_LEAVES,
    OAK_SAPLING, SPRUCE_SAPLING, BIRCH_SAPLING, JUNGLE_SAPLING, ACACIA_SAPLING, DARK_OAK_SAPLING,
    GRASS, FERN, TALL_GRASS, LARGE_FERN, DEAD_BUSH, CACTUS, SUGAR_CANE, BAMBOO, VINE, COCOA, LILY_PAD,
    DANDELION, POPPY, BLUE_ORCHID, ALLIUM, AZURE_BLUET, RED_TULIP, ORANGE_TULIP, WHITE_TULIP, PINK_TULIP,
    OXEYE_DAISY, CORNFLOWER, LILY_OF_THE_VALLEY, LILAC, PEONY, ROSE_BUSH, SUNFLOWER,
    BROWN_MUSHROOM, RED_MUSHROOM, BROWN_MUSHROOM_BLOCK, RED_MUSHROOM_BLOCK, MUSHROOM_STEM,
    KELP, KELP_PLANT, SEAGRASS, SEA_PICKLE,
    TUBE_CORAL, BRAIN_CORAL, BUBBLE_CORAL, FIRE_CORAL, TUBE_CORAL_BLOCK, TUBE_CORAL_FAN;

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }

    public BlockData createBlockData() {
        return Bukkit.createBlockData(this);
    }

    /** Name as in "minecraft:name" strings. */
    public String getKeyName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Looks a material up by name ("stone", "STONE", "minecraft:stone"); null if none. */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String n = name.trim();
        if (n.toLowerCase(Locale.ROOT).startsWith("minecraft:")) n = n.substring("minecraft:".length());
        // Hyphens become underscores here, so "oak-log" finds OAK_LOG; the real matchMaterial
        // strips non-word characters, giving OAKLOG and null.
        n = n.toUpperCase(Locale.ROOT).replace(' ', '_').replace('-', '_');
        try {
            return valueOf(n);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
