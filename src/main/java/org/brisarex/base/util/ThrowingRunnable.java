package org.brisarex.base.util;

/**
 * Like Runnable, but allowed to throw any Throwable, which the caller rethrows.
 */
@FunctionalInterface
public interface ThrowingRunnable {

	/**
	 * Executes the task.
	 */
	void run() throws Throwable;

}
