package studio.priravik.generation;

@FunctionalInterface
public interface ChunkGenerationListener
{
	/**
	 * Called once per generated column with the chunk and the local position inside it, plus the
	 * sampled density.
	 */
	public void onChunkGeneration(int chunkX, int chunkZ, int localX, int localZ, double density);
}
