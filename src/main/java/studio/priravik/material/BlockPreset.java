/*
 * Holds a fixed catalogue of Bukkit block states, each built once by Bukkit.createBlockData when
 * the enum is first loaded, so the server must already be running at that point. The constructor
 * that runs for each constant is picked at compile time by the cast on its argument: Bisected sets
 * a half, Cocoa sets a facing, MultipleFacing turns on a face, Leaves sets a distance, and plain
 * BlockData is stored unchanged. Callers read the stored state with getBlockData, map a Material
 * back to a preset with fromMaterial, and test membership with isOneOf. A static initializer
 * writes each constant's position in a cached copy of values() into its index field.
 */
package studio.priravik.material;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.MultipleFacing;
import org.bukkit.block.data.type.Cocoa;
import org.bukkit.block.data.type.Leaves;

public enum BlockPreset {
	AIR(Bukkit.createBlockData(Material.AIR)),
	CAVE_AIR(Bukkit.createBlockData(Material.CAVE_AIR)),
	// Glass
	GLASS(Bukkit.createBlockData(Material.GLASS)),
	// Soil
	DIRT(Bukkit.createBlockData(Material.DIRT)),
	GRASS_BLOCK(Bukkit.createBlockData(Material.GRASS_BLOCK)),
	COARSE_DIRT(Bukkit.createBlockData(Material.COARSE_DIRT)),
	SAND(Bukkit.createBlockData(Material.SAND)),
	RED_SAND(Bukkit.createBlockData(Material.RED_SAND)),
	GRAY_CONCRETE_POWDER(Bukkit.createBlockData(Material.GRAY_CONCRETE_POWDER)),
	LIGHT_GRAY_CONCRETE_POWDER(Bukkit.createBlockData(Material.LIGHT_GRAY_CONCRETE_POWDER)),
	FARMLAND(Bukkit.createBlockData(Material.FARMLAND)),
	CLAY(Bukkit.createBlockData(Material.CLAY)),
	// Fluids
	WATER(Bukkit.createBlockData(Material.WATER)),
	LAVA(Bukkit.createBlockData(Material.LAVA)),
	// Stone
	DIAMOND_ORE(Bukkit.createBlockData(Material.DIAMOND_ORE)),
	GOLD_ORE(Bukkit.createBlockData(Material.GOLD_ORE)),
	COAL_ORE(Bukkit.createBlockData(Material.COAL_ORE)),
	IRON_ORE(Bukkit.createBlockData(Material.IRON_ORE)),
	LAPIS_ORE(Bukkit.createBlockData(Material.LAPIS_ORE)),
	EMERALD_ORE(Bukkit.createBlockData(Material.EMERALD_ORE)),
	REDSTONE_ORE(Bukkit.createBlockData(Material.REDSTONE_ORE)),
	GRANITE(Bukkit.createBlockData(Material.GRANITE)),
	GRAVEL(Bukkit.createBlockData(Material.GRAVEL)),
	STONE(Bukkit.createBlockData(Material.STONE)),
	DIORITE(Bukkit.createBlockData(Material.DIORITE)),
	ANDESITE(Bukkit.createBlockData(Material.ANDESITE)),
	BEDROCK(Bukkit.createBlockData(Material.BEDROCK)),
	SANDSTONE(Bukkit.createBlockData(Material.SANDSTONE)),
	SMOOTH_SANDSTONE(Bukkit.createBlockData(Material.SMOOTH_SANDSTONE)),
	RED_SANDSTONE(Bukkit.createBlockData(Material.RED_SANDSTONE)),
	SMOOTH_RED_SANDSTONE(Bukkit.createBlockData(Material.SMOOTH_RED_SANDSTONE)),
	MOSSY_COBBLESTONE(Bukkit.createBlockData(Material.MOSSY_COBBLESTONE)),
	// Flora
	OAK_SAPLING(Bukkit.createBlockData(Material.OAK_SAPLING)),
	BIRCH_SAPLING(Bukkit.createBlockData(Material.BIRCH_SAPLING)),
	SPRUCE_SAPLING(Bukkit.createBlockData(Material.SPRUCE_SAPLING)),
	DARK_OAK_SAPLING(Bukkit.createBlockData(Material.DARK_OAK_SAPLING)),
	JUNGLE_SAPLING(Bukkit.createBlockData(Material.JUNGLE_SAPLING)),
	ACACIA_SAPLING(Bukkit.createBlockData(Material.ACACIA_SAPLING)),
	KELP(Bukkit.createBlockData(Material.KELP)),
	KELP_PLANT(Bukkit.createBlockData(Material.KELP_PLANT)),
	SEAGRASS(Bukkit.createBlockData(Material.SEAGRASS)),
	SEA_PICKLE(Bukkit.createBlockData(Material.SEA_PICKLE)),
	BAMBOO(Bukkit.createBlockData(Material.BAMBOO)),
	TUBE_CORAL_FAN(Bukkit.createBlockData(Material.TUBE_CORAL_FAN)),
	TUBE_CORAL(Bukkit.createBlockData(Material.TUBE_CORAL)),
	TUBE_CORAL_BLOCK(Bukkit.createBlockData(Material.TUBE_CORAL_BLOCK)),
	BRAIN_CORAL(Bukkit.createBlockData(Material.BRAIN_CORAL)),
	FIRE_CORAL(Bukkit.createBlockData(Material.FIRE_CORAL)),
	BUBBLE_CORAL(Bukkit.createBlockData(Material.BUBBLE_CORAL)),
	GRASS(Bukkit.createBlockData(Material.GRASS)),
	/**
	 * Each half gets its own createBlockData call, so the BOTTOM and TOP constants hold separate
	 * objects and setting one half never changes the other.
	 */
	TALL_GRASS_BOTTOM((Bisected) Bukkit.createBlockData(Material.TALL_GRASS), Bisected.Half.BOTTOM),
	TALL_GRASS_TOP((Bisected) Bukkit.createBlockData(Material.TALL_GRASS), Bisected.Half.TOP),
	FERN(Bukkit.createBlockData(Material.FERN)),
	TALL_FERN_BOTTOM((Bisected) Bukkit.createBlockData(Material.LARGE_FERN), Bisected.Half.BOTTOM),
	TALL_FERN_TOP((Bisected) Bukkit.createBlockData(Material.LARGE_FERN), Bisected.Half.TOP),
	DEAD_BUSH(Bukkit.createBlockData(Material.DEAD_BUSH)),
	LILY_PAD(Bukkit.createBlockData(Material.LILY_PAD)),
	RED_MUSHROOM(Bukkit.createBlockData(Material.RED_MUSHROOM)),
	BROWN_MUSHROOM(Bukkit.createBlockData(Material.BROWN_MUSHROOM)),
	SUGAR_CANE(Bukkit.createBlockData(Material.SUGAR_CANE)),
	FLOWER_ALLIUM(Bukkit.createBlockData(Material.ALLIUM)),
	FLOWER_AZURE_BLUET(Bukkit.createBlockData(Material.AZURE_BLUET)),
	FLOWER_BLUE_ORCHID(Bukkit.createBlockData(Material.BLUE_ORCHID)),
	FLOWER_CORNFLOWER(Bukkit.createBlockData(Material.CORNFLOWER)),
	FLOWER_DANDELION(Bukkit.createBlockData(Material.DANDELION)),
	FLOWER_LILAC_BOTTOM((Bisected) Bukkit.createBlockData(Material.LILAC), Bisected.Half.BOTTOM),
	FLOWER_LILAC_TOP((Bisected) Bukkit.createBlockData(Material.LILAC), Bisected.Half.TOP),
	FLOWER_LILY_OF_THE_VALLEY(Bukkit.createBlockData(Material.LILY_OF_THE_VALLEY)),
	FLOWER_OXEYE_DAISY(Bukkit.createBlockData(Material.OXEYE_DAISY)),
	FLOWER_PEONY_BOTTOM((Bisected) Bukkit.createBlockData(Material.PEONY), Bisected.Half.BOTTOM),
	FLOWER_PEONY_TOP((Bisected) Bukkit.createBlockData(Material.PEONY), Bisected.Half.TOP),
	FLOWER_POPPY(Bukkit.createBlockData(Material.POPPY)),
	FLOWER_ROSE_BUSH_BOTTOM((Bisected) Bukkit.createBlockData(Material.ROSE_BUSH), Bisected.Half.BOTTOM),
	FLOWER_ROSE_BUSH_TOP((Bisected) Bukkit.createBlockData(Material.ROSE_BUSH), Bisected.Half.TOP),
	FLOWER_SUNFLOWER_BOTTOM((Bisected) Bukkit.createBlockData(Material.SUNFLOWER), Bisected.Half.BOTTOM),
	FLOWER_SUNFLOWER_TOP((Bisected) Bukkit.createBlockData(Material.SUNFLOWER), Bisected.Half.TOP),
	// Tulips
	FLOWER_PINK_TULIP(Bukkit.createBlockData(Material.PINK_TULIP)),
	FLOWER_ORANGE_TULIP(Bukkit.createBlockData(Material.ORANGE_TULIP)),
	FLOWER_WHITE_TULIP(Bukkit.createBlockData(Material.WHITE_TULIP)),
	FLOWER_RED_TULIP(Bukkit.createBlockData(Material.RED_TULIP)),
	// Sandy Plants
	CACTUS(Bukkit.createBlockData(Material.CACTUS)),
	// Wood Blocks
	MUSHROOM_STEM(Bukkit.createBlockData(Material.MUSHROOM_STEM)),
	BROWN_MUSHROOM_BLOCK(Bukkit.createBlockData(Material.BROWN_MUSHROOM_BLOCK)),
	/**
	 * The string form is parsed with its bracketed state, giving a brown mushroom block with all
	 * six faces false; the NOT_DOWN variant below sets only down to false and leaves the other
	 * faces at their defaults.
	 */
	BROWN_MUSHROOM_BLOCK_NOT_ALL(Bukkit.createBlockData("minecraft:brown_mushroom_block[down=false,south=false,north=false,east=false,west=false,up=false]")),
	BROWN_MUSHROOM_BLOCK_NOT_DOWN(Bukkit.createBlockData("minecraft:brown_mushroom_block[down=false]")),
	RED_MUSHROOM_BLOCK(Bukkit.createBlockData(Material.RED_MUSHROOM_BLOCK)),
	RED_MUSHROOM_BLOCK_NOT_ALL(Bukkit.createBlockData("minecraft:red_mushroom_block[down=false,south=false,north=false,east=false,west=false,up=false]")),
	RED_MUSHROOM_BLOCK_NOT_DOWN(Bukkit.createBlockData("minecraft:red_mushroom_block[down=false]")),
	/**
	 * The Leaves cast routes this constant to the Leaves constructor, which sets the distance to 1
	 * before storing it.
	 */
	BIRCH_LEAVES((Leaves) Bukkit.createBlockData(Material.BIRCH_LEAVES)),
	ACACIA_LEAVES((Leaves) Bukkit.createBlockData(Material.ACACIA_LEAVES)),
	SPRUCE_LEAVES((Leaves) Bukkit.createBlockData(Material.SPRUCE_LEAVES)),
	OAK_LEAVES((Leaves) Bukkit.createBlockData(Material.OAK_LEAVES)),
	JUNGLE_LEAVES((Leaves) Bukkit.createBlockData(Material.JUNGLE_LEAVES)),
	DARK_OAK_LEAVES((Leaves) Bukkit.createBlockData(Material.DARK_OAK_LEAVES)),
	/**
	 * Built from the Material alone, so the log keeps its default state; no axis is set here.
	 */
	SPRUCE_LOG_Y(Bukkit.createBlockData(Material.SPRUCE_LOG)),
	BIRCH_LOG_Y(Bukkit.createBlockData(Material.BIRCH_LOG)),
	OAK_LOG_Y(Bukkit.createBlockData(Material.OAK_LOG)),
	JUNGLE_LOG_Y(Bukkit.createBlockData(Material.JUNGLE_LOG)),
	ACACIA_LOG_Y(Bukkit.createBlockData(Material.ACACIA_LOG)),
	DARK_OAK_LOG_Y(Bukkit.createBlockData(Material.DARK_OAK_LOG)),
	/**
	 * Created from a namespaced ID string instead of a Material constant; the parser resolves it
	 * to the matching block type.
	 */
	SPRUCE_BARK(Bukkit.createBlockData("minecraft:spruce_wood")),
	BIRCH_BARK(Bukkit.createBlockData("minecraft:birch_wood")),
	OAK_BARK(Bukkit.createBlockData("minecraft:oak_wood")),
	JUNGLE_BARK(Bukkit.createBlockData("minecraft:jungle_wood")),
	ACACIA_BARK(Bukkit.createBlockData("minecraft:acacia_wood")),
	DARK_OAK_BARK(Bukkit.createBlockData("minecraft:dark_oak_wood")),
	/**
	 * The Cocoa cast selects the constructor that sets the facing, so each of these four constants
	 * stores a pod turned to the face given.
	 */
	COCOA_EAST((Cocoa) Bukkit.createBlockData(Material.COCOA), BlockFace.EAST),
	COCOA_WEST((Cocoa) Bukkit.createBlockData(Material.COCOA), BlockFace.WEST),
	COCOA_NORTH((Cocoa) Bukkit.createBlockData(Material.COCOA), BlockFace.NORTH),
	COCOA_SOUTH((Cocoa) Bukkit.createBlockData(Material.COCOA), BlockFace.SOUTH),
	/**
	 * The single BlockFace argument fills the varargs array of the MultipleFacing constructor,
	 * which turns that one face on and leaves the other faces as createBlockData made them.
	 */
	VINE_NORTH((MultipleFacing) Bukkit.createBlockData(Material.VINE), BlockFace.NORTH),
	VINE_SOUTH((MultipleFacing) Bukkit.createBlockData(Material.VINE), BlockFace.SOUTH),
	VINE_EAST((MultipleFacing) Bukkit.createBlockData(Material.VINE), BlockFace.EAST),
	VINE_WEST((MultipleFacing) Bukkit.createBlockData(Material.VINE), BlockFace.WEST),
	COBWEB(Bukkit.createBlockData(Material.COBWEB)),
	;
	
	/**
	 * getBlockData hands out this stored object directly, so any change a caller makes to it is
	 * seen by every later user of the same constant.
	 */
	private BlockData blockData;
	/**
	 * Set only by the static initializer below; it always equals the constant's position in
	 * declaration order.
	 */
	private int index;
	
	/**
	 * Enum constants are initialized before this field, so values() already holds every preset
	 * here; the cache lets fromIndex look up a preset without the fresh array that each values()
	 * call allocates.
	 */
	private static BlockPreset[] valueCache = values().clone();
	static {
		for (int i = 0; i < valueCache.length; i++) {
			// values() lists the constants in declaration order, so the index written here matches
			// ordinal(), for example 0 for AIR and 1 for CAVE_AIR.
			valueCache[i].index = i;
		}
	}
	
	/**
	 * Sets the half on the data it is given and keeps that same object; the caller creates a fresh
	 * instance for every constant.
	 */
	private BlockPreset(Bisected data, Bisected.Half half) {
		data.setHalf(half);
		blockData = data;
	}
	
	private BlockPreset(Cocoa data, BlockFace face) {
		data.setFacing(face);
		blockData = data;
	}
	
	/**
	 * The loop body runs exactly once, with i equal to 0, and sets only faces[0] to true; calling
	 * it with no faces would throw ArrayIndexOutOfBoundsException.
	 */
	private BlockPreset(MultipleFacing data, BlockFace... faces) {
		for (int i = 0; i <= 0; i++) {
			data.setFace(faces[0], true);
		}
		blockData = data;
	}
	
	/**
	 * Distance 1 is the smallest leaf distance, the value leaves take when they are next to a log.
	 */
	private BlockPreset(Leaves data) {
		data.setDistance(1);
		blockData = data;
	}
	
	private BlockPreset(BlockData data) {
		blockData = data;
	}
	
	/**
	 * Returns null when the index is at or past the end of the cache; a negative index is not
	 * checked and throws ArrayIndexOutOfBoundsException.
	 */
	private static BlockPreset fromIndex(int index) {
		if (valueCache.length <= index) return null;
		return valueCache[index];
	}
	
	private int getIndex() {
		return index;
	}
	
	public final BlockData getBlockData() {
		return blockData;
	}
	
	/**
	 * Scans the constants in declaration order and returns the first one whose material matches,
	 * or null if none does. For Material.TALL_GRASS that is TALL_GRASS_BOTTOM, because it comes
	 * before TALL_GRASS_TOP. For Material.BROWN_MUSHROOM_BLOCK it is the plain constant rather
	 * than its NOT_ALL or NOT_DOWN variants. A null material throws NullPointerException.
	 */
	public static BlockPreset fromMaterial(Material material) {
		if (material == null) throw new NullPointerException();
		for (BlockPreset preset : values()) {
			if (preset.blockData.getMaterial().equals(material)) {
				return preset;
			}
		}
		return null;
	}
	
	/**
	 * A null array throws NullPointerException, and an empty array returns false. A null element
	 * never matches, because equals returns false for null.
	 */
	public final boolean isOneOf(BlockPreset... presets) {
		if (presets == null) throw new NullPointerException();
		for (BlockPreset preset : presets) {
			if (this.equals(preset)) {
				return true;
			}
		}
		return false;
	}
	
}
