package studio.priravik.generation;

import java.util.List;

import studio.priravik.schematic.Schematic;

/**
 * Supplies the column bounds and column edits that a populator writes into a world region.
 */
public abstract class FeatureSource
{
	/**
	 * @param x origin x.
	 * @param z origin z.
	 */
	public abstract List getColumns(int x, int z);
	
	/**
	 * The schematic is only needed as corner of a world scale region that
	 * contains the origin (x,z).
	 * 
	 * @param x origin x.
	 * @param z origin z.
	 * @param schematic corner schematic.
	 */
	public abstract ColumnChanges createFeature(int x, int z, Schematic schematic);
}
