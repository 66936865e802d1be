package org.brisarex.base.util.concurrent;

/**
 * Unchecked counterpart of CheckedExecutionException, so callers need no throws clause.
 */
public final class UncheckedExecutionException extends RuntimeException
{
    public UncheckedExecutionException(Throwable cause)
    {
        super(cause);
    }

    public UncheckedExecutionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
