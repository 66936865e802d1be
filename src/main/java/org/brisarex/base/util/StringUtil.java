package org.brisarex.base.util;

/**
 * Null-safe checks on character sequences.
 */
public final class StringUtil {

	/**
	 * True for null or a sequence of length 0.
	 */
	public static boolean isEmpty(CharSequence cs) {
		return cs == null || cs.length() == 0;
	}

	/**
	 * True for null, an empty sequence, or one made only of whitespace.
	 */
	public static boolean isBlank(CharSequence cs) {
		if (cs != null) {
			for (int i = 0; i < cs.length(); i++) {
				if (!Character.isWhitespace(cs.charAt(i))) {
					return false;
				}
			}
		}
		return true;
	}

}
