/*
 * Read-only view of terrain parameters used during generation: per-column values such as surface
 * height, climate and biome, per-point noise and density samples, and block presets for columns,
 * slices and regions.
 */
package studio.priravik.generation;

import java.util.List;

import org.bukkit.block.Biome;

import studio.priravik.material.BlockPreset;

public interface TerrainSampler
{
	public void reset();

	public double getSeaLevel();

	public double getSurfaceHeight(int x, int z);

	public double getMaxHeight();

	public double getTemperature(int x, int z);

	public double getHumidity(int x, int z);

	public double getErosion(int x, int z);
	
	public double getDepthScale();

	/**
	 * The four sample methods take frequency and amplitude on every call, while getDensity takes
	 * only the point.
	 */
	public double sampleOctaves(int x, int y, int z, double frequency, double amplitude);

	public double sampleDensity(int x, int y, int z, double frequency, double amplitude);

	public double sampleRidges(int x, int y, int z, double frequency, double amplitude);

	public double sampleSpline(int x, int y, int z, double frequency, double amplitude);

	public double getDensity(int x, int y, int z);

	public BlockPreset getColumn(int x, int z);

	public BlockPreset getChunkSlice(int x, int z, int width, int height);

	public BlockPreset getSubregion(int x, int y, int z, int radius);

	public BlockPreset getCarved(int x, int y, int z, int radius);

	public List getChunkListProviders();

	public Biome getBiome(int x, int z);
}
