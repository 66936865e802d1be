/*
 * Builds one chunk at a time for a registered world. It fills the biome grid and renders terrain
 * into a shared 16x256x16 buffer in parallel tasks. It then runs feature populators for the slots
 * of every chunk within five chunks, in a fixed order. Last, it copies the buffer into the
 * caller's region in sixteen parallel layer tasks and reports timing to listeners. A semaphore
 * with one permit makes generate calls run one after another, because the render buffer and
 * stopwatch are shared between them; a world must be registered before generate is called for it.
 */
package studio.priravik.worldgen;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.block.Biome;
import org.bukkit.generator.ChunkGenerator;

import studio.priravik.generation.ChunkGenerationListener;
import studio.priravik.generation.ChunkListProvider;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.ColumnBounds;
import studio.priravik.generation.ColumnChanges;
import studio.priravik.generation.FeatureSource;
import studio.priravik.generation.GenerationContext;
import studio.priravik.generation.GeneratorSlot;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.MetaGrid;
import studio.priravik.schematic.Schematic;
import studio.priravik.timing.Stopwatch;

public final class WorldGenerator {
	private WorldRegistry registry;
	/**
	 * Package-private so each RenderTask can reach it through its owner reference.
	 */
	RegionWriter regionWriter;
	private MetaGrid renderBuffer;
	private final Semaphore semaphore;
	private Stopwatch stopwatch;
	private List<ChunkGenerationListener> listeners;
	
	private Logger logger;
	
	/**
	 * Checked once when the class loads; on 1.14 servers the two-coordinate setBiome is used,
	 * otherwise the three-coordinate one with y set to 0.
	 */
	public static final boolean is114 = Bukkit.getVersion().contains("1.14");

	public WorldGenerator(Logger logger) {
		if (logger == null)
			throw new NullPointerException();

		this.logger = logger;
		stopwatch = new Stopwatch();
		registry = new WorldRegistry();
		regionWriter = new RegionWriter();
		listeners = new LinkedList<>();
		
		renderBuffer = new MetaGrid("render_buffer", 16, 256, 16);
		renderBuffer.fill(BlockPreset.AIR);
		
		semaphore = new Semaphore(1);
	}

	

	public final void generate(String worldName, int chunkX, int chunkZ, Schematic region,
			ChunkGenerator.BiomeGrid biomegrid){
		if (worldName == null || biomegrid == null)
			throw new NullPointerException();

		// Taken before the registration check, which sits outside the try block, so that path must
		// release the permit itself.
		semaphore.acquireUninterruptibly();

		if (!registry.hasWorld(worldName)) {
			semaphore.release();
			throw new IllegalArgumentException("this world is not registered");
		}

		try {
		stopwatch.start();

		// assemble world

		GenerationContext world = registry.getWorld(worldName);
		long worldTime = world.getTime();
		// Seeding from world time gives the same sequence for the same time.
		Random rand = new Random(worldTime);

		// Shifts world coordinates onto the buffer: for chunkX 2 the offset is -32, so world x 32
		// to 47 land at buffer x 0 to 15.
		renderBuffer.setOffset(-(chunkX << 4), 0, -(chunkZ << 4));
		
		LinkedList<CompletableFuture> renderTasks = new LinkedList<CompletableFuture>();
		
		// Biome filling runs alongside the render tasks and is awaited in the same loop below.
		renderTasks.add(CompletableFuture.runAsync(() -> {
			for (int x = 0; x < 16; x++)
				for (int z = 0; z < 16; z++) {
					Biome b = world.getSampler().getBiome(x + (chunkX << 4), z + (chunkZ << 4));
					if (is114)
						biomegrid.setBiome(x, z, b);
					else
						biomegrid.setBiome(x, 0, z, b);
				}
		}));
		
		// Render
		for (int x = 0; x < 16; x += 4)
			for (int z = 0; z < 16; z += 4)
				renderTasks.add(CompletableFuture.runAsync(
						new RenderTask(this, x + (chunkX << 4), z + (chunkZ << 4), renderBuffer, world, rand)));
		
		// Waits for the biome task and all sixteen render tasks before populating; a failed task
		// is ignored and generation goes on with whatever it wrote.
		while (!renderTasks.isEmpty())
			try {
				renderTasks.removeFirst().get();
			} catch (InterruptedException | ExecutionException e) {
			}
		// Populate
		LinkedList<CompletableFuture> stampTasks = new LinkedList<CompletableFuture>();
		// Covers an 11 by 11 square of chunks, 121 in all, so a feature anchored up to five chunks
		// away can still reach this chunk; populateSlot drops slots whose populator does not
		// overlap the buffer.
		for (int x = chunkX - 5; x <= chunkX + 5; x++)
			for (int z = chunkZ - 5; z <= chunkZ + 5; z++) {

				Iterator<ChunkListProvider> providers = world.getSampler().getChunkListProviders().iterator();
				while (providers.hasNext()) {
					List<GeneratorSlot> slots = providers.next().getSlots(x, z);
					for (GeneratorSlot slot : slots) {
						// One slot at a time, in order: features overlap and read what earlier ones
						// wrote, so only a fixed order gives the same world for the same seed. A
						// failing slot is skipped.
						try {
							populateSlot(worldName, renderBuffer, slot);
						} catch (RuntimeException e) {
						}
					}
				}
			}

		// Stamp to region
		renderBuffer.setOffset(0, 0, 0);
		
		// Sixteen tasks, each copying a 16-block-high slice such as y 32 to 47, so no two tasks
		// write the same block.
		for (int i = 0; i < 256; i += 16) {
			final int j = i;

			stampTasks.add(CompletableFuture.runAsync(() -> {
				for (int x = 0; x < 16; x++)
					for (int z = 0; z < 16; z++)
						for (int y = j; y < j + 16; y++) {
							BlockPreset p = (BlockPreset) renderBuffer.getBlock(x, y, z);
							region.setBlock(p, x, y, z);
						}
			}));
		}

		// Every stamping task is awaited, even after one failed, before the buffer is reused.
		while(!stampTasks.isEmpty())
			try {
				stampTasks.removeFirst().get();
			
			} catch (InterruptedException | ExecutionException e) {
	
			}

		// Stopped only after stamping finishes, so the time covers rendering, population and
		// copying.
		long nanos = stopwatch.stop();
		
		listeners.forEach((l) -> {
			l.onChunkGeneration(chunkX, chunkZ, (int)stopwatch.getCount(), nanos, stopwatch.average());
		});
		
		} finally {
			// Released in a finally block, so a listener, sampler or provider that throws does not
			// leave every later call blocked.
			semaphore.release();
		}
	}

	/**
	 * Runs one slot's populator against region. With no column data, the source places its feature
	 * using region itself. Otherwise it builds a scratch schematic that just encloses the listed
	 * columns, fills their height ranges from the world's terrain, and lets the source place its
	 * feature from that. Either way, the populator writes into region, not the scratch box.
	 */
	private void populateSlot(String worldName, Schematic region, GeneratorSlot slot) {
		
		if (region == null || slot == null)
			throw new NullPointerException();
		ChunkPopulator generator = slot.getGenerator();
		int x = slot.getChunkX();
		int z = slot.getChunkZ();
		if (!generator.overlaps(region, x, z))
			return;

		FeatureSource source = slot.getGenerator().getSource();
		// check columnInfo
		List<ColumnBounds> columnInfo = source.getColumns(x, z);
		ColumnChanges info;

		if (columnInfo.isEmpty()) {
			
			info = source.createFeature(x, z, region);
			if (!info.isValid())
				return;
			generator.populate(region, info.getX(), info.getY(), info.getZ());

		} else {
			// compute region to render

			int minX = Integer.MAX_VALUE;
			int maxX = Integer.MIN_VALUE;
			int minY = Integer.MAX_VALUE;
			int maxY = Integer.MIN_VALUE;
			int minZ = Integer.MAX_VALUE;
			int maxZ = Integer.MIN_VALUE;
			
			ColumnBounds column;
			for (int i = 0; i < columnInfo.size(); i++) {
				column = columnInfo.get(i);
				// One column with an empty or reversed height range abandons the whole slot after
				// logging.
				if (column.getMaxY() - column.getMinY() <= 0) {
					logger.log(Level.SEVERE,"columnInfo with illegal vertical range " + column.getMaxY() + " " + column.getMinY());
					return;
				}
				minX = Math.min(minX, column.getX());
				maxX = Math.max(maxX, column.getX());

				minY = Math.min(minY, column.getMinY());
				maxY = Math.max(maxY, column.getMaxY());

				minZ = Math.min(minZ, column.getZ());
				maxZ = Math.max(maxZ, column.getZ());

			}

			// Size is max minus min plus one, so x from 3 to 5 gives width 3, and the offsets -minX,
			// -minY, -minZ put the smallest corner at local zero.
			Schematic box = new Schematic("", maxX - minX + 1, maxY - minY + 1, maxZ - minZ + 1, -minX, -minY, -minZ);
			columnInfo.forEach((ColumnBounds col) -> {
				// Each column copies only its own minY to maxY span into the box.
				generateRegion(worldName, col.getX(), col.getZ(), col.getMinY(), col.getMaxY(), box);
			});
			
			info = source.createFeature(x, z, box);
			if (!info.isValid())
				return;
			generator.populate(region, info.getX(), info.getY(), info.getZ());
		}

	}

	/**
	 * Writes one column of a registered world, heights yMin to yMax, into bounds.
	 */
	private void generateRegion(String worldName, int x, int z, int yMin, int yMax, Schematic bounds) {

		// checks
		if (worldName == null || bounds == null)
			throw new NullPointerException();
		// write the world's column into bounds
		if (registry.hasWorld(worldName) == false)
			throw new IllegalArgumentException(String.format("world %s not registered", worldName));
		regionWriter.write(x, z, yMin, yMax, bounds, registry.getWorld(worldName));

	}

	/**
	 * Duplicate names and a null world are rejected by the registry.
	 */
	public final void registerWorld(String name, GenerationContext world) {
		if (name == null)
			throw new NullPointerException();
		this.registry.addWorld(name, world);
	}

	public final boolean isWorldRegistered(String name) {
		return registry.hasWorld(name);
	}
	
	public final void addListener(ChunkGenerationListener listener) {
		if(listener == null)
			throw new NullPointerException();
		listeners.add(listener);
	}
	
	/**
	 * Private with no caller here, so listeners added through addListener stay for the generator's
	 * lifetime.
	 */
	private boolean removeListener(ChunkGenerationListener listener) {
		if(listener == null)
			throw new NullPointerException();
		if(listeners.isEmpty())return false;
		return listeners.remove(listener);
	}
}
