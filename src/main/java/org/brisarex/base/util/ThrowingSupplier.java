package org.brisarex.base.util;

/**
 * Like Supplier, but allowed to throw any Throwable.
 */
@FunctionalInterface
public interface ThrowingSupplier {

	Object get() throws Throwable;

}
