package studio.priravik.worldgen;

import org.bukkit.block.Biome;

import studio.priravik.generation.GenerationContext;
import studio.priravik.generation.TerrainSampler;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

/**
 * Writes the world's blocks, column by column, from the world's terrain sampler. It keeps no
 * state, so any number of tasks may call it at once.
 */
final class RegionWriter {
	
	/**
	 * Layers of sand or soil under the surface block.
	 */
	private static final int SOIL_DEPTH = 3;
	
	/**
	 * Layers of sandstone under the sand or soil.
	 */
	private static final int SANDSTONE_DEPTH = 5;
	
	RegionWriter() {
	}
	
	/**
	 * Writes the column at world (x, z), y from yMin to yMax inclusive, into target at world
	 * coordinates; cells outside target are dropped by setBlock.
	 */
	void write(int x, int z, int yMin, int yMax, Schematic target, GenerationContext ctx) {
		if(target == null || ctx == null)
			throw new NullPointerException();
		TerrainSampler sampler = ctx.getSampler();
		// Floored, so a height of 64.7 gives 64.
		int surface = (int) Math.floor(sampler.getSurfaceHeight(x, z));
		int seaLevel = (int) sampler.getSeaLevel();
		// The jungle biome marks an oasis.
		boolean oasis = sampler.getBiome(x, z) == Biome.JUNGLE;
		
		// Both yMin and yMax are written.
		for(int y = yMin; y <= yMax; y++)
			target.setBlock(getBlock(sampler, x, y, z, surface, seaLevel, oasis), x, y, z);
	}
	
	private BlockPreset getBlock(TerrainSampler sampler, int x, int y, int z, int surface, int seaLevel, boolean oasis) {
		// The checks run in order: y 0 and below is bedrock before density is read.
		if(y <= 0)
			return BlockPreset.BEDROCK;
		// Positive density gives lava at any height, even above the surface or below sea level.
		if(sampler.getDensity(x, y, z) > 0)
			return BlockPreset.LAVA;
		// Above the surface, water fills every height up to sea level and air is above it.
		if(y > surface)
			return y <= seaLevel ? BlockPreset.WATER : BlockPreset.AIR;
		
		// Depth 0 is the surface block. With surface 70, y 68 to 70 is soil, 63 to 67 sandstone,
		// and 62 and below stone.
		int depth = surface - y;
		// Below sea level the top layers are lake floor whatever the biome. With sea level 62, a
		// surface of 59 to 61 gives dirt, 56 to 58 gravel, and lower clay.
		if(depth < SOIL_DEPTH) {
			// the lake floor: dirt in the shallows, gravel, clay in the deep
			if(surface < seaLevel)
				return surface >= seaLevel - 3 ? BlockPreset.DIRT
						: surface >= seaLevel - 6 ? BlockPreset.GRAVEL : BlockPreset.CLAY;
			// In an oasis only the top block is grass; the two under it are dirt.
			if(oasis)
				return depth == 0 ? BlockPreset.GRASS_BLOCK : BlockPreset.DIRT;
			return BlockPreset.SAND;
		}
		if(depth < SOIL_DEPTH + SANDSTONE_DEPTH)
			return BlockPreset.SANDSTONE;
		return BlockPreset.STONE;
	}
}
