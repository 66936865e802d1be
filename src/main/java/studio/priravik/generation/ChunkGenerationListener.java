package studio.priravik.generation;

@FunctionalInterface
public interface ChunkGenerationListener
{
	/**
	 * Called once per generated chunk with the chunk, the number of chunks generated so far, this
	 * chunk's time in nanoseconds and the average time.
	 */
	public void onChunkGeneration(int chunkX, int chunkZ, int count, long nanos, double averageNanos);
}
