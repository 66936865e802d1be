/*
 * Wraps a value given at construction in a Future that is already complete: isDone is always true,
 * both get calls return that value at once, and cancelling never succeeds.
 */
package org.brisarex.base.util.concurrent;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

final class ImmediateFuture implements Future
{
    private final Object value;

    ImmediateFuture(Object value)
    {
        this.value = value;
    }

    @Override
    public final boolean isDone()
    {
        return true;
    }

    @Override
    public final Object get()
    {
        return this.value;
    }

    @Override
    public final Object get(long timeout, TimeUnit unit)
    {
        // The timeout and unit are ignored because the value is already present.
        return this.value;
    }

    @Override
    public final boolean isCancelled()
    {
        return false;
    }

    @Override
    public final boolean cancel(boolean mayInterrupt)
    {
        return false;
    }
}
