/*
 * Scatters desert plants over a chunk. populate seeds a Random from the chunk coordinates and the
 * world seed, draws how many patches to place, and for each patch picks a column inside the chunk.
 * It then asks a surface finder, built from the replaceable and ground block sets, for a surface
 * height there, and pastes a plant schematic chosen from the weighted picker at that spot. The
 * seeded constructor fills the sets, the picker and the limits that populate reads. The other
 * ChunkPopulator methods report a fixed 1×2×1 size, a zero offset, an empty source and a name.
 */
package org.brisarex.base.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.HashSet;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

import org.apache.commons.lang3.function.FailableBooleanSupplier;
import org.apache.commons.lang3.function.FailableCallable;
import org.apache.commons.lang3.function.FailableConsumer;
import org.apache.commons.lang3.function.FailableSupplier;

import studio.priravik.desertoasisdemo.feature.EmptyFeature;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.FeatureSource;
import studio.priravik.material.PlantType;
import studio.priravik.schematic.Schematic;
import studio.priravik.schematic.SurfaceFinder;
import studio.priravik.util.WeightedRandomList;

public final class DandelionGrassFeature implements ChunkPopulator {

	private Set replaceableBlocks;
	private Set groundBlocks;
	private WeightedRandomList plantPicker;
	private int originX;
	private int originY;
	private int originZ;
	private int minHeight;
	private int patchCount;
	private int maxHeight;
	private int spread;
	private long seed;

	public DandelionGrassFeature() {
	}

	private static void noOp() {
	}

	/**
	 * Each of these wrappers runs its functional argument and sends any Throwable through rethrow,
	 * so a checked exception can leave without a throws clause.
	 */
	private static Object call(FailableCallable callable) {
		try {
			return callable.call();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private static void accept(FailableConsumer consumer, Object object) {
		try {
			consumer.accept(object);
			return;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private static void idle() {
	}

	private static Object get(FailableSupplier supplier) {
		try {
			return supplier.get();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private static Object compute(FailableSupplier computation) {
		try {
			return computation.get();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private static boolean getAsBoolean(FailableBooleanSupplier supplier) {
		try {
			return supplier.getAsBoolean();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	private static boolean test(FailableBooleanSupplier condition) {
		try {
			return condition.getAsBoolean();
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * The actions are only checked, never run; a null array passes, and the first null element
	 * raises NullPointerException.
	 */
	@SafeVarargs
	private static void checkResourceActions(ThrowingRunnable... actions) {
		FailableConsumer errorHandler = throwable -> rethrow((Throwable) throwable);
		if (actions != null) {
			for (ThrowingRunnable action : actions) {
				if (action == null) {
					throw new NullPointerException("A resource action must not be null.");
				}
			}
		}
	}

	/**
	 * Same check as checkResourceActions, walking the array by index instead of with a for-each
	 * loop.
	 */
	@SafeVarargs
	private static void validateResourceActions(ThrowingRunnable... actions) {
		FailableConsumer errorHandler = throwable -> rethrow((Throwable) throwable);
		if (actions != null) {
			ThrowingRunnable[] copy = actions;
			int length = actions.length;
			for (int i = 0; i < length; i++) {
				if (copy[i] == null) {
					throw new NullPointerException("A resource action must not be null.");
				}
			}
		}
	}

	// Always throws: unchecked throwables as they are, IOExceptions wrapped unchecked, the rest undeclared
	private static RuntimeException rethrow(Throwable throwable) {
		if (throwable == null) {
			throw new NullPointerException("The Throwable must not be null.");
		}
		if (throwable instanceof RuntimeException) {
			throw (RuntimeException) throwable;
		}
		if (throwable instanceof Error) {
			throw (Error) throwable;
		}
		if (throwable instanceof IOException) {
			throw new UncheckedIOException((IOException) throwable);
		}
		throw new UndeclaredThrowableException(throwable);
	}

	/**
	 * Sets up the values populate depends on: nextInt(2) patches, a surface search limit of 130,
	 * air and cave air as replaceable, the three sand blocks as ground, and dead bush and cactus
	 * with weights 80 and 20.
	 */
	public DandelionGrassFeature(long seed) {
		replaceableBlocks = new HashSet<>();
		groundBlocks = new HashSet<>();
		plantPicker = new WeightedRandomList();
		patchCount = 2;
		maxHeight = 130;
		this.seed = seed;
		replaceableBlocks.add(studio.priravik.material.BlockPreset.AIR);
		replaceableBlocks.add(studio.priravik.material.BlockPreset.CAVE_AIR);

		groundBlocks.add(studio.priravik.material.BlockPreset.SAND);
		groundBlocks.add(studio.priravik.material.BlockPreset.SANDSTONE);
		groundBlocks.add(studio.priravik.material.BlockPreset.SMOOTH_SANDSTONE);
		plantPicker.add(studio.priravik.material.PlantType.DEAD_BUSH, 80D);
		plantPicker.add(studio.priravik.material.PlantType.CACTUS, 20D);
		// build runs once after the last add, before populate can call pick.
		plantPicker.build();
	}


	@Override
	public Schematic getWorld() {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getWidth() {
		return 1;
	}

	@Override
	public int getHeight() {
		return 2;
	}

	@Override
	public int getDepth() {
		return 1;
	}

	/**
	 * A new zero array on each call, so a caller may change it without affecting later calls.
	 */
	@Override
	public int[] getOffset() {
		return new int[3];
	}

	@Override
	public void populate(Schematic world, int chunkX, int chunkY, int chunkZ) {
		if(world == null) {
			throw new NullPointerException();
		}
		// Objects.hash of the three chunk coordinates and the seed fixes the Random, so repeating
		// populate for the same chunk and seed draws the same patch count, columns and plants.
		Random rand = new Random(Objects.hash(
				new Object[] {
						Integer.valueOf(chunkX),
						Integer.valueOf(chunkY),
						Integer.valueOf(chunkZ),
						Long.valueOf(seed)
				})
				);
		// nextInt needs a positive bound. With patchCount 2 this gives 0 or 1 patches. A
		// patchCount of 0, which the no-argument constructor leaves, makes nextInt throw
		// IllegalArgumentException.
		int patches = rand.nextInt(patchCount);
		SurfaceFinder surfaceFinder = world.createSurfaceFinder(replaceableBlocks,
				groundBlocks);
		for (int i = 0; i < patches; i++) {
			// Each column is chunkX or chunkZ plus 0 to 15, e.g. chunkX 32 with a draw of 7 gives
			// x 39.
			int x = chunkX + rand.nextInt(16);
			int z = chunkZ + rand.nextInt(16);
			// A null result skips the patch, and no plant is drawn from rand for it, which shifts
			// the numbers later patches receive.
			Integer surfaceY = surfaceFinder.findSurface(x, z, maxHeight, 2);
			if (surfaceY != null) {
				PlantType plantType = (PlantType) plantPicker.pick(rand);
				Schematic feature = plantType.buildFeature();
				// The plant schematic gets the negated target position as its offset before paste,
				// e.g. x 39, surface 64, z 5 gives (-39, -64, -5).
				feature.setOffset(-x, -surfaceY.intValue(), -z);
				world.paste(feature);
			}
		}

	}

	@Override
	public FeatureSource getSource() {
		return EmptyFeature.getInstance();
	}

	@Override
	public String getName() {
		return "dandelion_grass";
	}


}
