package studio.priravik.desertoasisdemo.util;

/**
 * Static distance helpers shared by the generators.
 */
public final class ChunkMath {

	/**
	 * No instances; only the static helpers are used.
	 */
	private ChunkMath() {}

	/**
	 * The largest of the three values: with (min - p, 0, p - max) this is the distance from p to
	 * the range [min, max] on one axis.
	 */
	public static double max(double first, double second, double third) {
		// The argument order does not change the result.
		return Math.max(second, Math.max(first, third));
	}

	/**
	 * The straight-line distance between the points (x1, y1, z1) and (x2, y2, z2).
	 */
	public static double distance(double x1, double y1, double z1, double x2, double y2, double z2) {
		return length(x2 - x1, y2 - y1, z2 - z1);
	}

	/**
	 * The length of the vector (x, y, z).
	 */
	public static double length(double x, double y, double z) {
		return Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Brings a block height into the world's range 0 to 255.
	 */
	public static int normalizeY(int y) {
		// Clamps: -5 gives 0 and 300 gives 255.
		return Math.max(0, Math.min(255, y));
	}
}
