/*
 * Maps a chunk coordinate pair to a raw list of slots for that chunk.
 */
package studio.priravik.generation;

import java.util.List;

public interface ChunkListProvider
{
	public List getSlots(int chunkX, int chunkZ);
}
