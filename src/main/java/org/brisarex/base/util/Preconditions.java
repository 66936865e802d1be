package org.brisarex.base.util;

/**
 * Argument checks that throw IllegalArgumentException.
 */
public final class Preconditions {

	/**
	 * Throws when the expression is false; the message is formatted with String.format only when
	 * arguments are given.
	 */
	public static void checkArgument(boolean expression, String message, Object... args) {
		if (!expression) {
			throw new IllegalArgumentException(args == null || args.length == 0 ? message : String.format(message, args));
		}
	}

	/**
	 * Throws when value is smaller than min.
	 */
	public static void requireAtLeast(long min, long value, String message) {
		if (value < min) {
			throw new IllegalArgumentException(message);
		}
	}

}
