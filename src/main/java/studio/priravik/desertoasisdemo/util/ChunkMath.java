package studio.priravik.desertoasisdemo.util;

/**
 * Static distance helpers shared by the generators.
 */
public final class ChunkMath {

	private ChunkMath() {}

	/**
	 * The largest of the three values: with (min - p, 0, p - max) this is the distance from p to
	 * the range [min, max] on one axis.
	 */
	public static double clamp(double low, double value, double high) {
		return Math.max(value, Math.max(low, high));
	}
}
