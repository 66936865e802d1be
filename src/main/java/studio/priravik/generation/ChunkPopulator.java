package studio.priravik.generation;

import studio.priravik.schematic.Schematic;

/**
 * Generic chunk populator.
 * 
 *
 */
public interface ChunkPopulator
{
	/**
	 * Calculate chunk structures using provided schematic as write target.
	 * 
	 * @param world
	 *            schematic where to write structures.
	 * @param chunkX
	 *            x coordinate of the chunk.
	 * @param chunkY
	 *            y coordinate of the chunk.
	 * @param chunkZ
	 *            z coordinate of the chunk.
	 */
	public void populate(Schematic world, int chunkX, int chunkY, int chunkZ);

	/**
	 * @return the world
	 */
	public Schematic getWorld();

	/**
	 * @return the width
	 */
	public int getWidth();

	/**
	 * @return the height
	 */
	public int getHeight();

	/**
	 * @return the depth
	 */
	public int getDepth();

	/**
	 * @return the offset
	 */
	public int[] getOffset();

	/**
	 * @return the feature source
	 */
	public FeatureSource getSource();

	public String getName();
	
	/**
	 * Checks on the X and Z axes only whether this populator's footprint meets the schematic; Y is
	 * ignored.
	 */
	public default boolean overlaps(Schematic schematic, int chunkX, int chunkZ) {
		// A null schematic fails fast here, before the offset or size getters are used.
		if(schematic == null)
			throw new NullPointerException();
	
		// chunk bounds
		int minX = chunkX - this.getOffset()[0];
		int minZ = chunkZ - this.getOffset()[2];
		int maxX = minX + this.getWidth();
		int maxZ = minZ + this.getDepth();

		// schematic bounds
		int minX2 = schematic.getMinX();
		int minZ2 = schematic.getMinZ();
		int maxX2 = schematic.getMaxX();
		int maxZ2 = schematic.getMaxZ();
		
		// The min sides are strict and the max sides inclusive, so a footprint ending exactly on
		// the schematic's min edge still counts as overlapping.
		return 	minX < maxX2 &&
				minZ < maxZ2 &&
				maxX >= minX2 &&
				maxZ >= minZ2;
	}
}
