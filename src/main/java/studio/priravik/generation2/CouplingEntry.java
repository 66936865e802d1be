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
	private Selector selector;
	private Transformer generator;
	private int tier;
	
	/**
	 * Selector and generator are required; tier is not checked here but must lie below the queue's
	 * tier count when enqueued.
	 */
	CouplingEntry(Selector selector, Transformer generator, int tier)
	{
		if (selector == null || generator == null)
			throw new NullPointerException();

		this.selector = selector;
		this.generator = generator;
		this.tier = tier;
	}
	
	final Selector getSelector()
	{
		return this.selector;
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
