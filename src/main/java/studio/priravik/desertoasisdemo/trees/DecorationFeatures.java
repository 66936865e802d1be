/*
 * Builds small decoration populators and scatters sugar cane. The static factories wrap
 * single-block schematics through propWithBlock, and vine columns through columnProp, which
 * returns a VineFeature. The seeded constructor sets up one sugar cane populator. On each populate
 * call it seeds a Random from the position and the seed, so equal inputs reproduce equal
 * placements. It then tries random columns in a 16 by 16 area and pastes a plant only on soil that
 * has water beside it one level down. The no-argument constructor leaves every field at its
 * default.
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

public final class DecorationFeatures implements ChunkPopulator {
	private static char directionB = 'B';
	private static char directionT = 'T';
	private static char directionW = 'W';
	private static char directionE = 'E';
	private static char directionN = 'N';
	private static char directionS = 'S';
	private static char directionU = 'U';
	private static char directionD = 'D';
	private Set replaceableBlocks;
	private Set soilBlocks;
	private WeightedRandomList plantWeights;
	private int spareInt1;
	private int spareInt2;
	private int spareInt3;
	private int spareInt4;
	private int attempts;
	private int baseHeight;
	private int spareInt5;
	private long seed;

	public DecorationFeatures() {
	}

	/**
	 * Builds a one-block schematic holding the block and passes it to propWithBlock. The red
	 * mushroom, seagrass and cobweb factories below follow the same pattern.
	 */
	private static ChunkPopulator brownMushroom(FeatureSource source) {
		if (source == null) {
			throw new NullPointerException();
		} else {
			Schematic prop = new Schematic("brown_mushroom_prop", 1, 1, 1, 0, 0, 0);
			prop.setBlock(BlockPreset.BROWN_MUSHROOM, 0, 0, 0);
			return propWithBlock("brown_mushroom_prop", prop, source);
		}
	}

	private static ChunkPopulator redMushroom(FeatureSource source) {
		if (source == null) {
			throw new NullPointerException();
		} else {
			Schematic prop = new Schematic("red_mushroom_prop", 1, 1, 1, 0, 0, 0);
			prop.setBlock(BlockPreset.RED_MUSHROOM, 0, 0, 0);
			return propWithBlock("red_mushroom_prop", prop, source);
		}
	}

	private static ChunkPopulator seaGrass(FeatureSource source) {
		if (source == null) {
			throw new NullPointerException();
		} else {
			Schematic prop = new Schematic("sea_grass_prop", 1, 1, 1, 0, 0, 0);
			prop.setBlock(BlockPreset.SEAGRASS, 0, 0, 0);
			return propWithBlock("sea_grass_prop", prop, source);
		}
	}

	public static ChunkPopulator cobweb(FeatureSource source) {
		if (source == null) {
			throw new NullPointerException();
		} else {
			Schematic prop = new Schematic("cobweb_prop", 1, 1, 1, 0, 0, 0);
			prop.setBlock(BlockPreset.COBWEB, 0, 0, 0);
			return propWithBlock("cobweb_prop", prop, source);
		}
	}

	/**
	 * Only upper-case 'E', 'N', 'S' and 'W' are accepted, and each selects the vine block facing
	 * that way. Any other character, lower case included, throws. The replaceable set holds only
	 * air and cave air, so the column grows only through empty cells. The prop is named from the
	 * direction, for example "vine_E".
	 */
	public static ChunkPopulator vine(long seed, int height, FeatureSource source, char direction) {
		if (source == null) {
			throw new NullPointerException();
		} else {
			BlockPreset block;
			switch (direction) {
			case 'E':
				block = BlockPreset.VINE_EAST;
				break;
			case 'N':
				block = BlockPreset.VINE_NORTH;
				break;
			case 'S':
				block = BlockPreset.VINE_SOUTH;
				break;
			case 'W':
				block = BlockPreset.VINE_WEST;
				break;
			default:
				throw new IllegalArgumentException("invalid direction ".concat(String.valueOf(direction)));
			}

			Set replaceable;
			(replaceable = new HashSet<>()).add(BlockPreset.AIR);
			replaceable.add(BlockPreset.CAVE_AIR);
			String name = "vine_".concat(String.valueOf(direction));
			return columnProp(name, block, seed, height, replaceable, source);
		}
	}

	/**
	 * The stored offset is the schematic's offset negated. A schematic with offset (1, 0, 2) gives
	 * {-1, 0, -2}. The source is checked for null, but the schematic is not checked before its
	 * methods are called.
	 */
	public static ChunkPopulator propWithBlock(String name, Schematic schematic, FeatureSource source) {
		if (source == null) {
			throw new NullPointerException();
		} else {
			Schematic copy = schematic.copy();
			int[] offset = new int[] { -schematic.getOffsetX(), -schematic.getOffsetY(), -schematic.getOffsetZ() };
			return new BlockPlacementFeature(copy, offset, source, name);
		}
	}

	/**
	 * Block, source and name must be non-null, and height must be at least 1. The range passed on,
	 * height - 1 + 1, equals height, so VineFeature picks a length of 1 + nextInt(height). With
	 * height 3 that gives lengths 1, 2 or 3. The replaceable set is not null-checked.
	 */
	private static ChunkPopulator columnProp(String name, BlockPreset block, long seed, int height, Set replaceable,
			FeatureSource source) {
		if (block != null && source != null && name != null) {
			if (height <= 0) {
				throw new IllegalArgumentException("invalid height values");
			} else {
				int[] offset = new int[] { 0, 0, 0 };
				return new VineFeature(seed, height - 1 + 1, replaceable, block, height, offset, source, name);
			}
		} else {
			throw new NullPointerException();
		}
	}

	/**
	 * Starts the surface search at height 71 and allows up to 10 attempts. Air and cave air count
	 * as passable, and grass, coarse dirt, dirt and sand count as soil. Sugar cane is the only
	 * plant, and build runs after all weights are added, before populate picks from the list.
	 */
	public DecorationFeatures(long seed) {
		this.replaceableBlocks = new HashSet<>();
		this.soilBlocks = new HashSet<>();
		this.plantWeights = new WeightedRandomList();
		this.attempts = 10;
		this.baseHeight = 71;
		this.seed = seed;
		this.replaceableBlocks.add(BlockPreset.AIR);
		this.replaceableBlocks.add(BlockPreset.CAVE_AIR);
		this.soilBlocks.add(BlockPreset.GRASS_BLOCK);
		this.soilBlocks.add(BlockPreset.COARSE_DIRT);
		this.soilBlocks.add(BlockPreset.DIRT);
		this.soilBlocks.add(BlockPreset.SAND);
		this.plantWeights.add(PlantType.SUGAR_CANE, 1.0D);
		this.plantWeights.build();
	}

	@Override
	public final void populate(Schematic target, int x, int y, int z) {
		if (target == null) {
			throw new NullPointerException();
		} else {
			Random random;
			// nextInt(attempts) yields 0 to 9, so some calls place nothing. The same x, y, z and
			// seed always give the same count and positions.
			int count = (random = new Random(Objects.hash(new Object[] { x, y, z, this.seed })))
					.nextInt(this.attempts);
			SurfaceFinder surface = target.createSurfaceFinder(this.replaceableBlocks, this.soilBlocks);

			for (int i = 0; i < count; ++i) {
				// Offsets come from nextInt(16), so plants stay within x..x+15 and z..z+15 of the
				// given corner.
				int plantX = x + random.nextInt(16);
				int plantZ = z + random.nextInt(16);
				// The water test looks at surfaceY - 1 in the four horizontal neighbours only, so
				// diagonal water does not count. A null surfaceY skips the attempt.
				Integer surfaceY;
				// plants only go on a surface block that borders water
				if ((surfaceY = surface.findSurface(plantX, plantZ, this.baseHeight, 2)) != null
						&& (target.blockMatches(plantX + 1, surfaceY - 1, plantZ, new BlockPreset[] { BlockPreset.WATER })
								|| target.blockMatches(plantX - 1, surfaceY - 1, plantZ,
										new BlockPreset[] { BlockPreset.WATER })
								|| target.blockMatches(plantX, surfaceY - 1, plantZ + 1,
										new BlockPreset[] { BlockPreset.WATER })
								|| target.blockMatches(plantX, surfaceY - 1, plantZ - 1,
										new BlockPreset[] { BlockPreset.WATER }))) {
					// The plant's offset is the negated placement position before it is pasted,
					// the same sign convention propWithBlock uses. A plant at (37, 64, 12) gets
					// the offset (-37, -64, -12).
					Schematic plant;
					(plant = ((PlantType) this.plantWeights.pick(random)).buildFeature()).setOffset(-plantX, -surfaceY,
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

	/**
	 * This populator reports a 1 by 2 by 1 footprint, a zero offset, the empty source and the name
	 * "sugar_cane".
	 */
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
		return "sugar_cane";
	}
}
