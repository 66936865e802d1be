/*
 * Carries a type id, a 3D coordinate and named string, int, long and double values. It is the unit
 * of work passed between selectors and transformers in CouplingGenerator. Values sit in four
 * separate maps, so the same key can exist once per type. Reading a missing key throws, and
 * setters return this for chaining. copy() builds an independent instance, which populate relies
 * on before stamping chunk coordinates onto a stored input.
 */
package studio.priravik.generation2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Signature of a coupling.
 * 
 *
 */
public final class TypedParams
{
	/**
	 * CouplingGenerator uses this as the lookup key for the coupling that handles these params.
	 */
	private String typeId;

	/**
	 * These stay 0 until setCoordinates is called; populate sets them to the chunk coordinates.
	 */
	private double coordX, coordY, coordZ;

	/**
	 * The maps are raw: each typed put boxes the value, and each typed get casts it back.
	 */
	private Map strings;
	private Map ints;
	private Map longs;
	private Map doubles;

	public TypedParams(String typeId)
	{
		if (typeId == null)
			throw new NullPointerException();

		this.typeId = typeId;
		this.strings = new HashMap<String, String>();
		this.ints = new HashMap<String, Integer>();
		this.longs = new HashMap<String, Long>();
		this.doubles = new HashMap<String, Double>();
	}

	public final double getCoordX()
	{
		return this.coordX;
	}

	public final double getCoordY()
	{
		return this.coordY;
	}

	public final double getCoordZ()
	{
		return this.coordZ;
	}

	/**
	 * @param key
	 *            not null
	 * @return the string stored in key
	 */
	private String getString(String key)
	{
		// The private readers share one rule: a missing key throws IllegalArgumentException naming
		// that key.
		if (!this.strings.containsKey(key))
			throw new IllegalArgumentException("key doesn't exist:" + key);

		return (String) strings.get(key);
	}

	/**
	 * @param key
	 *            not null
	 * @return the int stored in key
	 */
	public final int getInt(String key)
	{
		// The cast unboxes the stored Integer; only putInt writes this map, so no null is ever
		// unboxed.
		if (this.ints.containsKey(key)) {
			return (int) this.ints.get(key);
		} else {
			throw new IllegalArgumentException("key doesn't exist:" + key);
		}
	}

	/**
	 * @param key
	 * @return the long stored in key
	 */
	private long getLong(String key)
	{
		if (this.longs.containsKey(key))
			return (long) this.longs.get(key);
		else
			throw new IllegalArgumentException("key doesn't exist:" + key);
	}

	/**
	 * @return the double stored in key
	 */
	public final double getDouble(String key)
	{
		// Unlike the other getters, this throws IllegalStateException, which the
		// IllegalArgumentException handlers in CouplingGenerator do not catch.
		if (!this.doubles.containsKey(key))
			throw new IllegalStateException("key doesn't exist:" + key);

		return (double) this.doubles.get(key);
	}

	/**
	 * @return the type id
	 */
	public final String getTypeId()
	{
		return this.typeId;
	}

	/**
	 * Mutates and returns this instance rather than a copy.
	 */
	public final TypedParams setCoordinates(double x, double y, double z)
	{
		this.coordX = x;
		this.coordY = y;
		this.coordZ = z;

		return this;
	}

	/**
	 * @param typeId
	 *            the type id to set
	 */
	public final TypedParams setTypeId(String typeId)
	{
		// As in the constructor, null is refused, so copy and clone can always rebuild it.
		if (typeId == null)
			throw new NullPointerException();
		this.typeId = typeId;
		return this;
	}

	private TypedParams putString(String key, String value)
	{
		this.strings.put(key, value);
		return this;
	}

	public final TypedParams putInt(String key, int value)
	{
		this.ints.put(key, value);
		return this;
	}

	private TypedParams putLong(String key, long value)
	{
		this.longs.put(key, value);
		return this;
	}

	public final TypedParams putDouble(String key, double value)
	{
		this.doubles.put(key, value);
		return this;
	}

	/**
	 * All string keys
	 * 
	 * @return set of keys
	 */
	private Set stringKeys()
	{
		return this.strings.keySet();
	}

	/**
	 * All int keys
	 * 
	 * @return set of keys
	 */
	private Set intKeys()
	{
		return this.ints.keySet();
	}

	/**
	 * All long keys
	 * 
	 * @return set of keys
	 */
	private Set longKeys()
	{
		return this.longs.keySet();
	}

	/**
	 * Builds a multi-line dump with one section per value type, which CouplingGenerator prints to
	 * the console.
	 */
	public final String toString()
	{
		final StringBuilder str = new StringBuilder();

		str.append(this.getClass().getName()).append("{\n");

		str.append("\ttypeId: ").append(this.typeId).append("\n");
		str.append("\tcoordinates: ").append(this.coordX).append(" ").append(this.coordY).append(" ")
				.append(this.coordZ).append("\n");

		str.append("\tstrings:").append("\n");
		for (Iterator it = this.strings.keySet().iterator(); it.hasNext();)
		{
			String key = (String) it.next();
			str.append("\t\t").append(key).append(" ").append(strings.get(key)).append("\n");
		}

		str.append("\tints:").append("\n");
		for (Iterator it = this.ints.keySet().iterator(); it.hasNext();)
		{
			String key = (String) it.next();
			str.append("\t\t").append(key).append(" ").append(this.ints.get(key)).append("\n");
		}

		str.append("\tlongs:").append("\n");
		for (Iterator it = this.longs.keySet().iterator(); it.hasNext();)
		{
			String key = (String) it.next();
			str.append("\t\t").append(key).append(" ").append(this.longs.get(key)).append("\n");
		}

		str.append("\tdoubles:").append("\n");
		for (Iterator it = this.doubles.keySet().iterator(); it.hasNext();)
		{
			String key = (String) it.next();
			str.append("\t\t").append(key).append(" ").append(this.doubles.get(key)).append("\n");
		}

		str.append("}");

		return str.toString();
	}

	public final TypedParams copy()
	{
		TypedParams p = new TypedParams(this.typeId).setCoordinates(this.coordX, this.coordY, this.coordZ);

		// Strings and longs are written to the new maps directly, ints and doubles through the put
		// methods; in every case the values are immutable, so the copy shares no state.
		for (Iterator it = this.strings.keySet().iterator(); it.hasNext();)
		{ // string
			String key = (String) it.next();
			String value = (String) this.strings.get(key);

			p.strings.put(key, value);
		}

		for (Iterator it = this.ints.keySet().iterator(); it.hasNext();)
		{ // int
			String key = (String) it.next();
			// The cast unboxes the Integer before putInt boxes it again.
			p.putInt(key, (int) this.ints.get(key)); // unboxing
		}

		for (Iterator it = this.longs.keySet().iterator(); it.hasNext();)
		{ // long
			String key = (String) it.next();
			long value = (long) this.longs.get(key);

			p.longs.put(key, value); // unboxing
		}

		for (Iterator it = this.doubles.keySet().iterator(); it.hasNext();)
		{ // double
			String key = (String) it.next();
			p.putDouble(key, (double) this.doubles.get(key));
		}

		return p;
	}

	@Override
	public final int hashCode()
	{
		// Hashes the type id, the coordinates and the double, int and string maps.
		return Objects.hash(typeId, coordX, coordY, coordZ, doubles, ints, strings);
	}

	@Override
	public final boolean equals(Object other)
	{
		// An instance is equal only to itself, so distinct params with identical content stay
		// separate in a HashSet.
		if (this == other)
		{ // self check
			return true;
		}

		return false;
	}

	@Override
	public final Object clone()
	{
		// Returns copy() without calling super.clone, so Cloneable is not needed.
		return this.copy();
	}
}
