package org.brisarex.base.util;

/**
 * Argument checks: a missing value throws NullPointerException, a wrong one
 * IllegalArgumentException.
 */
public final class Checks {

	public static <T> T requireNonNull(T object) {
		if(object != null) {
			return object;
		} else throw new NullPointerException();
	}

	public static <T> T requirePresent(T object, String message) {
		if(object != null) {
			return object;
		} else throw new NullPointerException(message);
	}

	/**
	 * Throws when the expression is false; the message is formatted with String.format only when
	 * values are given.
	 */
	public static void checkArgument(boolean expression, String message, Object... values) {
		if (!expression) {
			throw new IllegalArgumentException(values == null || values.length == 0 ? message : String.format(message, values));
		}
	}

	/**
	 * A null array throws NullPointerException, a null element IllegalArgumentException.
	 */
	public static <T> T[] requireNoNullElements(T[] array) {
		requireNonNull(array);
		for (int i = 0; i < array.length; i++) {
			if (array[i] == null) {
				throw new IllegalArgumentException("null element at index " + i);
			}
		}
		return array;
	}

}
