/*
 * Tests whether a block position has room around it. matches takes a square of side 2·radius+1,
 * centred on the position and lying in the plane that the direction letter selects, and requires
 * every block in it to be in sameLevelAllowed. It then shifts that square one block toward the
 * direction and requires every block there to be in adjacentAllowed. The constructor validates the
 * radius and direction and stores both sets, which matches reads on every call. Alongside, private
 * static helpers convert enum constants to and from long bit masks and look constants up by name.
 */
package org.brisarex.base.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.Validate;

import studio.priravik.generation.CouplingMatcher;
import studio.priravik.schematic.Schematic;

public final class DirectionalBlockPredicate implements CouplingMatcher {
	
	private static final String NULL_ELEMENT_MESSAGE = "null elements not permitted";	
	private static final String BITS_MESSAGE = "Cannot store %s %s values in %s bits";
	private static final String ENUM_TYPE_MESSAGE = "%s does not seem to be an Enum type";
	private static final String ENUM_CLASS_MESSAGE = "EnumClass must be defined.";
	
	/**
	 * Keys are constant names in declaration order, because LinkedHashMap keeps insertion order.
	 */
	private static <T extends Enum<T>> Map<String, T> constantsByName(Class<T> enumClass) {
		Map<String, T> map = new LinkedHashMap<>();
		for (T e : enumClass.getEnumConstants()) {
			map.put(e.name(), e);
		}
		return map;
	}
	
	/**
	 * Wraps the constants in a new ArrayList, which is modifiable, unlike the fixed-size view that
	 * Arrays.asList returns.
	 */
	private static <T extends Enum<T>> List<T> constantList(Class<T> enumClass) {
		return new ArrayList<>(Arrays.asList(enumClass.getEnumConstants()));
	}
	
	private static <T extends Enum<T>> boolean hasConstant(Class<T> enumClass, String name) {
		return findConstant(enumClass, name) != null;
	}
	
	private static <T extends Enum<T>> boolean hasConstantIgnoreCase(Class<T> enumClass, String name) {
		return findConstantIgnoreCase(enumClass, name) != null;
	}

	/**
	 * Returns null for a null name or for a name that is not an exact constant name, instead of
	 * letting valueOf throw.
	 */
	private static <T extends Enum<T>> T findConstant(Class<T> enumClass, String name) {
		if (name == null) {
			return null;
		}
		try {
			return Enum.valueOf(enumClass, name);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
	
	/**
	 * Returns the first constant whose name matches ignoring case, or null when the name is null,
	 * when nothing matches or when the class is not an enum.
	 */
	private static <T extends Enum<T>> T findConstantIgnoreCase(Class<T> enumClass, String name){
		if (name != null && enumClass.isEnum()) {
			for (T e : enumClass.getEnumConstants()) {
				if (e.name().equalsIgnoreCase(name)) {
					return e;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Sets the bit at each constant's ordinal, e.g. ordinals 0 and 3 give 1 | 8 = 9; a duplicate
	 * sets the same bit again. checkSize keeps ordinals below 64, so the shift never wraps.
	 */
	private static <T extends Enum<T>> long toBitMask(Class<T> enumClass, Iterable<T> enums) {
		checkSize(enumClass);
		Objects.requireNonNull(enums);
		long bitCode = 0;
		for (T e : enums) {
			Validate.isTrue(e != null, NULL_ELEMENT_MESSAGE);
			bitCode |= 1L << e.ordinal();
		}
		return bitCode; 
	} 
	

	/**
	 * Packs the constants into (n-1)/64+1 longs, e.g. 70 constants give 2 words, and ordinal 65
	 * sets bit 1 of word 1. Collecting into an EnumSet first drops duplicates, and the final
	 * reverse puts the highest word at index 0.
	 */
	private static <T extends Enum<T>> long[] toLongArray(Class<T> enumClass, Iterable<T> enums) {
		checkEnumClass(enumClass);
		Objects.requireNonNull(enums);
		EnumSet<T> set = EnumSet.noneOf(enumClass);
		@SuppressWarnings("unchecked")
		T[] universe = enumClass.getEnumConstants();
		for (T e : enums) {
			
			Validate.isTrue(e != null, NULL_ELEMENT_MESSAGE);
			
			set.add(e);
		}
		final long[] bitField = new long[(universe.length - 1) / Long.SIZE + 1];
		for (T e : set) {
			bitField[e.ordinal() / Long.SIZE] |= 1L << (e.ordinal() % Long.SIZE);
		}
		ArrayUtils.reverse(bitField);
		return bitField;
		
	}

	/**
	 * Rejects null elements up front, then hands the work to toBitMask.
	 */
	@SafeVarargs
	private static <T extends Enum<T>> long toBitMaskOf(Class<T> enumClass, T... enums) {
		
		Validate.noNullElements(enums);
		return toBitMask(enumClass, Arrays.asList(enums));
	}

	/**
	 * Builds the same word layout as toLongArray, taking the constants straight from the varargs.
	 */
	@SafeVarargs
	private static <T extends Enum<T>> long[] toLongArrayOf(Class<T> enumClass, T... enums) {
		checkEnumClass(enumClass);
		Validate.noNullElements(enums);
		final EnumSet<T> set = EnumSet.noneOf(enumClass);
		Collections.addAll(set, enums);
		@SuppressWarnings("unchecked")
		T[] universe = enumClass.getEnumConstants();
		final long[] bitField = new long[(universe.length - 1) / Long.SIZE + 1];
		for (T e : set) {
			bitField[e.ordinal() / Long.SIZE] |= 1L << (e.ordinal() % Long.SIZE);
		}
		ArrayUtils.reverse(bitField);
		return bitField;
	}
	
	/**
	 * Enforces the 64-constant limit, then decodes the single long as a one-word array.
	 */
	private static <T extends Enum<T>> EnumSet<T> fromBitMask(Class<T> enumClass, long bitCode) {
		checkSize(enumClass).getEnumConstants();
		return fromLongArray(enumClass, bitCode);
	}
	

	/**
	 * Reverses a clone, so the caller's array is untouched and word 0 again holds ordinals 0 to
	 * 63. Words missing from a short array count as all clear, and bits beyond the last constant
	 * are never read.
	 */
	private static <T extends Enum<T>> EnumSet<T> fromLongArray(Class<T> enumClass, long... bitFields) {
		final EnumSet<T> result = EnumSet.noneOf(checkEnumClass(enumClass));
		ArrayUtils.reverse(bitFields = ArrayUtils.clone(Objects.requireNonNull(bitFields)));
		for (T t : enumClass.getEnumConstants()) {
			int i = t.ordinal() / Long.SIZE;
			if (i < bitFields.length && (bitFields[i] & (1L << (t.ordinal() % Long.SIZE))) != 0) {
				result.add(t);
			}
		}
		return result;
	}

	/**
	 * Throws IllegalArgumentException naming the count and the class when the enum has more than
	 * 64 constants.
	 */
	private static <T extends Enum<T>> Class<T> checkSize(Class<T> enumClass) {
		T[] constants = checkEnumClass(enumClass).getEnumConstants();
		Validate.isTrue(constants.length <= Long.SIZE, BITS_MESSAGE,
				Integer.valueOf(constants.length), enumClass.getSimpleName(), Integer.valueOf(Long.SIZE));
		return enumClass;
	}

	/**
	 * Throws NullPointerException for a null class and IllegalArgumentException for a class that
	 * is not an enum.
	 */
	private static <T extends Enum<T>> Class<T> checkEnumClass(Class<T> enumClass) {
		Objects.requireNonNull(enumClass, ENUM_CLASS_MESSAGE);
		Validate.isTrue(enumClass.isEnum(), ENUM_TYPE_MESSAGE, enumClass);
		return enumClass;
	}
	
	public DirectionalBlockPredicate() {
	}
	
	/**
	 * The centre must be in bounds. Every scanned block must also be in bounds and in its set, and
	 * the first failure returns false. E.g. radius 1 with 'B' scans 9 blocks at y and 9 at y-1,
	 * while radius 0 checks only the block and its one neighbour.
	 */
	@Override
	public final boolean matches(Schematic world, int x, int y, int z) {
		if(world == null) {
			throw new NullPointerException();
		}
		if(!world.inBounds(x, y, z)) {
			return false;
		}
		switch (direction) {
		// Bottom and top scan the horizontal square over x and z at level y; the adjacent square
		// is at y-1 here and at y+1 for 'T'.
		case 66: // 'B'
			for (int i = x - radius; i <= x + radius; i++) {
				for (int k = z - radius; k <= z + radius; k++) {
					if (!world.inBounds(i, y, k)) {
						return false;
					}
					if (!sameLevelAllowed.contains(world.getBlock(i, y, k))) {
						return false;
					}
				}

			}

			// The same-level square must pass completely before any adjacent block is read.
			for (int i = x - radius; i <= x + radius; i++) {
				for (int k = z - radius; k <= z + radius; k++) {
					if (!world.inBounds(i, y - 1, k)) {
						return false;
					}
					if (!adjacentAllowed.contains(world.getBlock(i, y - 1, k))) {
						return false;
					}
				}

			}

			break;

		// East and west scan the vertical square over y and z at column x; the neighbour column is
		// x+1 here and x-1 for 'W'.
		case 69: // 'E'
			for (int j = y - radius; j <= y + radius; j++) {
				for (int k = z - radius; k <= z + radius; k++) {
					if (!world.inBounds(x, j, k)) {
						return false;
					}
					if (!sameLevelAllowed.contains(world.getBlock(x, j, k))) {
						return false;
					}
				}

			}

			for (int j = y - radius; j <= y + radius; j++) {
				for (int k = z - radius; k <= z + radius; k++) {
					if (!world.inBounds(x + 1, j, k)) {
						return false;
					}
					if (!adjacentAllowed.contains(world.getBlock(x + 1, j, k))) {
						return false;
					}
				}

			}

			break;

		// North and south scan the vertical square over x and y at depth z; the neighbour is z-1
		// here and z+1 for 'S'.
		case 78: // 'N'
			for (int j = y - radius; j <= y + radius; j++) {
				for (int i = x - radius; i <= x + radius; i++) {
					if (!world.inBounds(i, j, z)) {
						return false;
					}
					if (!sameLevelAllowed.contains(world.getBlock(i, j, z))) {
						return false;
					}
				}

			}

			for (int j = y - radius; j <= y + radius; j++) {
				for (int i = x - radius; i <= x + radius; i++) {
					if (!world.inBounds(i, j, z - 1)) {
						return false;
					}
					if (!adjacentAllowed.contains(world.getBlock(i, j, z - 1))) {
						return false;
					}
				}

			}

			break;

		case 83: // 'S'
			for (int j = y - radius; j <= y + radius; j++) {
				for (int i = x - radius; i <= x + radius; i++) {
					if (!world.inBounds(i, j, z)) {
						return false;
					}
					if (!sameLevelAllowed.contains(world.getBlock(i, j, z))) {
						return false;
					}
				}

			}

			for (int j = y - radius; j <= y + radius; j++) {
				for (int i = x - radius; i <= x + radius; i++) {
					if (!world.inBounds(i, j, z + 1)) {
						return false;
					}
					if (!adjacentAllowed.contains(world.getBlock(i, j, z + 1))) {
						return false;
					}
				}

			}

			break;

		case 84: // 'T'
			for (int i = x - radius; i <= x + radius; i++) {
				for (int k = z - radius; k <= z + radius; k++) {
					if (!world.inBounds(i, y, k)) {
						return false;
					}
					if (!sameLevelAllowed.contains(world.getBlock(i, y, k))) {
						return false;
					}
				}

			}

			for (int i = x - radius; i <= x + radius; i++) {
				for (int k = z - radius; k <= z + radius; k++) {
					if (!world.inBounds(i, y + 1, k)) {
						return false;
					}
					if (!adjacentAllowed.contains(world.getBlock(i, y + 1, k))) {
						return false;
					}
				}

			}

			break;

		case 87: // 'W'
			for (int j = y - radius; j <= y + radius; j++) {
				for (int k = z - radius; k <= z + radius; k++) {
					if (!world.inBounds(x, j, k)) {
						return false;
					}
					if (!sameLevelAllowed.contains(world.getBlock(x, j, k))) {
						return false;
					}
				}

			}

			for (int j = y - radius; j <= y + radius; j++) {
				for (int k = z - radius; k <= z + radius; k++) {
					if (!world.inBounds(x - 1, j, k)) {
						return false;
					}
					if (!adjacentAllowed.contains(world.getBlock(x - 1, j, k))) {
						return false;
					}
				}

			}

			break;

		// The constructor admits only the six letters, so this is reached only when direction was
		// never set, as after the no-argument constructor, which leaves it as the zero char.
		default:
			throw new IllegalStateException((new StringBuilder())
					.append("invalid direction ").append(direction).toString());
		}
		return true;
	}

	/**
	 * Radius must be 0 or more and direction one of the six letters; otherwise
	 * IllegalArgumentException is thrown and no field is set. The sets are stored by reference and
	 * are not checked for null here.
	 */
	public DirectionalBlockPredicate(int radius, Set sameLevelAllowed,
			Set adjacentAllowed, char direction) {
		if (radius < 0) {
			throw new IllegalArgumentException("negative radius");
		}
		switch (direction) {
		case 66: // 'B'
		case 69: // 'E'
		case 78: // 'N'
		case 83: // 'S'
		case 84: // 'T'
		case 87: // 'W'
			this.direction = direction;
			this.radius = radius;
			this.adjacentAllowed = adjacentAllowed;
			this.sameLevelAllowed = sameLevelAllowed;
			return;
		}
		throw new IllegalArgumentException((new StringBuilder())
				.append("invalid direction ").append(direction).toString());
	}

	private int radius;
	private Set adjacentAllowed;
	private Set sameLevelAllowed;
	private char direction;
	/**
	 * Named values for the six direction letters that the constructor accepts.
	 */
	private static char DIR_BOTTOM = 66;
	private static char DIR_TOP = 84;
	private static char DIR_WEST = 87;
	private static char DIR_EAST = 69;
	private static char DIR_NORTH = 78;
	private static char DIR_SOUTH = 83;
}
