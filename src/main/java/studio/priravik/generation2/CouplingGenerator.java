/*
 * Expands typed inputs into a cascade of generation tasks for one chunk. Each input is copied,
 * stamped with the chunk coordinates, transformed by the coupling registered for its type id and
 * queued at that coupling's tier. Tasks leave the queue lowest tier first. Each task's selector
 * reads the schematic and returns new typed params, which are fed back in the same way.
 * GeneratorBuilder fills the package-private fields.
 */
package studio.priravik.generation2;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.FeatureSource;
import studio.priravik.schematic.Schematic;

public class CouplingGenerator implements ChunkPopulator
{
	// generation info
	Map couplingsByKey;
	List inputs;
	int tierCount;

	// general info
	int width, height, depth;
	
	final int[] offset = new int[3];

	private String name;
	FeatureSource source;

	CouplingGenerator()
	{
	}

	@Override
	public final void populate(Schematic schematic, int chunkX, int chunkY, int chunkZ)
	{
		// input queue
		final TieredQueue queue = new TieredQueue(tierCount);

		// enqueue the initial inputs
		inputs.forEach((Consumer<TypedParams>) p ->
		{
			// Copying keeps the stored inputs free of this chunk's coordinates; an input whose
			// type id has no coupling leaves entry null, and the next call throws
			// NullPointerException.
			TypedParams params = p.copy().setCoordinates(chunkX, chunkY, chunkZ);

			GenerationTask task = new GenerationTask();
			CouplingEntry entry = (CouplingEntry) this.couplingsByKey.get(params.getTypeId());

			task.params = entry.getGenerator().transform(params);
			task.selector = entry.getSelector();

			queue.enqueue(task, entry.getTier());

		});

		while (queue.isEmpty() == false)
		{
			// Tier 0 drains first, so a lower-tier task produced later still runs before pending
			// higher-tier ones.
			final GenerationTask task = (GenerationTask) queue.dequeue();
			
			Set set;
			
			try {
				set = task.selector.select(schematic, task.params);
			} catch(IllegalArgumentException ex) {
				// When a selector rejects its params, the task is logged and yields no children.
				set = new HashSet(0);
				System.out.println("Couldn't feed coupling to generator.");
				System.out.println(task.params);
				System.out.println(task.selector);
			}

			for (Object p2 : set)
			{
				final TypedParams nextParams = ((TypedParams) p2);

				// Results whose type id has no registered coupling are not queued.
				if (this.couplingsByKey.containsKey(nextParams.getTypeId()))
				{
					final GenerationTask nextTask = new GenerationTask();
					final CouplingEntry entry = (CouplingEntry) this.couplingsByKey.get(nextParams.getTypeId());

					nextTask.selector = entry.getSelector();
					try {
						nextTask.params = (entry.getGenerator()).transform(nextParams);
					} catch(IllegalArgumentException ex) {
						System.out.println(nextParams);
						continue;
					}
					queue.enqueue(nextTask, entry.getTier());
					
				}
			}
		}

	}

	@Override
	public final Schematic getWorld()
	{
		return null;
	}

	/**
	 * @return the width
	 */
	public final int getWidth()
	{
		return width;
	}

	/**
	 * @return the height
	 */
	public final int getHeight()
	{
		return height;
	}

	/**
	 * @return the depth
	 */
	public final int getDepth()
	{
		return depth;
	}

	/**
	 * @return the offset
	 */
	public final int[] getOffset()
	{
		return this.offset;
	}

	/**
	 * @return the source
	 */
	public final FeatureSource getSource()
	{
		return this.source;
	}

	/**
	 * @return the name
	 */
	public final String getName()
	{
		return null;
	}
}
