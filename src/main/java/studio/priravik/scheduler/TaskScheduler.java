package studio.priravik.scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Schedules repeating Bukkit tasks, either globally or per player,
 * and keeps track of them for later cancellation.
 */
public final class TaskScheduler {

    /**
     * Plugin that owns every task started here; never null after construction.
     */
    private JavaPlugin plugin;

    /**
     * Player UUID to list of BukkitTask; a key exists only while it has been given at least one
     * live task.
     */
    private final Map playerTasks;
    /**
     * Global BukkitTasks in scheduling order, cleared by cancelGlobal.
     */
    private final List globalTasks;

    public TaskScheduler(final JavaPlugin plugin) {
        super();
        this.playerTasks = new HashMap();
        this.globalTasks = new ArrayList(3);
        // Fields are initialised before this check, so a null plugin still fails the constructor.
        if (plugin == null) {
            throw new NullPointerException();
        }
        this.plugin = plugin;
    }

    /**
     * Schedules a repeating global task and keeps track of it.<br>
     * Can be revoked with {@link #cancelGlobal()}
     * @param task is a new instance or a method to run under 'this'
     */
    public final void scheduleRepeating(final Runnable task, final int ticks) {
        if (task == null) {
            throw new NullPointerException();
        }
        // Starts with no delay; ticks is passed unchecked, unlike the per-player variant.
        globalTasks.add(Bukkit.getScheduler().runTaskTimer(this.plugin, task, 0, ticks));
    }

    /**
     * Schedules a repeating task owned by the player and keeps track of it.<br>
     * Can be revoked with {@link #cancelForPlayer(Player)}
     * @param task is a new instance or a method to run under 'this'
     * @throws NullPointerException if player or task is null
     */
    public final void scheduleForPlayer(
        final Player player,
        final Runnable task,
        final long periodInTicks
    ) {
        if (player == null || task == null) {
            throw new NullPointerException();
        }
        // A period of zero is accepted; only negatives are rejected.
        if (periodInTicks < 0) {
            throw new IllegalArgumentException("periodInTicks can't be negative");
        }
        track(
            player.getUniqueId(),
            Bukkit.getScheduler().runTaskTimer(this.plugin, task, 0, periodInTicks)
        );
    }

    /**
     * @param player is cancelled tasks owner
     * @return number of cancelled tasks
     * @throws NullPointerException is thrown if player is null
     */
    public final int cancelForPlayer(final Player player) {
        if (player == null) {
            throw new NullPointerException();
        }
        final UUID id = player.getUniqueId();
        if (!playerTasks.containsKey(id)) {
            return 0;
        }
        // Already cancelled tasks are dropped first so they are not counted again.
        pruneCancelled(id);

        int count = 0;
        for (BukkitTask task : (List<BukkitTask>) playerTasks.get(id)) {
            task.cancel();
            ++count;
        }
        // The player's key is removed so later counts return 0.
        playerTasks.remove(id);
        return count;
    }

    /**
     * Cancels all tasks created for players
     * @see #cancelGlobal()
     * @return number of cancelled tasks
     */
    public final int cancelAll() {
        int count = 0;
        List tasks;
        // Entries are only read here; the map is cleared after the loop, avoiding removal during
        // iteration.
        for (UUID id : (Set<UUID>) playerTasks.keySet()) {
            pruneCancelled(id);
            tasks = (List) playerTasks.get(id);
            count += tasks.size();
            for (BukkitTask task : (List<BukkitTask>) tasks) {
                task.cancel();
            }
        }
        playerTasks.clear();
        return count;
    }


    /**
     * Cancels all global tasks
     * @see #cancelAll()
     */
    public final void cancelGlobal() {
        // Global tasks are never pruned, so already cancelled ones are cancelled again here.
        for (BukkitTask task : (List<BukkitTask>) globalTasks) {
            task.cancel();
        }
        globalTasks.clear();
    }

    /**
     * @param player is task owner
     * @return number of task owned by the player
     */
    public final int countForPlayer(final Player player) {
        if (player == null) {
            throw new NullPointerException();
        }
        UUID id = player.getUniqueId();
        if (!playerTasks.containsKey(id)) {
            return 0;
        }
        // Pruning makes the count reflect only tasks not yet cancelled.
        pruneCancelled(id);
        return ((List) playerTasks.get(id)).size();
    }

    /**
     * Sums all per-player lists without pruning, so cancelled tasks still tracked are counted.
     */
    public final int countAll() {
        int sum = 0;
        for (UUID id : (Set<UUID>) playerTasks.keySet()) {
            sum += ((List) playerTasks.get(id)).size();
        }
        return sum;
    }

    private void track(final UUID playerId, final BukkitTask task) {
        if (playerId == null || task == null) {
            throw new NullPointerException();
        }
        // A task cancelled before tracking is not stored, so no empty list is created for it.
        if (task.isCancelled()) {
            return;
        }
        if (!playerTasks.containsKey(playerId)) {
            playerTasks.put(playerId, new ArrayList());
        }
        ((List) playerTasks.get(playerId)).add(task);
    }

    /**
     * Removes already cancelled tasks from the player's task list
     * @throws NullPointerException if playerId is null
     */
    private void pruneCancelled(final UUID playerId) {
        if (playerId == null) {
            throw new NullPointerException();
        }
        if (!playerTasks.containsKey(playerId)) {
            return;
        }
        final List tasks = (List) playerTasks.get(playerId);
        // Removal is collected first and applied after the loop, since removing during a for-each
        // over the list would throw.
        final List deleted = new LinkedList();
        BukkitTask task;
        for (Object t : tasks) {
            if ((task = (BukkitTask) t).isCancelled()) {
                deleted.add(task);
            }
        }
        tasks.removeAll(deleted);
    }
}
