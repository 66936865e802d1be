package studio.priravik.desertoasisdemo.terrain;

import java.util.ArrayList;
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

import org.brisarex.base.util.DirectionalBlockPredicate;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

import studio.priravik.desertoasisdemo.feature.DiscFeature;
import studio.priravik.desertoasisdemo.trees.MediumJungleTree;
import studio.priravik.generation.ChunkListProvider;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.CouplingMatcher;
import studio.priravik.generation.GeneratorSlot;
import studio.priravik.grid.core.GridBuilder;
import studio.priravik.grid.core.GridCell;
import studio.priravik.grid.core.ValueMap;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

/**
 * Places tree features at cells of a noise-gated grid and checks columns for solid blocks.
 */
public final class OasisGenerator implements ChunkListProvider, CouplingMatcher {

    private GridBuilder featureMap;
    private ValueMap noiseCondition;
    private ChunkPopulator[] featureSources;

    private long seed;

    /** chunk inspection **/

    private double[][][] heightGrid;
    private int chunkX;
    private int chunkZ;

    private Set allowedBlocks; // blocks allowed in the column checked by matches

    private int minChunkX;
    private int maxChunkX;
    private int minChunkZ;
    private int maxChunkZ;

    private JavaPlugin plugin;
    private Map<UUID, List<BukkitTask>> playerTasks;
    private List<BukkitTask> globalTasks;

    /**
     * setup the biome with this seed.
     *
     * @param seed      the seed to be used in generation
     * @param condition decides which chunks get features
     */
    public OasisGenerator(long seed, ValueMap condition){

        if(condition == null)
            throw new NullPointerException();
        this.noiseCondition = condition;
        this.seed = seed;

        /** feature generation */

        Set solidSet = new HashSet(3);
        Set airSet = new HashSet(3);
        solidSet.add(BlockPreset.COARSE_DIRT);
        solidSet.add(BlockPreset.GRASS_BLOCK);
        solidSet.add(BlockPreset.DIRT);
        solidSet.add(BlockPreset.STONE);
        solidSet.add(BlockPreset.GRAVEL);
        airSet.add(BlockPreset.AIR);
        airSet.add(BlockPreset.CAVE_AIR);

        // Both feature sources share one placement object, so a rule added to it reaches both of
        // them.
        DirectionalBlockPredicate solidGround = new DirectionalBlockPredicate(1, airSet, solidSet, 'B');
        OasisGenerator headroom = new OasisGenerator(8, airSet);

        DiscFeature treePlacement = new DiscFeature(
                1,
                70,
                85
        );
        treePlacement.addRule(solidGround);
        treePlacement.addRule(headroom);

        this.featureSources = new ChunkPopulator[2];
        featureSources[0] = new MediumJungleTree(seed, treePlacement);
        featureSources[1] = new studio.priravik.desertoasisdemo.trees.JungleTreeGenerator(seed, treePlacement);

        // make the default generator
        this.featureMap = new GridBuilder();

        // add a distribution
        this.featureMap.addLayer(0, 8, 0, new NoiseThreshold(seed*5, -0.3, (byte) 0));
        this.featureMap.addLayer(1, 6, 0, new NoiseThreshold(seed*6, -0.2, (byte) 0));
    }

    /**
     * @param chunkX the current chunk x
     * @param chunkZ the current chunk z
     * @return the feature populators whose positions fall inside this chunk
     */
    @Override
    public final List<GeneratorSlot> getSlots(int chunkX, int chunkZ){
        // create container
        ArrayList<GeneratorSlot> result = new ArrayList<>(1);

        // find the chunk bounds or end if not a oasis biome
        int x = (chunkX << 4); // left
        int z = (chunkZ << 4); // front
        int x2 = x + 16; // right
        int z2 = z + 16; // back

        // The whole chunk is judged by its center block, 8 blocks in from the corner.
        if(!noiseCondition.getValue(x + 8, z + 8)){
            return result;
        }

        // find each feature location and add the populator of its layer
        ((List<GridCell>) featureMap.cellsInRegion(x, z, x2, z2)).forEach(cell -> {

            int featureX = cell.getX();
            int featureZ = cell.getY();

            // seed random with cell positions
            Random cellGenerator = new Random(Objects.hash(featureX, featureZ, seed));

            // pick a point in the middle half of the cell
            int treeX = featureX + (cell.getSize() >> 2) + cellGenerator.nextInt(cell.getSize() >> 1);
            int treeZ = featureZ + (cell.getSize() >> 2) + cellGenerator.nextInt(cell.getSize() >> 1);

            // check if fully in bounds and add it
            if(treeX < x2 && treeZ < z2 &&
                    treeX >= x && treeZ >= z){

                // slot in another populator
                result.add(new GeneratorSlot(
                        featureSources[cell.getLayerId()],
                        treeX,
                        treeZ));

            }
        });

        return result;

    }

    /**
     * chunk inspection *
     */

    public OasisGenerator() {
        heightGrid = new double[16][256][16];
    }

    private double getHeight(int x, int y, int z){

        if(y < 0 || y > 255){
            throw new IllegalArgumentException();
        }

        // Gives 0 to 15 even for negative x: -17 maps to 15.
        return heightGrid[x - ((x >> 4) << 4)][y][z - ((z >> 4) << 4)];
    }

    private void setHeight(int x, int y, int z, double height){

        if(y < 0 || y > 255){
            return;
        }

        // Writes outside the current chunk are dropped quietly.
        if(isInChunk(x, z)) {
            heightGrid[x - ((x >> 4) << 4)][y][z - ((z >> 4) << 4)] = height;
        }

    }

    private void raiseHeight(int x, int y, int z, double newHeight){

        if(y < 0 || y > 255){
            return;
        }

        if(isInChunk(x, z)) {

            if (heightGrid[x - ((x >> 4) << 4)][y][z - ((z >> 4) << 4)] < newHeight) {
                heightGrid[x - ((x >> 4) << 4)][y][z - ((z >> 4) << 4)] = newHeight;
            }
        }
    }

    private void lowerHeight(int x, int y, int z, double newHeight){

        if(y < 0 || y > 255){
            return;
        }

        if(isInChunk(x, z)){

            if(heightGrid[x - ((x >> 4) << 4)][y][z - ((z >> 4) << 4)] > newHeight){
                heightGrid[x - ((x >> 4) << 4)][y][z - ((z >> 4) << 4)] = newHeight;
            }
        }
    }


    private void fillHeights(double height){
        for(int i = 0; i < 16; i++){
            for(int j = 0; j < 256; j++){
                for(int k = 0; k < 16; k++){
                    heightGrid[i][j][k] = height;
                }
            }
        }
    }

    private void setChunk(int chunkX, int chunkZ){
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
    }

    private boolean isInChunk(int x, int z){
        if(x >= (chunkX << 4) && x < (chunkX << 4) + 16){
            if(z >= (chunkZ << 4) && z < (chunkZ << 4) + 16){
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
     * @param maximumDimension the grid size
     * @param minX             added to both x bounds
     * @param minZ             added to both z bounds
     */
    private OasisGenerator(int x, int z, int minX, int minZ, int maximumDimension) {
        // With grid 16 and z = -5, max is 0 and min is -16; a grid size of 0 throws.
        if (z >= 0) {
            maxChunkZ = z + maximumDimension - (z + maximumDimension) % maximumDimension + minZ;
            minChunkZ = z - z % maximumDimension + minZ;
        } else {
            maxChunkZ = z - Math.floorMod(z, maximumDimension) + maximumDimension + minZ;
            minChunkZ = z - Math.floorMod(z, maximumDimension) + minZ;
        }
        if (x >= 0) {
            maxChunkX = x + maximumDimension - (x + maximumDimension) % maximumDimension + minX;
            minChunkX = x - x % maximumDimension + minX;
        } else {
            maxChunkX = x - Math.floorMod(x, maximumDimension) + maximumDimension + minX;
            minChunkX = x - Math.floorMod(x, maximumDimension) + minX;
        }
    }

    private int getMinChunkX() {
        return minChunkX;
    }

    private int getMaxChunkX() {
        return maxChunkX;
    }

    private int getMinChunkZ() {
        return minChunkZ;
    }

    private int getMaxChunkZ() {
        return maxChunkZ;
    }


    /*****************bukkit specific methods*******************************************/

    /**
     * @param plugin the owning plugin the tasks are scheduled for
     */
    private OasisGenerator(JavaPlugin plugin) {
        this.playerTasks = new HashMap<>();
        this.globalTasks = new ArrayList<>(3);
        if (plugin == null)
            throw new NullPointerException();
        this.plugin = plugin;
    }

    private void scheduleRepeating(Runnable runnable, int delayInTicks) {

        if (runnable == null)
            throw new NullPointerException();
        // schedule and save
        BukkitTask bukkitTask = Bukkit.getScheduler().runTaskTimer(plugin, runnable, 0, delayInTicks);
        globalTasks.add(bukkitTask);
    }

    /**
     * @param player        the player the task is tracked for
     * @param periodInTicks the intervals between repetitions
     */
    private void scheduleForPlayer(Player player, Runnable task, long periodInTicks) {
        if (player == null || task == null)
            throw new NullPointerException();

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

        // Only the lists are changed in this loop; clear runs after it, so iteration stays valid.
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
            // Not pruned first, so cancelled tasks can still be counted.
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


    /** containers */

    private int radius;
    private int size; // height of the column checked by matches
    private int spread;
    private int depth;
    private int offsetX;
    private int extent;

    /** setup */

    /**
     * a simple container
     *
     * @param size        height of the column checked by matches
     * @param allowedBlocks blocks allowed in the column
     */
    private OasisGenerator(int size, Set allowedBlocks) {
        if (allowedBlocks == null)
            throw new NullPointerException();
        if (size < 0) {
            throw new IllegalArgumentException("negative size");
        }
        this.size = size;
        this.allowedBlocks = allowedBlocks;
    }

    /**
     * The marker byte only gives this overload a different signature.
     */
    OasisGenerator(int size, Set allowedBlocks, byte marker) {
        this(size, allowedBlocks);
    }

    /**
     * @param s the schematic to search
     * @param x the x location of the column
     * @param y the lowest y location of the column
     * @param z the z location of the column
     * @return true if every block of the column starting at x y z and reaching size blocks up
     * is inside the schematic and one of the allowed blocks
     */
    @Override
    public final boolean matches(Schematic s, final int x, final int y, final int z) {

        if (s == null)
            throw new NullPointerException();


        int maxX = x + 1;
        // With size 0 the column is empty and matches always succeed.
        int searchLength = y + size;
        int maxZ = z + 1;

        for (int i = y; i < searchLength; i++) {
            for (int j = x; j < maxX; j++) {
                for (int k = z; k < maxZ; k++) {
                    // The bounds check must come first so getBlock is never called outside the
                    // schematic.
                    if (!s.inBounds(j, i, k))
                        return false;

                    if (!allowedBlocks.contains((s.getBlock(j, i, k))))
                        return false;

                }
            }
        }

        return true;
    }

}
