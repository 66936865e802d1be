/*
 * Copies the blocks of a stored schematic into a target schematic at a given position and drops
 * any cell that falls outside the target. The size getters report the stored schematic's
 * dimensions. Offset, source and name are returned exactly as the constructor received them.
 */
package studio.priravik.desertoasisdemo.trees;

import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.FeatureSource;
import studio.priravik.schematic.Schematic;

final class BlockPlacementFeature implements ChunkPopulator {
	private Schematic region;
	private int[] offsets;
	private FeatureSource placer;
	private String propName;

	BlockPlacementFeature(Schematic region, int[] offsets, FeatureSource placer, String propName) {
		this.region = region;
		this.offsets = offsets;
		this.placer = placer;
		this.propName = propName;
	}

	@Override
	public final void populate(Schematic target, int x, int y, int z) {
		if (target == null) {
			throw new NullPointerException();
		} else {
			// Each block of the region is shifted by (x, y, z). For example, region cell (1, 0, 2)
			// pasted at (10, 64, 5) lands at (11, 64, 7).
			this.region.forEachBlock((block, blockX, blockY, blockZ) -> {
				blockX = x + blockX;
				blockY = y + blockY;
				blockZ = z + blockZ;
				// Cells outside the target are skipped one by one, so a prop near the target's
				// edge is clipped rather than rejected.
				if (!target.inBounds(blockX, blockY, blockZ)) {
				} else {
					target.setBlock(block, blockX, blockY, blockZ);
				}
			});
		}
	}

	@Override
	public final Schematic getWorld() {
		// This populator has no backing world, so every call throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public final int getWidth() {
		return this.region.getSizeX();
	}

	@Override
	public final int getHeight() {
		return this.region.getSizeY();
	}

	@Override
	public final int getDepth() {
		return this.region.getSizeZ();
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
