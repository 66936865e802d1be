/*
 * A Runnable that also declares a separate execute entry point.
 */
package studio.priravik.scheduler;

public interface ScheduledTask extends Runnable {
    void execute();
}
