package studio.priravik.generation2;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Queue with tiers.<br>
 * First dequeued item is from lowest tier. Initial tier is 0.<br>
 * Tier 0 has the highest dequeue priority.<br>
 * 
 *
 */
public final class TieredQueue
{
	/**
	 * Maps tier index to a FIFO list; all tiers from 0 up to tierCount-1 exist from construction.
	 */
	private Map tiers;
	private int tierCount;

	/**
	 * 
	 * @param tierCount
	 *            tier count above 0
	 */
	public TieredQueue(int tierCount)
	{
		if (tierCount <= 0)
			throw new IllegalArgumentException("invalid tier");

		this.tierCount = tierCount;

		this.tiers = new HashMap<Integer, LinkedList<Object>>(tierCount);
		for (int i = 0; i < tierCount; i++)
			this.tiers.put(i, new LinkedList<Object>());
	}

	/**
	 * Appends the object to the given tier.
	 * 
	 * @param object
	 *            object to enqueue
	 * @param tier
	 *            target tier
	 */
	public final void enqueue(Object object, int tier)
	{
		// A tier outside 0 to tierCount-1 is rejected rather than created.
		if (!this.tiers.containsKey(tier))
			throw new IllegalArgumentException("no such tier");

		((LinkedList) this.tiers.get(tier)).addLast(object);
	}

	/**
	 * 
	 * @return true if empty
	 */
	public final boolean isEmpty()
	{
		for (LinkedList list : (Collection<LinkedList>) this.tiers.values())
			if (!list.isEmpty())
				return false;

		return true;
	}

	private Object peek()
	{
		for (int i = 0; i < this.tierCount; i++)
		{
			LinkedList list = (LinkedList) this.tiers.get(i);

			if (!list.isEmpty())
				return list.getFirst();
		}

		throw new IllegalStateException("queue is empty");
	}

	/**
	 * Dequeue object with the lowest tier.
	 * 
	 * @return the dequeued object
	 */
	public final Object dequeue()
	{
		// Scans tiers from 0, so an item enqueued into a lower tier while processing is served
		// before any queued higher-tier item.
		for (int i = 0; i < this.tierCount; i++)
		{
			LinkedList list = (LinkedList) this.tiers.get(i);

			if (!list.isEmpty())
				return list.removeFirst();
		}

		throw new IllegalStateException("queue is empty");
	}

	private int size()
	{
		int count = 0;

		for (LinkedList list : (Collection<LinkedList>) this.tiers.values())
			count += list.size();

		return count;
	}
}
