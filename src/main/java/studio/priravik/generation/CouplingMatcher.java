/*
 * Tests whether a world schematic meets a condition at one block position.
 */
package studio.priravik.generation;

import studio.priravik.schematic.Schematic;

public interface CouplingMatcher
{
	public boolean matches(Schematic world, int x, int y, int z);
}
