package org.brisarex.base.util.concurrent;

/**
 * Creates a value on demand; a failure comes back as CheckedExecutionException.
 */
@FunctionalInterface
public interface ValueInitializer
{
    Object get() throws CheckedExecutionException;
}
