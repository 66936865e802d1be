/*
 * Places a random number of props picked by weight from registered candidate populators. Each
 * populate call seeds a Random from x, y, z and the seed, then draws the count. For each prop it
 * draws a column inside the target's bounds, picks a candidate, and asks that candidate's source
 * for a placement there. The candidate populates the target only when the placement is valid.
 */
package studio.priravik.desertoasisdemo.trees;

import java.util.Objects;
import java.util.Random;

import studio.priravik.util.WeightedRandomList;
import studio.priravik.desertoasisdemo.feature.EmptyFeature;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.ColumnChanges;
import studio.priravik.generation.FeatureSource;
import studio.priravik.schematic.Schematic;

public final class RandomPropFeature implements ChunkPopulator {
	private WeightedRandomList candidates;
	private final int minCount;
	private final int countRange;
	private final long seed;
	private static final int[] zeroOffset = { 0, 0, 0 };
	private String propName;

	/**
	 * Negative counts throw NullPointerException. countRange is extraCount + 1, so minCount 2 with
	 * extraCount 3 gives 2 to 5 props per call.
	 */
	public RandomPropFeature(long seed, int minCount, int extraCount) {
		this.propName = "generic_tiny_prop_generator";
		if (minCount >= 0 && extraCount >= 0) {
			this.seed = seed;
			this.minCount = minCount;
			this.countRange = extraCount + 1;
			this.candidates = new WeightedRandomList();
		} else {
			throw new NullPointerException();
		}
	}

	/**
	 * The weight must be above zero. The method returns this so calls can be chained.
	 */
	public final RandomPropFeature addCandidate(ChunkPopulator candidate, double weight) {
		if (candidate == null) {
			throw new NullPointerException();
		} else if (weight <= 0.0D) {
			throw new IllegalArgumentException("invalid weight");
		} else {
			this.candidates.add(candidate, weight);
			return this;
		}
	}

	@Override
	public final void populate(Schematic target, int x, int y, int z) {
		if (target == null) {
			throw new NullPointerException();
		} else if (this.candidates.size() == 0) {
		} else if (target.getSizeX() != 0 && target.getSizeY() != 0 && target.getSizeZ() != 0) {
			// Reaching here needs at least one candidate and a target with no zero dimension.
			// Otherwise populate returns without drawing. The draw order is count, then x, z and
			// pick for each prop, and changing it changes the output for a given seed.
			Random random;
			int count = this.minCount
					+ (random = new Random(Objects.hash(new Object[] { x, y, z, this.seed }))).nextInt(this.countRange);

			for (int i = 0; i < count; ++i) {
				// Columns span getMinX to getMinX + sizeX - 1, and the same for z.
				int propX = target.getMinX() + random.nextInt(target.getSizeX());
				int propZ = target.getMinZ() + random.nextInt(target.getSizeZ());
				ColumnChanges placement;
				ChunkPopulator candidate;
				if ((placement = (candidate = (ChunkPopulator) this.candidates.pick(random)).getSource()
						.createFeature(propX, propZ, target)).isValid()) {
					// The candidate is placed at the placement's coordinates, which may differ
					// from propX and propZ.
					candidate.populate(target, placement.getX(), placement.getY(), placement.getZ());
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
		return 1;
	}

	@Override
	public final int getDepth() {
		return 1;
	}

	@Override
	public final int[] getOffset() {
		// Every instance returns the same static array.
		return zeroOffset;
	}

	@Override
	public final FeatureSource getSource() {
		return EmptyFeature.getInstance();
	}

	/**
	 * A null name is rejected before the name is replaced.
	 */
	private RandomPropFeature setName(String name) {
		if (name == null) {
			throw new NullPointerException();
		} else {
			this.propName = name;
			return this;
		}
	}

	@Override
	public final String getName() {
		return this.propName;
	}
}
