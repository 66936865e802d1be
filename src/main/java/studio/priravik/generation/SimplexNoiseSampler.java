/*
 * Adapts a Bukkit SimplexOctaveGenerator to NoiseSampler3D: apply passes the point to noise() with
 * fixed frequency, amplitude and normalized settings and returns the boxed Double.
 */
package studio.priravik.generation;

import org.bukkit.util.noise.SimplexOctaveGenerator;

public final class SimplexNoiseSampler implements NoiseSampler3D
{
	private SimplexOctaveGenerator generator;
	private double frequency;
	private double amplitude;
	private boolean normalized;

	/**
	 * The generator is stored as given, while frequency, amplitude and normalization are fixed
	 * here.
	 */
	public SimplexNoiseSampler(SimplexOctaveGenerator generator)
	{
		this.generator = generator;
		this.frequency = 1.9d;
		this.amplitude = 0.5d;
		this.normalized = true;
	}

	/**
	 * Each lower-dimension helper reduces to sample3D with the dropped axes set to 0.
	 */
	private double sample2D(double x, double z)
	{
		return this.sample3D(x, z, 0d);
	}

	private double sampleHeight(double localX, double localZ)
	{
		return this.sample2D(localX, localZ);
	}

	private double sample1D(double x)
	{
		return this.sample2D(x, 0d);
	}

	private Double sample3D(double x, double y, double z)
	{
		return this.generator.noise(x, y, z, frequency, amplitude, normalized);
	}

	@Override
	public final Object apply(double x, double y, double z)
	{
		return this.sample3D(x, y, z);
	}

}
