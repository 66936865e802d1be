package org.brisarex.base.util;

/**
 * Array helpers.
 */
public final class ProxyDefaults {

	/**
	 * True for null or an array of length 0.
	 */
	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}

	/**
	 * Reverses the order of the elements in place.
	 */
	public static void reverse(long[] array) {
		for (int i = 0, j = array.length - 1; i < j; i++, j--) {
			long tmp = array[i];
			array[i] = array[j];
			array[j] = tmp;
		}
	}

	/**
	 * Returns a new array with the same elements.
	 */
	public static long[] copy(long[] array) {
		return array.clone();
	}

	/**
	 * Unboxes every element; a null element throws NullPointerException.
	 */
	public static boolean[] toPrimitive(Boolean[] array) {
		boolean[] result = new boolean[array.length];
		for (int i = 0; i < array.length; i++) {
			result[i] = array[i].booleanValue();
		}
		return result;
	}

}
