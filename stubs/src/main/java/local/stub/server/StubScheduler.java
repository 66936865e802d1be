// Stand-in for the host server's scheduler: sync tasks run on the console thread as ticks pass, async ones on threads.
package local.stub.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

public final class StubScheduler implements BukkitScheduler {
    /** Real time one tick takes. */
    public static final long TICK_MILLIS = 50;

    private final StubServer server;
    private final AtomicInteger ids = new AtomicInteger();
    private final List<Task> syncTasks = new ArrayList<>();
    private final List<Task> asyncTasks = new ArrayList<>();
    private long currentTick;

    StubScheduler(StubServer server) {
        this.server = server;
    }

    final class Task implements BukkitTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable body;
        final boolean sync;
        final long period;
        long nextTick;
        volatile boolean cancelled;

        Task(Plugin owner, Runnable body, boolean sync, long period) {
            this.owner = owner;
            this.body = body;
            this.sync = sync;
            this.period = period;
        }

        @Override public boolean isCancelled() { return cancelled; }
        @Override public void cancel() { cancelled = true; }

        void runSafely() {
            try {
                body.run();
            } catch (Throwable t) {
                server.getLogger().log(Level.WARNING, "Task #" + id + " for " + owner.getName() + " generated an exception", t);
            }
        }
    }

    private Task sync(Plugin plugin, Runnable body, long delay, long period) {
        check(plugin, body);
        Task task = new Task(plugin, body, true, period);
        synchronized (syncTasks) {
            task.nextTick = currentTick + Math.max(1, delay);
            syncTasks.add(task);
        }
        return task;
    }

    private Task async(Plugin plugin, Runnable body, long delay, long period) {
        check(plugin, body);
        Task task = new Task(plugin, body, false, period);
        synchronized (asyncTasks) {
            asyncTasks.add(task);
        }
        // Each async task gets a new daemon thread here, whereas Bukkit runs async tasks on a
        // shared thread pool.
        Thread thread = new Thread(() -> {
            try {
                // Async delays and periods pass in wall-clock time on this thread whether or not
                // tick() is called, whereas Bukkit counts them in server ticks.
                if (delay > 0) Thread.sleep(delay * TICK_MILLIS);
                while (!task.cancelled) {
                    task.runSafely();
                    if (task.period <= 0) break;
                    Thread.sleep(task.period * TICK_MILLIS);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } finally {
                synchronized (asyncTasks) {
                    asyncTasks.remove(task);
                }
            }
        }, "Stub Async Task #" + task.id + " (" + plugin.getName() + ")");
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    private static void check(Plugin plugin, Runnable body) {
        if (plugin == null || body == null) throw new IllegalArgumentException("plugin and task must not be null");
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
    }

    /** One tick passes: the due sync tasks run, in order, on the calling thread. */
    void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (syncTasks) {
            currentTick++;
            syncTasks.removeIf(t -> t.cancelled);
            for (Task t : syncTasks) if (t.nextTick <= currentTick) due.add(t);
            due.sort(Comparator.comparingLong((Task t) -> t.nextTick).thenComparingInt(t -> t.id));
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            t.runSafely();
            synchronized (syncTasks) {
                if (t.period > 0 && !t.cancelled) t.nextTick = currentTick + t.period;
                else syncTasks.remove(t);
            }
        }
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return sync(plugin, task, 0, 0);
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delayTicks) {
        return sync(plugin, task, delayTicks, 0);
    }

    /** A period below 1 is taken as 1. */
    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delayTicks, long periodTicks) {
        return sync(plugin, task, delayTicks, Math.max(1, periodTicks));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        return async(plugin, task, 0, 0);
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        synchronized (syncTasks) {
            syncTasks.forEach(t -> { if (t.owner == plugin) t.cancel(); });
        }
        synchronized (asyncTasks) {
            asyncTasks.forEach(t -> { if (t.owner == plugin) t.cancel(); });
        }
    }
}
