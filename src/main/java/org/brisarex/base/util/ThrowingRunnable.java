package org.brisarex.base.util;

/**
 * Like Runnable, but meant for tasks whose failures are rethrown.
 */
@FunctionalInterface
public interface ThrowingRunnable {

	/**
	 * Executes the task.
	 */
	void run();

}
