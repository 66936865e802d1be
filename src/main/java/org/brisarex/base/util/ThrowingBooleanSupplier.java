package org.brisarex.base.util;

/**
 * Like BooleanSupplier, but allowed to throw any Throwable.
 */
@FunctionalInterface
public interface ThrowingBooleanSupplier {

	boolean getAsBoolean() throws Throwable;

}
