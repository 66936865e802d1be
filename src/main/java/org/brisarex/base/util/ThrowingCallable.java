package org.brisarex.base.util;

/**
 * Like Callable, but allowed to throw any Throwable.
 */
@FunctionalInterface
public interface ThrowingCallable {

	Object call() throws Throwable;

}
