/*
 * Gathers couplings, initial inputs, size, offset, feature source and name, then assembles a
 * CouplingGenerator in build(). Each setter returns the builder so calls chain. addCoupling
 * rejects duplicate transformer names, which lets build key couplings by that name without
 * overwrites. build also derives the queue's tier count from the highest registered tier.
 */
package studio.priravik.generation2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import studio.priravik.generation.FeatureSource;
import studio.priravik.filter.Selector;
import studio.priravik.filter.Transformer;

public final class GeneratorBuilder
{
	private List<CouplingEntry> entries;
	private List<TypedParams> inputs;

	private int width, height, depth;

	private int[] offset;
	private FeatureSource source;
	private String name;

	public GeneratorBuilder()
	{
		this.entries = new ArrayList<CouplingEntry>();
		this.inputs = new ArrayList<TypedParams>(1);
		this.offset = new int[3];
	}

	/**
	 * A null transformer fails with NullPointerException at getDescription. The coupling is
	 * accepted only when the selector's excluded collection contains the transformer's
	 * description.
	 */
	public final GeneratorBuilder addCoupling(Selector selector, Transformer transformer, int tier)
	{
		if (selector == null)
			throw new NullPointerException();

		// simple compatibility check
		if (!selector.getExcluded().contains(transformer.getDescription()))
			throw new IllegalArgumentException("incompatible coupling and generator");

		// check if same input signature is registered
		if (this.entries.parallelStream().filter(item ->
		{
			// Two entries with the same transformer name would collide in the map that build()
			// creates, so the second one is refused.
			return item.getGenerator().getName().equals(transformer.getName());

		}).count() > 0)
			throw new IllegalArgumentException("coupling input signature " + transformer.getName() + " is already registered.");
		else
			this.entries.add(new CouplingEntry(selector, transformer, tier));

		return this;
	}

	public final GeneratorBuilder setSource(FeatureSource source)
	{
		if (source == null)
			throw new NullPointerException();

		this.source = source;

		return this;
	}

	/**
	 * Sets offset.
	 * 
	 * @param x
	 *            relative to global
	 * @param y
	 *            relative to global
	 * @param z
	 *            relative to global
	 * @return builder
	 */
	public final GeneratorBuilder setOffset(int x, int y, int z)
	{
		this.offset[0] = x;
		this.offset[1] = y;
		this.offset[2] = z;
		return this;
	}

	public final GeneratorBuilder setSize(int width, int height, int depth)
	{
		this.width = width;
		this.height = height;
		this.depth = depth;

		return this;
	}

	/**
	 * Adds initial parameter. Generator can have multiple parameterizations.
	 * 
	 * @param input
	 *            initial parameters, not null
	 * @return builder
	 */
	public final GeneratorBuilder addInput(TypedParams input)
	{
		if (input == null)
			throw new NullPointerException();

		this.inputs.add(input);

		return this;
	}

	public final GeneratorBuilder setName(String name)
	{
		this.name = name;
		return this;
	}

	public final CouplingGenerator build()
	{
		// Couplings, size and offset are optional here; with no couplings tierCount stays 0, and
		// populate then fails in the TieredQueue constructor.
		if (inputs.isEmpty() || name == null || source == null)
			throw new IllegalStateException("some mandatory attributes are not set");

		CouplingGenerator generator = new CouplingGenerator();
		// The input list is copied, so later addInput calls on this builder do not reach the built
		// generator.
		generator.inputs = new ArrayList<TypedParams>(this.inputs);
		// The offset is copied by value, so calling setOffset after build leaves the generator
		// unchanged.
		generator.offset[0] = this.offset[0];
		generator.offset[1] = this.offset[1];
		generator.offset[2] = this.offset[2];
		generator.source = this.source;

		generator.width = this.width;
		generator.height = this.height;
		generator.depth = this.depth;

		// The tier count is the highest tier plus one: for example, tiers 0 and 2 give 3, leaving
		// tier 1 empty but valid.
		for (CouplingEntry entry : this.entries)
			generator.tierCount = Math.max(generator.tierCount, entry.getTier() + 1);

		generator.couplingsByKey = new HashMap<String, CouplingEntry>();

		for (CouplingEntry entry : this.entries)
		{
			// These keys match the TypedParams type ids that populate looks up.
			String key = entry.getGenerator().getName();
			generator.couplingsByKey.put(key, entry);
		}

		return generator;
	}
}
