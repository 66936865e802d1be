package org.brisarex.base.util;

/**
 * Like Consumer, but allowed to throw any Throwable.
 */
@FunctionalInterface
public interface ThrowingConsumer {

	void accept(Object object) throws Throwable;

}
