package org.brisarex.base.util;

/**
 * Computes a result and may throw any Throwable.
 */
@FunctionalInterface
public interface ThrowingComputation {

	Object compute() throws Throwable;

}
