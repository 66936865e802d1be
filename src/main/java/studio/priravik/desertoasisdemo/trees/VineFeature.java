/*
 * Fills a vertical column of one block type around a start cell. A length of 1 to heightRange is
 * drawn from a Random seeded by position and seed. The column is written downward and then upward
 * from the start, as far as cells hold replaceable blocks. A non-replaceable cell ends the whole
 * method, and out-of-bounds cells are skipped while the loop goes on.
 */
package studio.priravik.desertoasisdemo.trees;

import java.util.Objects;
import java.util.Random;
import java.util.Set;

import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.FeatureSource;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

final class VineFeature implements ChunkPopulator {
	private long seed;
	private int baseHeight;
	private int heightRange;
	private Set replaceableBlocks;
	private BlockPreset blockType;
	private int maxHeight;
	private int[] offsets;
	private FeatureSource placer;
	private String propName;

	VineFeature(long seed, int heightRange, Set replaceableBlocks, BlockPreset blockType, int maxHeight, int[] offsets,
			FeatureSource placer, String propName) {
		this.seed = seed;
		this.baseHeight = 1;
		this.heightRange = heightRange;
		this.replaceableBlocks = replaceableBlocks;
		this.blockType = blockType;
		this.maxHeight = maxHeight;
		this.offsets = offsets;
		this.placer = placer;
		this.propName = propName;
	}

	@Override
	public final void populate(Schematic target, int x, int y, int z) {
		if (target == null) {
			throw new NullPointerException();
		} else {
			Random random = new Random(Objects.hash(new Object[] { x, y, z, this.seed }));
			// heightRange must be at least 1 for nextInt. With y = 60 and length 3, the downward
			// pass covers 60, 59 and 58, and the upward pass covers 60, 61 and 62.
			int length = this.baseHeight + random.nextInt(this.heightRange);

			// extend the column downward, then upward, stopping at the first non-replaceable block
			for (int columnY = y; columnY > y - length; --columnY) {
				if (target.inBounds(x, columnY, z)) {
					Object existing = target.getBlock(x, columnY, z);
					if (!this.replaceableBlocks.contains(existing)) {
						return;
					}

					target.setBlock(this.blockType, x, columnY, z);
				}
			}

			// The upward pass starts at y again, where the downward pass has already placed
			// blockType. It continues only if blockType is itself in the replaceable set.
			for (int columnY = y; columnY < y + length; ++columnY) {
				if (target.inBounds(x, columnY, z)) {
					Object existing = target.getBlock(x, columnY, z);
					if (!this.replaceableBlocks.contains(existing)) {
						return;
					}

					target.setBlock(this.blockType, x, columnY, z);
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
		// maxHeight is the longest length a single pass can reach.
		return this.maxHeight;
	}

	@Override
	public final int getDepth() {
		return 1;
	}

	@Override
	public final int[] getOffset() {
		return this.offsets;
	}

	@Override
	public final FeatureSource getSource() {
		return this.placer;
	}

	@Override
	public final String getName() {
		return this.propName;
	}
}
