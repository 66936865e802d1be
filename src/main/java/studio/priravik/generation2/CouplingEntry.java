package studio.priravik.generation2;

import studio.priravik.filter.Selector;
import studio.priravik.filter.Transformer;

/**
 * Pair of coupling generator & corresponding input selector.<br>
 * 
 *
 */
final class CouplingEntry
{
	private Selector region;
	private Transformer generator;
	private int tier;
	
	/**
	 * Region and generator are required; tier is not checked here but must lie below the queue's
	 * tier count when enqueued.
	 */
	CouplingEntry(Selector region, Transformer generator, int tier)
	{
		if (region == null || generator == null)
			throw new NullPointerException();

		this.region = region;
		this.generator = generator;
		this.tier = tier;
	}
	
	final Selector getRegion()
	{
		return this.region;
	}
	
	final Transformer getGenerator()
	{
		return this.generator;
	}

	final int getTier()
	{
		return tier;
	}
}
