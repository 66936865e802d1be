/*
 * Supplies one double value on demand and takes no arguments.
 */
package studio.priravik.generation;

public interface ValueSupplier
{
	public double getValue();
}
