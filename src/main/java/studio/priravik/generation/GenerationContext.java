/*
 * Bundles a terrain sampler and a seed with a tick call and a time reading.
 */
package studio.priravik.generation;

public interface GenerationContext
{
	public TerrainSampler getSampler();

	public int getSeed();

	public void tick();

	public long getTime();
}
