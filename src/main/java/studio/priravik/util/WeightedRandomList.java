package studio.priravik.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Entries with relative weights; pick draws one with a chance proportional to its weight.
 */
public final class WeightedRandomList
{
	/**
	 * Raw lists; every weight is a boxed Double, cast back in build and pick.
	 */
	private List entries;
	private List weights;
	private double total;

	public WeightedRandomList()
	{
		this.entries = new ArrayList();
		this.weights = new ArrayList();
		this.total = 0.0;
	}

	public final void add(Object entry, double weight)
	{
		this.entries.add(entry);
		this.weights.add(weight);
		// A weight of 0 never wins, except as the fallback when its entry is last.
		this.total += weight;
	}

	/**
	 * Scales the weights so they add up to 1. The odds of pick do not change, and pick works
	 * without it.
	 */
	public final void build()
	{
		// When the total is 0 (empty, or all weights zero) the weights are left as they are.
		if(this.total > 0.0) {
			for(int i = 0; i < this.weights.size(); i++)
				this.weights.set(i, (Double) this.weights.get(i) / this.total);
			this.total = 1.0;
		}
	}

	/**
	 * Draws one double from random, also when there is a single entry; null when the list is
	 * empty.
	 */
	public final Object pick(Random random)
	{
		if(random != null) {
			// Weights 1 and 3 give a total of 4: a target below 1 picks the first entry, from 1 to
			// 4 the second.
			double target = random.nextDouble() * this.total;
			Object last = null;
			for(int i = 0; i < this.entries.size(); i++) {
				last = this.entries.get(i);
				target -= (Double) this.weights.get(i);
				if(target < 0.0)
					return last;
			}
			// Rounding can leave target at or just above 0 after the last weight.
			return last;
		} else throw new NullPointerException();
	}

	public final int size()
	{
		return this.entries.size();
	}
}
