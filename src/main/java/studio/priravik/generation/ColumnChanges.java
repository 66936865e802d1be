package studio.priravik.generation;

/**
 * Immutable result of a feature source: whether a feature is placed, and its position.
 */
public final class ColumnChanges
{
	private final boolean valid;
	private final int x;
	private final int y;
	private final int z;

	/**
	 * x, y and z are stored as given, whether or not valid is set.
	 */
	public ColumnChanges(boolean valid, int x, int y, int z)
	{
		this.valid = valid;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final boolean isValid()
	{
		return valid;
	}

	public final int getX()
	{
		return x;
	}

	public final int getY()
	{
		return y;
	}

	public final int getZ()
	{
		return z;
	}
}
