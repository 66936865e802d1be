package org.brisarex.base.util.concurrent;

/**
 * Checked exception that carries the cause of a failed execution.
 */
public final class CheckedExecutionException extends Exception
{
    public CheckedExecutionException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
