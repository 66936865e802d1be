package studio.priravik.generation;

/**
 * Immutable world column with the vertical range a feature needs rendered; the third constructor
 * argument is the top.
 */
public final class ColumnBounds
{
	private final int x;
	private final int z;
	private final int maxY;
	private final int minY;

	/**
	 * The order is x, z, top, bottom. Nothing checks that maxY is at least minY.
	 */
	public ColumnBounds(int x, int z, int maxY, int minY)
	{
		this.x = x;
		this.z = z;
		this.maxY = maxY;
		this.minY = minY;
	}

	public final int getX()
	{
		return x;
	}

	public final int getZ()
	{
		return z;
	}

	public final int getMaxY()
	{
		return maxY;
	}

	public final int getMinY()
	{
		return minY;
	}
}
