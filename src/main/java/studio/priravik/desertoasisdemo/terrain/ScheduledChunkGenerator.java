package studio.priravik.desertoasisdemo.terrain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

import studio.priravik.generation.ChunkListProvider;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.CouplingMatcher;
import studio.priravik.generation.GeneratorSlot;
import studio.priravik.schematic.Schematic;

/**
 * Terrain generator that also matches schematic couplings, tracks one cell's bounds and owns
 * scheduler tasks; each constructor fills only its own group of fields, so the rest stay
 * null or zero.
 */
public class ScheduledChunkGenerator implements ChunkListProvider, CouplingMatcher {
	
	private ChunkPopulator desertPlants;
	private long seed;

	private double[][][] densities;
	private int originX;
	private int originZ;
	private int radius;
	private Set blocksBelow;
	private Set blocks;
    private char direction;
	private static char BOTTOM = 'B';
	private static char TOP = 'T';
	private static char WEST = 'W';
	private static char EAST = 'E';
	private static char NORTH = 'N';
	private static char SOUTH = 'S';
	private int minZ;
	private int maxZ;
    private int minX;
    private int maxX;
	private JavaPlugin plugin;
	private Map playerTasks;
	private List tasks;

	/**
	 * Only the plant populator is set here; densities stays null, so the density helpers throw if
	 * used on an instance built this way.
	 */
	ScheduledChunkGenerator(long seed) {
		this.desertPlants = new DandelionGrassFeature(seed);
	}

	/**
     * Returns a list containing a single {@link GeneratorSlot} for the plants of the given chunk.
	 * @param baseX
	 * @param baseZ
	 * @return
     */
	@Override
    public final List getSlots(int baseX, int baseZ) {
		// The list holds one slot whose origin is the chunk index times 16, e.g. chunk (2, -1)
		// gives block origin (32, -16).
		List list = new ArrayList(1);
		list.add(new GeneratorSlot(desertPlants, baseX << 4, baseZ << 4));
		return list;
	}

	public ScheduledChunkGenerator() {
		// Holds one chunk column: 16 x 256 x 16 values, indexed [localX][y][localZ].
		this.densities = new double[16][256][16];
	}

    /**
     * Throws for y outside 0..255 but does not check the origin chunk, so any x and z fold into
     * the same 16x16 column.
     */
    private double getDensity(int x, int y, int z) {
        if (y < 0 || y > 255) {
			throw new IllegalArgumentException();
		}

		// Shift right then left rounds toward negative infinity, so negative coordinates map to
		// 0..15; x = -1 gives chunkX = -16 and localX = 15.
		int chunkX = x >> 4 << 4;
		int chunkZ = z >> 4 << 4;
		int localX = x - chunkX;
		int localZ = z - chunkZ;

        return this.densities[localX][y][localZ];
	}

    private void setDensity(int x, int y, int z, double d) {
		if (y < 0 || y > 255) {
			return;
		}

		// Writes outside the origin chunk are dropped silently, unlike getDensity, which wraps
		// them into the column.
		if (!isInOrigin(x, z)) {
			return;
		}


		int chunkX = x >> 4 << 4;
		int chunkZ = z >> 4 << 4;
		int localX = x - chunkX;
		int localZ = z - chunkZ;

        this.densities[localX][y][localZ] = d;
	}

    /**
     * Keeps the larger of the stored value and d, so repeated calls only ever raise a cell.
     */
    private void raiseDensity(int x, int y, int z, double d) {
		if (y < 0 || y > 255) {
			return;
		}

		if (!isInOrigin(x, z)) {
			return;
		}

		int chunkX = x >> 4 << 4;
		int chunkZ = z >> 4 << 4;
		int localX = x - chunkX;
		int localZ = z - chunkZ;

        if (this.densities[localX][y][localZ] < d) {
            this.densities[localX][y][localZ] = d;
		}
	}

    /**
     * Keeps the smaller of the stored value and d, so repeated calls only ever lower a cell.
     */
    private void lowerDensity(int x, int y, int z, double d) {
		if (y < 0 || y > 255) {
			return;
		}

		if (!isInOrigin(x, z)) {
			return;
		}

		int chunkX = x >> 4 << 4;
		int chunkZ = z >> 4 << 4;
		int localX = x - chunkX;
		int localZ = z - chunkZ;

        if (this.densities[localX][y][localZ] > d) {
            this.densities[localX][y][localZ] = d;
		}

	}

	private void fill(double d) {
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 256; y++) {
				for (int z = 0; z < 16; z++) {
                    this.densities[x][y][z] = d;
				}
			}
		}
	}

    /**
     * Takes chunk indices, not block coordinates; isInOrigin multiplies them by 16.
     */
    private void setOrigin(int x, int z) {
		this.originX = x;
		this.originZ = z;
	}

    /**
     * The range is half-open: for originX = 2, x from 32 to 47 passes and 48 fails.
     */
    private boolean isInOrigin(int x, int z) {
		if (x < (this.originX << 4) || x >= (this.originX << 4) + 16) {
			return false;
		}

		if (z < (this.originZ << 4) || z >= (this.originZ << 4) + 16) {
			return false;
		}

		return true;
	}

	/**
	 * @param radius
	 * @param blocks
	 * @param blocksBelow
	 * @param direction
	 */
    public ScheduledChunkGenerator(int radius, Set blocks, Set blocksBelow, char direction) {
		// Radius 0 checks only the single column or row through the block itself.
		if (radius < 0) {
			throw new IllegalArgumentException("negative radius");
		}
		
		// Only the six face letters are accepted, so the default branch in matches should be
		// unreachable.
		switch(direction) {
			case 'B':
            case 'E':
			case 'N':
			case 'S':
			case 'T':
			case 'W':
				break;
			default:
				throw new IllegalArgumentException("invalid direction " + direction);
		}
		
		this.direction = direction;
		this.radius = radius;
		this.blocksBelow = blocksBelow;
		this.blocks = blocks;
	}
	
	/**
	 * Determines whether a single block in a given schematic matches this coupling.
	 */
	@Override
    public final boolean matches(Schematic schematic, int x, int y, int z) {
		
		if (schematic == null) {
			throw new NullPointerException();
		}
		
		// The target block must lie inside the schematic before any neighbour is read.
		if (!schematic.inBounds(x, y, z)) {
			return false;
        }
		
		// Each face checks a (2r+1) x (2r+1) square in the block's own plane against blocks, then
		// the same square shifted one step toward that face against blocksBelow. Any position
		// outside the schematic fails the match; it is not skipped.
		switch(direction) {
            // B compares the layer below (y - 1); T compares the layer above.
            case 'B':
                for (int px = x - radius; px <= x + radius; px++) {
					for (int pz = z - radius; pz <= z + radius; pz++) {
						
						if (!schematic.inBounds(px, y, pz))
						{
							return false;
						}
						
						if (!blocks.contains(schematic.getBlock(px, y, pz))) {
							return false;
						}
					}
				}
				
                for (int px = x - radius; px <= x + radius; px++) {
					for (int pz = z - radius; pz <= z + radius; pz++) {	
						if (!schematic.inBounds(px, y - 1, pz))
						{
							return false;
						}
							
						if (!blocksBelow.contains(schematic.getBlock(px, y - 1, pz))) {
							return false;
						}
					}
				}
				
				break;
            // E compares x + 1 and W compares x - 1; N compares z - 1 and S compares z + 1.
            case 'E':
                for (int py = y - radius; py <= y + radius; py++) {
					for (int pz = z - radius; pz <= z + radius; pz++) {
						
						if (!schematic.inBounds(x, py, pz))
						{
							return false;
						}
						
						if (!blocks.contains(schematic.getBlock(x, py, pz))) {
							return false;
						}
					}
				}
				
                for (int py = y - radius; py <= y + radius; py++) {
					for (int pz = z - radius; pz <= z + radius; pz++) {	
						if (!schematic.inBounds(x + 1, py, pz))
						{
							return false;
						}
							
						if (!blocksBelow.contains(schematic.getBlock(x + 1, py, pz))) {
							return false;
						}
					}
				}
				
				break;
			case 'N':
                for (int py = y - radius; py <= y + radius; py++) {
					for (int px = x - radius; px <= x + radius; px++) {
						
						if (!schematic.inBounds(px, py, z))
						{
							return false;
						}
						
						if (!blocks.contains(schematic.getBlock(px, py, z))) {
							return false;
						}
					}
				}
				
                for (int py = y - radius; py <= y + radius; py++) {
					for (int px = x - radius; px <= x + radius; px++) {	
						if (!schematic.inBounds(px, py, z - 1))
						{
							return false;
						}
							
						if (!blocksBelow.contains(schematic.getBlock(px, py, z - 1))) {
							return false;
						}
					}
				}
				
				break;
			case 'S':
                for (int py = y - radius; py <= y + radius; py++) {
					for (int px = x - radius; px <= x + radius; px++) {
						
						if (!schematic.inBounds(px, py, z))
						{
							return false;
						}
						
						if (!blocks.contains(schematic.getBlock(px, py, z))) {
							return false;
						}
					}
				}
				
                for (int py = y - radius; py <= y + radius; py++) {
					for (int px = x - radius; px <= x + radius; px++) {	
						if (!schematic.inBounds(px, py, z + 1))
						{
							return false;
						}
							
						if (!blocksBelow.contains(schematic.getBlock(px, py, z + 1))) {
							return false;
						}
					}
				}
				
				break;
			case 'T':
                for (int px = x - radius; px <= x + radius; px++) {
					for (int pz = z - radius; pz <= z + radius; pz++) {
						
						if (!schematic.inBounds(px, y, pz))
						{
							return false;
						}
						
						if (!blocks.contains(schematic.getBlock(px, y, pz))) {
							return false;
						}
					}
				}
				
                for (int px = x - radius; px <= x + radius; px++) {
					for (int pz = z - radius; pz <= z + radius; pz++) {	
						if (!schematic.inBounds(px, y + 1, pz))
						{
							return false;
						}
							
						if (!blocksBelow.contains(schematic.getBlock(px, y + 1, pz))) {
							return false;
						}
					}
				}
				
				break;
            case 'W':
                for (int py = y - radius; py <= y + radius; py++) {
					for (int pz = z - radius; pz <= z + radius; pz++) {
						
						if (!schematic.inBounds(x, py, pz))
						{
							return false;
						}
						
						if (!blocks.contains(schematic.getBlock(x, py, pz))) {
							return false;
						}
					}
				}
				
                for (int py = y - radius; py <= y + radius; py++) {
					for (int pz = z - radius; pz <= z + radius; pz++) {	
						if (!schematic.inBounds(x - 1, py, pz))
						{
							return false;
						}
							
						if (!blocksBelow.contains(schematic.getBlock(x - 1, py, pz))) {
							return false;
						}
					}
				}
				
				break;
			default:
				throw new IllegalStateException("invalid direction " + direction);
		}
		
		return true;
	}

    /**
	 * Snaps the given coordinates to the bounds of the cell of size <code>cellSize</code> containing them,
	 * shifted by the given offsets.
	 *
	 * @param baseX
	 * @param baseZ
	 * @param offsetX
	 * @param offsetZ
	 * @param cellSize
	 */
    private ScheduledChunkGenerator(int baseX, int baseZ, int offsetX, int offsetZ, int cellSize) {
		
		// Negative coordinates take a separate branch because Java % keeps the sign of the
		// dividend.
		if (baseX >= 0) {
			// With baseX = 5, cellSize = 16 and offset 0, minX = 0 and maxX = 16, so maxX is one
			// past the cell. When baseX is already a multiple, as with baseX = 16, the result is
			// 16..32.
			this.maxX = (baseX + cellSize - ((baseX + cellSize) % cellSize)) + offsetX;
			this.minX = (baseX - (baseX % cellSize)) + offsetX;
		} else {
			// floorMod rounds down, so baseX = -5 or -16 with cellSize = 16 gives -16..0.
			this.maxX = (baseX - Math.floorMod(baseX, cellSize) + cellSize) + offsetX;
			this.minX = (baseX - Math.floorMod(baseX, cellSize)) + offsetX;
		}
		
		if (baseZ >= 0) {
			this.maxZ = (baseZ + cellSize - ((baseZ + cellSize) % cellSize)) + offsetZ;
			this.minZ = (baseZ - (baseZ % cellSize)) + offsetZ;
		} else {
			this.maxZ = (baseZ - Math.floorMod(baseZ, cellSize) + cellSize) + offsetZ;
			this.minZ = (baseZ - Math.floorMod(baseZ, cellSize)) + offsetZ;
		}
	}
	
	/**
	 * Returns the lowest z value of the cell
	 * @return the lowest z value of the cell
	 */
	public int getMinZ()
	{
		return this.minZ;
	}
	
	/**
	 * Returns the highest z value of the cell
	 * @return the highest z value of the cell
	 */
	public int getMaxZ()
	{
		return this.maxZ;
	}
	
	/**
	 * Returns the lowest x value of the cell
	 * @return the lowest x value of the cell
	 */
	public int getMinX()
	{
		return this.minX;
	}
	
	/**
	 * Returns the highest x value of the cell
	 * @return the highest x value of the cell
	 */
	public int getMaxX()
	{
		return this.maxX;
	}

	/**Constructs a new generator that uses a particular plugin to handle scheduled events.
	 *
	 * @param plugin a plugin to use for manage scheduled events
	 * @throws java.lang.NullPointerException if plugin is null
     */
    public ScheduledChunkGenerator(JavaPlugin plugin) {
		
		// Both collections are created before the null check, but a null plugin still throws and
		// no instance escapes.
		this.playerTasks = new HashMap();
        this.tasks = new ArrayList(3);
		
		if (plugin == null) {
            throw new NullPointerException();
		}
		else {
			this.plugin = plugin;
		}	
	}

	/**Schedules a repeating callback with <code>runnable</code> that occurs every <code>period</code> ticks.
	 *
	 * @param runnable code that occurs periodically
	 * @param period how often to run the code, in ticks
	 * @exception NullPointerException if runnable is null
     */
    public void scheduleTimer(Runnable runnable, int period) {
		if (runnable == null) {
			throw new NullPointerException();
		}

		// A delay of 0 runs the first call on the next tick. Unlike scheduleForPlayer, period is
		// not checked for a negative value here.
		final BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, runnable, 0, period);

        // These tasks are kept apart from per-player tasks and are cancelled only by
        // cancelAllTasks.
        this.tasks.add(task);
	}

	/**Schedules a repeating callback with <code>runnable</code> that occurs every <code>period</code> ticks on
	 * behalf of <code>player</code>.
	 *
	 * @param player player to schedule events for
	 * @param runnable code that occurs periodically for <code>player</code>
	 * @param period how often to run the code, in ticks
	 * @exception java.lang.NullPointerException if player or runnable is null
	 * @exception java.lang.IllegalArgumentException if period is negative
	 * @see {@link org.bukkit.plugin.java.JavaPlugin}
     */
    public void scheduleForPlayer(Player player, Runnable runnable, long period) {
		if (player == null || runnable == null) {
			throw new NullPointerException();
		}
		else if (period < 0) {
			throw new IllegalArgumentException("periodInTicks can't be negative");
		}

		final BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, runnable, 0, period);
		
		UUID uuid = player.getUniqueId();
		// A task that is already cancelled when it is added is not recorded.
		addPlayerTask(uuid, task);

	}
	
	/**Cancels all scheduled callbacks that this generator is using to modify <code>player</code>'s
	 * world.
	 * 
	 * @param player a player
	 * @return the number of callbacks that this generator cancelled
     */
    public int cancelPlayerTasks(Player player) {
		if (player == null) {
			throw new NullPointerException();
		}
		
		UUID uuid = player.getUniqueId();
			
		if (!playerTasks.containsKey(uuid)) {
			return 0;
		}
		
		// Tasks cancelled elsewhere are purged first, so the count covers only tasks this call
		// actually cancels.
		purgeCancelledTasks(uuid);

		int count = 0;
		
		for (BukkitTask task : (List<BukkitTask>)this.playerTasks.get(uuid)) {
			task.cancel();
			count++;
		}
		
		this.playerTasks.remove(uuid);

		return count;
	}
	
	/** Cancels all scheduled callbacks that this generator is using to modify any world.
	 * 
	 * @return the number of callbacks that this generator cancelled
     */
    public int cancelAllPlayerTasks() {
		
		int count = 0;
		
		Iterator mapIT = this.playerTasks.keySet().iterator();
		
		while (mapIT.hasNext()) {
			UUID uuid = (UUID)mapIT.next();
			
			// Purging before reading size keeps tasks that were already cancelled out of the
			// returned count.
			purgeCancelledTasks(uuid);

			List playerTasks = (List)this.playerTasks.get(uuid);

			count += playerTasks.size();
			
			for (BukkitTask task : (List<BukkitTask>)playerTasks) {
				task.cancel();
			}
		}
		
		// The map is cleared after the loop instead of removing entries during iteration, which
		// would make the key iterator fail.
		this.playerTasks.clear();

		return count;
	}

    /**
     * Cancels all scheduled callbacks that this generator has used.
     */
    public void cancelAllTasks() {

        for (BukkitTask task : (List<BukkitTask>)this.tasks)
        {
            task.cancel();
        }

        this.tasks.clear();
    }

	/**Returns the number of callbacks that this generator is using to modify <code>player</code>'s
	 * world.
	 * 
	 * @param player a player
	 * @return the number of callbacks that this generator is using to modify <code>player</code>'s 
	 * world
     */
    public int countPlayerTasks(Player player) {
		if (player == null) {
			throw new NullPointerException();
		}
		
		UUID uuid = player.getUniqueId();
		
		if (!this.playerTasks.containsKey(uuid)) {
			return 0;
		}
		
		purgeCancelledTasks(uuid);

		return ((List)this.playerTasks.get(uuid)).size();
	}

	/**Returns the number of callbacks that this generator is using to modify any world.
	 * 
	 * @return the number of callbacks that this generator is using
     */
    public int countAllTasks() {
		int count = 0;
		
		Iterator mapIT = this.playerTasks.keySet().iterator();
		
		while (mapIT.hasNext()) {
			UUID uuid = (UUID)mapIT.next();
			// There is no purge here, so cancelled tasks still in a list are counted, unlike
			// countPlayerTasks.
			count += ((List)this.playerTasks.get(uuid)).size();
		}
		
		return count;
	}

	/**Adds task to the collection of tasks associated with <code>uuid</code>. Cancelled tasks are ignored.
	 * 
	 * @param uuid UUID belonging to a player who is associated with task
	 * @param task a task that is associated with this generator
     */
    private void addPlayerTask(UUID uuid, BukkitTask task) {
		if (uuid == null || task == null) {
			throw new NullPointerException();
		}

		if (task.isCancelled()) {
			return;
		}

		// A player's list is created on first use; cancelPlayerTasks removes the whole entry
		// again.
		if (!this.playerTasks.containsKey(uuid))	{

            this.playerTasks.put(uuid, new ArrayList());

		}

		((List)this.playerTasks.get(uuid)).add(task);
	}

	/**Removes tasks for <code>uuid</code> that have already been cancelled.
	 * 
	 * @param uuid a UUID that is associated with a player
	 */
	private void purgeCancelledTasks(UUID uuid) {
		if (uuid == null) {
			throw new NullPointerException();
		}
		
		if (!playerTasks.containsKey(uuid)) {
			return;
		}
		
		List list = (List)playerTasks.get(uuid);
		// Cancelled tasks are collected first and removed afterwards, because removing inside the
		// for-each would throw ConcurrentModificationException.
		List purgeList = new LinkedList();
		
		// Mark all cancelled tasks for deletion
		for (BukkitTask task : (List<BukkitTask>)list) {
			if (task.isCancelled()) {
				purgeList.add(task);
			}
		}
		
		list.removeAll(purgeList);
	}
}
