/*
 * A Schematic that starts with zero offset and whose overrides of the four add-grid methods create
 * child grids that are MetaGrids themselves. Each child has this grid's size, is filled with a
 * per-type default ("", 0, 0d or false) and gets this grid's current offset. The child is appended
 * to the matching list, and its position there is returned as the grid index.
 */
package studio.priravik.schematic;

/**
 * A <i>MetaGrid</i> is a 3 dimensional grid of any object type.
 * The dimensions are set once in construction; each additional
 * grid of the same size.
 *
 */
public final class MetaGrid extends Schematic {
	
	/**
	 * The offset is always (0, 0, 0) here; the four grid lists start empty.
	 */
	public MetaGrid(String name, int sizeX, int sizeY, int sizeZ) {
		super(name, sizeX, sizeY, sizeZ, 0, 0, 0);
		this.stringGrids = new java.util.ArrayList<>(0);
		this.integerGrids = new java.util.ArrayList<>(0);
		this.doubleGrids = new java.util.ArrayList<>(0);
		this.booleanGrids = new java.util.ArrayList<>(0);
	}
	
	@Override
	public final int addStringGrid() {
		// get the grid number
		final int grid = stringGrids.size();
		// The child's name holds the parent name and the index; for example, parent "a" and index
		// 0 give "[a]_string_meta_grid_0".
		final MetaGrid metaGrid = new MetaGrid("[" + getName() 
							+ "]_string_meta_grid_" + grid, getSizeX(), getSizeY(), getSizeZ());
		// Filling the child gives each cell a non-null default, so reading a cell before any write
		// returns "" instead of null.
		metaGrid.fill("");
		// The constructor fixes the offset at zero, so the parent's offset is applied afterwards.
		// fill writes raw array cells, so doing it before this call does not change the contents.
		metaGrid.setOffset(getOffsetX(), getOffsetY(), getOffsetZ());
		stringGrids.add(metaGrid);
		return grid;
	}
	
	@Override
	public final int addIntegerGrid() {
		final int grid = integerGrids.size();
		final MetaGrid metaGrid = new MetaGrid("[" + getName() 
				+ "]_integer_meta_grid_" + grid, getSizeX(), getSizeY(), getSizeZ());
		metaGrid.fill(0);
		metaGrid.setOffset(getOffsetX(), getOffsetY(), getOffsetZ());
		integerGrids.add(metaGrid);
		return grid;
	}
	
	@Override
	public final int addDoubleGrid() {
		final int grid = doubleGrids.size();
		final MetaGrid metaGrid = new MetaGrid("[" + getName() 
				+ "]_double_meta_grid_" + grid, getSizeX(), getSizeY(), getSizeZ());
		metaGrid.fill(0d);
		metaGrid.setOffset(getOffsetX(), getOffsetY(), getOffsetZ());
		doubleGrids.add(metaGrid);
		return grid;
	}
	
	@Override
	public final int addBooleanGrid() {
		final int grid = booleanGrids.size();
		final MetaGrid metaGrid = new MetaGrid("[" + getName() 
				+ "]_boolean_meta_grid_" + grid, getSizeX(), getSizeY(), getSizeZ());
		metaGrid.fill(false);
		metaGrid.setOffset(getOffsetX(), getOffsetY(), getOffsetZ());
		booleanGrids.add(metaGrid);
		return grid;
	}
	
}
