/*
 * Scatters dead bushes and cacti on sand, sandstone and smooth sandstone. The surface search
 * starts at height 130, and positions are seeded from x, y, z and the seed. A separate 16 by 256
 * by 16 buffer of doubles holds one chunk's values, addressed by local x and z. A current-chunk
 * setting decides which coordinates the set, raise and lower helpers may write.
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

public final class DesertPlantFeature implements ChunkPopulator {
	private Set airBlocks;
	private Set sandBlocks;
	private WeightedRandomList plants;
	private int spareInt1;
	private int spareInt2;
	private int spareInt3;
	private int spareInt4;
	private int attempts;
	private int baseHeight;
	private int spareInt5;
	private long seed;
	private double[][][] noise;
	private int chunkX;
	private int chunkZ;

	/**
	 * Dead bush and cactus are added with weights 80 and 20, a 4:1 ratio. The noise buffer stays
	 * null with this constructor.
	 */
	public DesertPlantFeature(long seed) {
		this.airBlocks = new HashSet<>();
		this.sandBlocks = new HashSet<>();
		this.plants = new WeightedRandomList();
		this.attempts = 2;
		this.baseHeight = 130;
		this.seed = seed;
		this.airBlocks.add(BlockPreset.AIR);
		this.airBlocks.add(BlockPreset.CAVE_AIR);
		this.sandBlocks.add(BlockPreset.SAND);
		this.sandBlocks.add(BlockPreset.SANDSTONE);
		this.sandBlocks.add(BlockPreset.SMOOTH_SANDSTONE);
		this.plants.add(PlantType.DEAD_BUSH, 80.0D);
		this.plants.add(PlantType.CACTUS, 20.0D);
		this.plants.build();
	}

	@Override
	public final void populate(Schematic target, int x, int y, int z) {
		if (target == null) {
			throw new NullPointerException();
		} else {
			Random random;
			// With attempts at 2, nextInt yields 0 or 1, so each call places at most one plant.
			int count = (random = new Random(Objects.hash(new Object[] { x, y, z, this.seed })))
					.nextInt(this.attempts);
			SurfaceFinder surface = target.createSurfaceFinder(this.airBlocks, this.sandBlocks);

			for (int i = 0; i < count; ++i) {
				int plantX = x + random.nextInt(16);
				int plantZ = z + random.nextInt(16);
				Integer surfaceY;
				// A null surface means no sand-like block was found in that column, and the
				// attempt is dropped.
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
		return "desert_plant";
	}

	/**
	 * The no-argument constructor sets up only the noise array. It leaves the block sets, the plant
	 * list and attempts unset, so populate on such an instance fails.
	 */
	public DesertPlantFeature() {
		// Allocates 16 * 256 * 16 = 65536 cells, indexed [local x][y][local z].
		this.noise = new double[16][256][16];
	}

	/**
	 * x - (x >> 4 << 4) is x modulo 16 and is never negative. For x = -3, -3 >> 4 is -1, which
	 * shifts to -16, giving 13. Only y is range-checked, and it throws outside 0 to 255. Any x and
	 * z map into the buffer whether or not they are in the current chunk.
	 */
	private double getNoise(int x, int y, int z) {
		if (y >= 0 && y <= 255) {
			return this.noise[x - (x >> 4 << 4)][y][z - (z >> 4 << 4)];
		} else {
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Unlike getNoise, an out-of-range y or a column outside the current chunk is ignored
	 * silently.
	 */
	private void setNoise(int x, int y, int z, double value) {
		if (y >= 0 && y <= 255) {
			if (this.inChunk(x, z)) {
				this.noise[x - (x >> 4 << 4)][y][z - (z >> 4 << 4)] = value;
			}

		}
	}

	/**
	 * Keeps the larger value. A cell at 0.3 raised with 0.5 becomes 0.5, and raising it later with
	 * 0.2 leaves 0.5.
	 */
	private void raiseNoise(int x, int y, int z, double value) {
		if (y >= 0 && y <= 255) {
			if (this.inChunk(x, z)) {
				x -= x >> 4 << 4;
				z -= z >> 4 << 4;
				if (this.noise[x][y][z] < value) {
					this.noise[x][y][z] = value;
				}

			}
		}
	}

	/**
	 * The mirror of raiseNoise keeps the smaller value. A cell at 0.3 lowered with 0.5 stays at
	 * 0.3.
	 */
	private void lowerNoise(int x, int y, int z, double value) {
		if (y >= 0 && y <= 255) {
			if (this.inChunk(x, z)) {
				x -= x >> 4 << 4;
				z -= z >> 4 << 4;
				if (this.noise[x][y][z] > value) {
					this.noise[x][y][z] = value;
				}

			}
		}
	}

	private void fillNoise(double value) {
		for (int x = 0; x < 16; ++x) {
			for (int y = 0; y < 256; ++y) {
				for (int z = 0; z < 16; ++z) {
					this.noise[x][y][z] = value;
				}
			}
		}

	}

	/**
	 * inChunk reads these fields, so set the chunk before writing. Until then they are 0, which
	 * admits x and z 0 to 15.
	 */
	private void setChunk(int chunkX, int chunkZ) {
		this.chunkX = chunkX;
		this.chunkZ = chunkZ;
	}

	/**
	 * A chunk covers 16 columns per axis. With chunkX = 2, x must lie in 32 to 47.
	 */
	private boolean inChunk(int x, int z) {
		return x >= this.chunkX << 4 && x < (this.chunkX << 4) + 16 && z >= this.chunkZ << 4
				&& z < (this.chunkZ << 4) + 16;
	}
}
