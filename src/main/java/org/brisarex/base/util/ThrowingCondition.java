package org.brisarex.base.util;

/**
 * A yes/no test that may throw any Throwable.
 */
@FunctionalInterface
public interface ThrowingCondition {

	boolean test() throws Throwable;

}
