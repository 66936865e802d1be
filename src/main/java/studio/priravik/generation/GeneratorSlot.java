package studio.priravik.generation;

/**
 * Immutable pairing of a populator with the chunk origin it was placed at.
 */
public final class GeneratorSlot
{
	/**
	 * Reference to the generator.
	 */
	private final ChunkPopulator generator;
	/**
	 * Origin of the generator.
	 */
	private final int chunkX;
	private final int chunkZ;

	/**
	 * Creates a slot for the generator at the given origin.
	 * 
	 */
	public GeneratorSlot(ChunkPopulator generator, int chunkX, int chunkZ)
	{
		// A slot without a generator is rejected at construction, so getGenerator never returns
		// null.
		if(generator == null)
			throw new NullPointerException();
		
		this.generator = generator;
		this.chunkX = chunkX;
		this.chunkZ = chunkZ;
	}

	/**
	 * @return the generator
	 */
	public final ChunkPopulator getGenerator()
	{
		return generator;
	}

	/**
	 * @return the chunkX
	 */
	public final int getChunkX()
	{
		return chunkX;
	}

	/**
	 * @return the chunkZ
	 */
	public final int getChunkZ()
	{
		return chunkZ;
	}
}
