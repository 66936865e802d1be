/*
 * Places lily pads on water. Each populate call uses a Random seeded from x, y, z and the seed and
 * makes 0 to 7 attempts in a 16 by 16 area. The surface search starts at height 71, with air as
 * passable and water as the surface. A second constructor allocates a 16 by 16 column-height
 * cache, where filled flags mark which columns hold a value.
 */
package studio.priravik.desertoasisdemo.trees;

import java.util.HashSet;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import studio.priravik.util.WeightedRandomList;
import studio.priravik.desertoasisdemo.feature.EmptyFeature;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.FeatureSource;
import studio.priravik.material.BlockPreset;
import studio.priravik.material.PlantType;
import studio.priravik.schematic.Schematic;
import studio.priravik.schematic.SurfaceFinder;

public final class LilyPadFeature implements ChunkPopulator {
	private Set airBlocks;
	private Set waterBlocks;
	private WeightedRandomList plants;
	private int spareInt1;
	private int spareInt2;
	private int spareInt3;
	private int spareInt4;
	private int attempts;
	private int baseHeight;
	private int spareInt5;
	private long seed;
	private double[][] heights;
	private boolean[][] filled;

	public LilyPadFeature(long seed) {
		this.airBlocks = new HashSet<>();
		this.waterBlocks = new HashSet<>();
		this.plants = new WeightedRandomList();
		this.attempts = 8;
		this.baseHeight = 71;
		this.seed = seed;
		this.airBlocks.add(BlockPreset.AIR);
		this.airBlocks.add(BlockPreset.CAVE_AIR);
		this.waterBlocks.add(BlockPreset.WATER);
		this.plants.add(PlantType.LILY_PAD, 1.0D);
		this.plants.build();
	}

	@Override
	public final void populate(Schematic target, int x, int y, int z) {
		if (target == null) {
			throw new NullPointerException();
		} else {
			Random random;
			int count = (random = new Random(Objects.hash(new Object[] { x, y, z, this.seed })))
					.nextInt(this.attempts);
			// Water is the surface set here, so the found height is the top of a water column. A
			// pad therefore never lands on dry ground.
			SurfaceFinder surface = target.createSurfaceFinder(this.airBlocks, this.waterBlocks);

			for (int i = 0; i < count; ++i) {
				int plantX = x + random.nextInt(16);
				int plantZ = z + random.nextInt(16);
				Integer surfaceY;
				if ((surfaceY = surface.findSurface(plantX, plantZ, this.baseHeight, 2)) != null) {
					Schematic plant;
					(plant = ((PlantType) this.plants.pick(random)).buildFeature()).setOffset(-plantX, -surfaceY,
							-plantZ);
					target.paste(plant);
				}
			}

		}
	}

	@Override
	public final Schematic getWorld() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final int getWidth() {
		return 1;
	}

	@Override
	public final int getHeight() {
		return 2;
	}

	@Override
	public final int getDepth() {
		return 1;
	}

	@Override
	public final int[] getOffset() {
		return new int[] { 0, 0, 0 };
	}

	@Override
	public final FeatureSource getSource() {
		return EmptyFeature.getInstance();
	}

	@Override
	public final String getName() {
		return "lily_pad";
	}

	/**
	 * Only this constructor allocates the height cache. The seeded constructor leaves it null, and
	 * this one leaves the block sets and plant list unset.
	 */
	public LilyPadFeature() {
		this.heights = new double[16][16];
		this.filled = new boolean[16][16];
	}

	/**
	 * Columns are indexed by x and z modulo 16, as in the noise helpers of the desert feature.
	 */
	private boolean isFilled(int x, int z) {
		return this.filled[x - (x >> 4 << 4)][z - (z >> 4 << 4)];
	}

	private double getColumnHeight(int x, int z) {
		return this.heights[x - (x >> 4 << 4)][z - (z >> 4 << 4)];
	}

	/**
	 * Writing a height also marks the column filled.
	 */
	private void setHeight(int x, int z, double height) {
		x -= x >> 4 << 4;
		z -= z >> 4 << 4;
		this.heights[x][z] = height;
		this.filled[x][z] = true;
	}

	/**
	 * Clears only the flags and leaves old heights in place. Callers should check isFilled before
	 * trusting getColumnHeight.
	 */
	private void clearFilled() {
		for (int x = 0; x < 16; ++x) {
			for (int z = 0; z < 16; ++z) {
				this.filled[x][z] = false;
			}
		}

	}
}
