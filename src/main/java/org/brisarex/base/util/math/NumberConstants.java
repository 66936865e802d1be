package org.brisarex.base.util.math;

/**
 * Shared boxed number constants.
 */
public final class NumberConstants {

	public static final Integer ZERO = Integer.valueOf(0);

	public static final Integer ONE = Integer.valueOf(1);

}
