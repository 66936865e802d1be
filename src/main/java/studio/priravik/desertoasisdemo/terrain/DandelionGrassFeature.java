package studio.priravik.desertoasisdemo.terrain;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

import studio.priravik.util.WeightedRandomList;
import studio.priravik.desertoasisdemo.feature.EmptyFeature;
import studio.priravik.generation.ChunkListProvider;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.CouplingMatcher;
import studio.priravik.generation.FeatureSource;
import studio.priravik.generation.GeneratorSlot;
import studio.priravik.material.BlockPreset;
import studio.priravik.material.PlantType;
import studio.priravik.schematic.Schematic;
import studio.priravik.schematic.SurfaceFinder;

/**
 * Supplies one slot per chunk for the populator, checks single-block columns against a block set,
 * and plants desert vegetation from a seed.
 */
public final class DandelionGrassFeature implements ChunkListProvider, CouplingMatcher, ChunkPopulator {

    /**
     * containers *
     */

    private ChunkPopulator source;

    /**
     * matching *
     */

    private int radius;
    private int size; // height of the column checked by matches
    private int spread;
    private int depth;
    private int offsetX;
    private int extent;
    private Set placeableBlocks; // blocks allowed in the column checked by matches
    private Set airBlocks;
    private Set groundBlocks;

    /**
     * population *
     */

    private WeightedRandomList plantTable; // plant types to populate with
    private int minY;
    private int maxY;
    private int unusedCount;
    private int unusedOffset;
    private int attemptsPerChunk;
    private int maxPlantHeight;
    private int unusedLimit;
    private long seed;

    /**
     * chunk inspection *
     */

    private double[][][] heightGrid;
    private int chunkX;
    private int chunkZ;


    private int minChunkZ;
    private int maxChunkZ;
    private int minChunkX;
    private int maxChunkX;


    private JavaPlugin plugin;
    private Map<UUID, List<BukkitTask>> playerTasks;
    private List<BukkitTask> globalTasks;

    /**
     * @param source the populator returned for every chunk
     */
    public DandelionGrassFeature(ChunkPopulator source) {
        if (source == null)
            throw new NullPointerException();
        this.source = source;
    }

    /**
     * @return source wrapped in a single-element list along with its real coordinates.
     */
    @Override
    public final List<GeneratorSlot> getSlots(int chunkX, int chunkZ) {
        // Shifting by 4 multiplies by 16, so chunk 3 maps to block 48 and chunk -1 to block -16;
        // the slot sits on the chunk's lowest corner.
        return Collections.singletonList(new GeneratorSlot(source, chunkX << 4, chunkZ << 4));
    }


    /**
     * setup *
     */

    /**
     * a simple container
     *
     * @param size            height of the column checked by matches
     * @param placeableBlocks blocks allowed in that column
     */
    public DandelionGrassFeature(int size, Set placeableBlocks) {
        if (placeableBlocks == null)
            throw new NullPointerException();
        if (size < 0) {
            throw new IllegalArgumentException("negative size");
        }
        this.size = size;
        this.placeableBlocks = placeableBlocks;
    }

    /**
     * The marker byte is ignored; it only gives this overload a different signature.
     */
    private DandelionGrassFeature(int size, Set placeableBlocks, byte marker) {
        this(size, placeableBlocks);
    }

    /**
     * @param s the schematic to search
     * @param x the x location of the column
     * @param y the lowest y location of the column
     * @param z the z location of the column
     * @return true if every block of the column starting at x y z and reaching size blocks up
     * is inside the schematic and one of the placeable blocks
     */
    @Override
    public final boolean matches(Schematic s, final int x, final int y, final int z) {

        if (s == null)
            throw new NullPointerException();


        // The column is one block wide in x and z, so only y spans more than one block.
        int maxX = x + 1;
        // With size 0 the loop never runs and any column matches, even one outside the schematic.
        int searchLength = y + size;
        int maxZ = z + 1;

        for (int i = y; i < searchLength; i++) {
            for (int j = x; j < maxX; j++) {
                for (int k = z; k < maxZ; k++) {
                    // The bounds check must come before getBlock so an out-of-range column fails
                    // instead of being read.
                    if (!s.inBounds(j, i, k))
                        return false;
                    if (!placeableBlocks.contains((s.getBlock(j, i, k))))
                        return false;

                }
            }
        }

        return true;
    }


    /**
     * population *
     */


    DandelionGrassFeature(long seed) {

        // The seed is mixed with the area origin in populate, so equal origins and seed always
        // give the same plants.
        this.seed = seed;

        this.airBlocks = new HashSet<>();
        this.groundBlocks = new HashSet<>();
        this.plantTable = new WeightedRandomList();
        this.attemptsPerChunk = 2;
        // The surface search in populate starts its scan from this height.
        this.maxPlantHeight = 130;

        airBlocks.add(BlockPreset.AIR);
        airBlocks.add(BlockPreset.CAVE_AIR);

        groundBlocks.add(BlockPreset.SAND);
        groundBlocks.add(BlockPreset.SANDSTONE);
        groundBlocks.add(BlockPreset.SMOOTH_SANDSTONE);


        // Weights 80 and 20 give dead bushes four picks for every cactus.
        plantTable.add(PlantType.DEAD_BUSH, 80);
        plantTable.add(PlantType.CACTUS, 20);

        // The table is built after all entries are added; entries added later would not be part of
        // it.
        plantTable.build();
    }

    /**
     * the x y and z coordinates are used salt the rng and start the search for a surface
     *
     * @param s the schematic to populate
     * @param x the x origin of the populated area
     * @param y the y origin of the populated area
     * @param z the z origin of the populated area
     */
    @Override
    public final void populate(Schematic s, final int x, final int y, final int z) {

        if (s == null)
            throw new NullPointerException();


        // Objects.hash folds origin and seed into one int, so different inputs can still share a
        // sequence.
        Random rng = new Random(Objects.hash(x, y, z, seed)); // seed random
        // nextInt(2) yields 0 or 1, so at most one plant is tried per area, and a value of 0 here
        // would throw.
        int count = rng.nextInt(attemptsPerChunk); // select how many to place

        SurfaceFinder finder = s.createSurfaceFinder(airBlocks, groundBlocks);

        Integer height; // surface to place at
        Schematic featureGrid; // the feature to paste


        int plantX;
        int plantZ;


        // populate at random locations inside the area
        for (int i = 0; i < count; i++) {

            // Positions fall in the 16 by 16 square starting at the origin, 0 to 15 added to x and
            // z.
            plantX = rng.nextInt(16) + x;
            plantZ = rng.nextInt(16) + z;


            // get surface
            if ((height = finder.findSurface(
                    plantX,
                    plantZ,
                    maxPlantHeight,
                    2
            )) != null) {

                // build a random plant
                featureGrid = ((PlantType) plantTable.pick(rng)).buildFeature();


                // The offsets are negated so the plant's origin lands on the found column and
                // surface height.
                featureGrid.setOffset(
                        -plantX,
                        -height,
                        -plantZ);

                // paste plant at location
                s.paste(featureGrid);
            }
        }

    }

    @Override
    public final Schematic getWorld() {
        // This feature has no world of its own to return.
        throw new UnsupportedOperationException();
    }

    @Override
    public final int getWidth() {
        return 1;
    }

    @Override
    public final int getHeight() {
        // A footprint of one block wide, two high and one deep.
        return 2;
    }

    @Override
    public final int getDepth() {
        return 1;
    }

    @Override
    public final int[] getOffset() {
        return new int[]{0, 0, 0};
    }

    @Override
    public final FeatureSource getSource() {
        return EmptyFeature.getInstance();
    }

    @Override
    public final String getName() {
        return "dandelion_grass";
    }


    /**
     * chunk inspection *
     */

    public DandelionGrassFeature() {
        // One value per block of a 16 by 256 by 16 chunk section.
        heightGrid = new double[16][256][16];
    }

    /**
     * Throws for y outside 0 to 255, unlike the setters, which ignore it quietly.
     */
    private double getHeight(int x, int y, int z) {

        if (y < 0 || y > 255) {
            throw new IllegalArgumentException();
        }

        // x minus (x >> 4) << 4 is the position within the chunk, also for negatives: x = -1 gives
        // 15.
        return heightGrid[x - ((x >> 4) << 4)][y][z - ((z >> 4) << 4)];
    }

    /**
     * Writes outside the current chunk or height range are dropped with no error.
     */
    private void setHeight(int x, int y, int z, double height) {

        if (y < 0 || y > 255) {
            return;
        }

        if (isInChunk(x, z)) {
            heightGrid[x - ((x >> 4) << 4)][y][z - ((z >> 4) << 4)] = height;
        }

    }

    /**
     * Keeps the larger of the stored and the new value.
     */
    private void raiseHeight(int x, int y, int z, double newHeight) {

        if (y < 0 || y > 255) {
            return;
        }

        if (isInChunk(x, z)) {

            if (heightGrid[x - ((x >> 4) << 4)][y][z - ((z >> 4) << 4)] < newHeight) {
                heightGrid[x - ((x >> 4) << 4)][y][z - ((z >> 4) << 4)] = newHeight;
            }
        }
    }

    /**
     * Keeps the smaller of the stored and the new value.
     */
    private void lowerHeight(int x, int y, int z, double newHeight) {

        if (y < 0 || y > 255) {
            return;
        }

        if (isInChunk(x, z)) {

            if (heightGrid[x - ((x >> 4) << 4)][y][z - ((z >> 4) << 4)] > newHeight) {
                heightGrid[x - ((x >> 4) << 4)][y][z - ((z >> 4) << 4)] = newHeight;
            }
        }
    }


    private void fillHeights(double height) {
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 256; j++) {
                for (int k = 0; k < 16; k++) {
                    heightGrid[i][j][k] = height;
                }
            }
        }
    }

    /**
     * Must be called before the setters, since isInChunk reads these fields.
     */
    private void setChunk(int chunkX, int chunkZ) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    /**
     * The upper bounds are exclusive: chunk 2 covers blocks 32 to 47.
     */
    private boolean isInChunk(int x, int z) {
        if (x >= (chunkX << 4) && x < (chunkX << 4) + 16) {
            if (z >= (chunkZ << 4) && z < (chunkZ << 4) + 16) {
                return true;
            }
        }
        return false;
    }

    /**
     * rounds x and z to the grid of maximumDimension on both sides and shifts the bounds by minX and minZ
     *
     * @param x                the x coordinate of the current area
     * @param z                the z coordinate of the current area
     * @param minX             added to both x bounds
     * @param minZ             added to both z bounds
     * @param maximumDimension the grid size
     */
    private DandelionGrassFeature(int x, int z, int minX, int minZ, int maximumDimension) {
        // With grid 16 and minX 0, x = 20 gives min 16 and max 32; maximumDimension 0 throws.
        if (x >= 0) {
            maxChunkX = x + maximumDimension - (x + maximumDimension) % maximumDimension + minX;
            minChunkX = x - x % maximumDimension + minX;
        } else {
            // Java's % keeps the sign, so floorMod rounds down here: x = -20 gives -32 to -16 and
            // x = -16 gives -16 to 0.
            maxChunkX = x - Math.floorMod(x, maximumDimension) + maximumDimension + minX;
            minChunkX = x - Math.floorMod(x, maximumDimension) + minX;
        }
        if (z >= 0) {
            maxChunkZ = z + maximumDimension - (z + maximumDimension) % maximumDimension + minZ;
            minChunkZ = z - z % maximumDimension + minZ;
        } else {
            maxChunkZ = z - Math.floorMod(z, maximumDimension) + maximumDimension + minZ;
            minChunkZ = z - Math.floorMod(z, maximumDimension) + minZ;
        }

    }

    private int getMinChunkZ() {
        return minChunkZ;
    }

    private int getMaxChunkZ() {
        return maxChunkZ;
    }

    private int getMinChunkX() {
        return minChunkX;
    }

    private int getMaxChunkX() {
        return maxChunkX;
    }

    /*****************bukkit specific methods*******************************************/

    /**
     * @param plugin the owning plugin the tasks are scheduled for
     */
    private DandelionGrassFeature(JavaPlugin plugin) {
        this.playerTasks = new HashMap<>();
        this.globalTasks = new ArrayList<>(3);
        if (plugin == null)
            throw new NullPointerException();
        this.plugin = plugin;
    }

    /**
     * The first run is immediate, with a delay of 0; the given value is the period between runs.
     */
    private void scheduleRepeating(Runnable runnable, int delayInTicks) {

        if (runnable == null)
            throw new NullPointerException();
        // schedule and save
        BukkitTask bukkitTask = Bukkit.getScheduler().runTaskTimer(plugin, runnable, 0, delayInTicks);
        // Global tasks are tracked whether or not they are already cancelled, unlike player tasks.
        globalTasks.add(bukkitTask);
    }

    /**
     * @param player        the player the task is tracked for
     * @param periodInTicks the intervals between repetitions
     */
    private void scheduleForPlayer(Player player, Runnable task, long periodInTicks) {
        if (player == null || task == null)
            throw new NullPointerException();

        // A period of 0 is allowed through to the scheduler.
        if (periodInTicks < 0)
            throw new IllegalArgumentException("periodInTicks can't be negative");

        // schedule at 0 the first
        BukkitTask bukkitTask = Bukkit.getScheduler().runTaskTimer(plugin, task, 0, periodInTicks);

        // save
        trackTask(player.getUniqueId(), bukkitTask);
    }

    /**
     * @param player the user to cancel all tasks for
     * @return the count of cancelled tasks
     */
    private int cancelPlayerTasks(Player player) {

        if (player == null)
            throw new NullPointerException();

        int result = 0;

        UUID id = player.getUniqueId();

        // return nothing if no tasks for this player
        if (!playerTasks.containsKey(id)) {
            return result;
        }

        // drop already cancelled tasks
        pruneCancelled(id);

        // cancel the rest
        for (BukkitTask task : playerTasks.get(id)) {
            task.cancel();
            result++;
        }

        // remove the reference
        playerTasks.remove(id);

        return result;

    }

    private int cancelAllPlayerTasks() {

        int result = 0;

        // Only lists are changed inside this loop, never the key set, so iterating stays valid
        // until clear.
        for (UUID userID : playerTasks.keySet()) {

            // remove unwanted
            pruneCancelled(userID);

            List<BukkitTask> userTasks = playerTasks.get(userID);
            result += userTasks.size();

            // cancel each
            for (BukkitTask task : userTasks) {
                task.cancel();
            }

        }

        // remove all references
        playerTasks.clear();

        return result;
    }

    private void cancelGlobalTasks() {
        for (BukkitTask task : globalTasks) {
            task.cancel();
        }
        // Clearing after cancelling stops a second call from cancelling the same tasks again.
        globalTasks.clear();
    }

    private int countPlayerTasks(Player player) {
        if (player == null)
            throw new NullPointerException();

        int result = 0;

        UUID id = player.getUniqueId();

        // return nothing if no tasks for this player
        if (!playerTasks.containsKey(id)) {
            return result;
        }

        // drop already cancelled tasks
        pruneCancelled(id);

        // total size
        result = playerTasks.get(id).size();

        return result;
    }


    private int countAllPlayerTasks() {

        int result = 0;

        // go through
        for (UUID userID : playerTasks.keySet()) {
            // No pruning here, so tasks cancelled elsewhere still count, unlike countPlayerTasks.
            result += playerTasks.get(userID).size();
        }

        return result;
    }

    private void trackTask(UUID playerID, BukkitTask task) {
        if (playerID == null || task == null)
            throw new NullPointerException();

        // cancelled tasks are not tracked
        if (task.isCancelled())
            return;

        // make and save references
        if (!playerTasks.containsKey(playerID)) {
            playerTasks.put(playerID, new ArrayList<>());
        }

        playerTasks.get(playerID).add(task);
    }

    /**
     * removes the cancelled tasks from the list of this particular player
     */
    private void pruneCancelled(UUID userID) {
        if (userID == null)
            throw new NullPointerException();

        if (!playerTasks.containsKey(userID))
            return;

        Iterator<BukkitTask> iterator = playerTasks.get(userID).iterator();

        // removed after the pass
        List<BukkitTask> toRemove = new LinkedList<>();
        BukkitTask next;

        // do the pass
        while (iterator.hasNext()) {
            next = iterator.next();

            // if cancelled
            if (next.isCancelled()) {
                // save the task
                toRemove.add(next);
            }
        }

        // remove each cancelled task
        playerTasks.get(userID).removeAll(toRemove);

    }

}
