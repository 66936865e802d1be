package studio.priravik.geometry;

import java.util.Random;

/**
 * Mutable vector of three doubles. The methods that change it work in place and return this, so
 * calls can be chained; copy() gives an independent vector.
 */
public final class Vector3
{
	private double x;
	private double y;
	private double z;

	public Vector3(double x, double y, double z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final double getX()
	{
		return this.x;
	}

	public final double getY()
	{
		return this.y;
	}

	public final double getZ()
	{
		return this.z;
	}

	public final Vector3 setX(double x)
	{
		this.x = x;
		return this;
	}

	public final Vector3 setY(double y)
	{
		this.y = y;
		return this;
	}

	public final Vector3 setZ(double z)
	{
		this.z = z;
		return this;
	}

	/**
	 * The block holding x: floored, so -0.5 gives -1.
	 */
	public final int getBlockX()
	{
		// A plain int cast would round toward zero and give 0 for -0.5, so it is floored first.
		return (int) Math.floor(this.x);
	}

	public final int getBlockY()
	{
		return (int) Math.floor(this.y);
	}

	public final int getBlockZ()
	{
		return (int) Math.floor(this.z);
	}

	public final Vector3 copy()
	{
		return new Vector3(this.x, this.y, this.z);
	}

	/**
	 * Rotates this vector in place by angle radians around axis (right-hand rule). The axis need
	 * not be of unit length; only its direction counts.
	 */
	public final Vector3 rotateAroundAxis(Vector3 axis, double angle)
	{
		if(axis != null) {
			// A zero axis gives NaN in every component.
			double axisLength = Math.sqrt(axis.x * axis.x + axis.y * axis.y + axis.z * axis.z);
			double kx = axis.x / axisLength;
			double ky = axis.y / axisLength;
			double kz = axis.z / axisLength;
			double cos = Math.cos(angle);
			double sin = Math.sin(angle);
			// Rodrigues: v cos + (k x v) sin + k (k . v) (1 - cos)
			double dot = kx * this.x + ky * this.y + kz * this.z;
			// All three results use the old x, y and z; they are assigned only after all three are
			// computed.
			double nx = this.x * cos + (ky * this.z - kz * this.y) * sin + kx * dot * (1 - cos);
			double ny = this.y * cos + (kz * this.x - kx * this.z) * sin + ky * dot * (1 - cos);
			double nz = this.z * cos + (kx * this.y - ky * this.x) * sin + kz * dot * (1 - cos);
			this.x = nx;
			this.y = ny;
			this.z = nz;
			return this;
		} else throw new NullPointerException();
	}

	/**
	 * The angle in radians between this vector and other, from 0 to pi.
	 */
	public final double angle(Vector3 other)
	{
		if(other != null) {
			double dot = this.x * other.x + this.y * other.y + this.z * other.z;
			// If either vector has zero length the ratio is NaN, the clamp keeps it, and the
			// result is NaN.
			double lengths = Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z)
					* Math.sqrt(other.x * other.x + other.y * other.y + other.z * other.z);
			// Rounding can push the cosine of parallel vectors just past 1.
			return Math.acos(Math.max(-1.0, Math.min(1.0, dot / lengths)));
		} else throw new NullPointerException();
	}

	/**
	 * Scales this vector in place to the given length, keeping its direction.
	 */
	public final Vector3 withLength(double length)
	{
		// A zero vector gives NaN. A negative length points the vector the other way.
		double factor = length / Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
		this.x *= factor;
		this.y *= factor;
		this.z *= factor;
		return this;
	}

	/**
	 * Points this vector the opposite way, in place.
	 */
	public final Vector3 inverse()
	{
		this.x = -this.x;
		this.y = -this.y;
		this.z = -this.z;
		return this;
	}

	/**
	 * Adds a random amount in place: up to horizontal (either sign) to x and z, up to vertical to
	 * y. Draws three doubles from random, in the order x, y, z.
	 */
	public final Vector3 randomize(Random random, double horizontal, double vertical)
	{
		if(random != null) {
			this.x += (random.nextDouble() * 2.0 - 1.0) * horizontal;
			this.y += (random.nextDouble() * 2.0 - 1.0) * vertical;
			this.z += (random.nextDouble() * 2.0 - 1.0) * horizontal;
			return this;
		} else throw new NullPointerException();
	}
}
