package org.brisarex.base.util.concurrent;

/**
 * An internally used helper class that ends the current period of the
 * semaphore at regular time intervals.
 */
final class PeriodResetTask implements Runnable {
    /** Stores the associated semaphore. */
    private DesertPlantPopulator owner;

    /**
     * Creates a new instance of {@code PeriodResetTask} and points it to its
     * owning semaphore object.
     *
     * @param timedSemaphore the owning semaphore object
     */
    PeriodResetTask(DesertPlantPopulator timedSemaphore) {
        owner = timedSemaphore;
    }

    /**
     * Ends the current period of the associated semaphore.
     */
    @Override
    public final void run() {
        // Runs on the owner's executor thread at each period end; endPeriod takes the owner's
        // lock, resets the count and wakes blocked acquirers.
        owner.endPeriod();
    }
}
