/*
 * Stores an arbitrary Object per cell of a fixed-size 3D array and exposes it through an offset
 * coordinate space. A coordinate maps to array index coordinate + offset, so each axis runs from
 * -offset up to size - offset, exclusive. setBlock, getBlock, inBounds, forEachBlock, paste and
 * copy work in that space, while fill writes raw array cells. Four lists hold same-sized child
 * grids for string, integer, double and boolean values, addressed by the index the add methods
 * return, and setOffset pushes every offset change down to them.
 */
package studio.priravik.schematic;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import studio.priravik.desertoasisdemo.util.ChunkMath;

/**
 * A variable generic type iamge in 3d space
 */
public class Schematic {
	
	/**
	 * Cell counts per axis, set by the constructor and always positive. They are the array
	 * dimensions; the coordinate bounds also depend on the offset.
	 */
	private int sizeX;
	
	private int sizeY;
	
	private int sizeZ;
	
	private String name = "schematic";

	/**
	 * Indexed [x][y][z] by array index (coordinate + offset); cells are null until set or filled.
	 */
	private Object[][][] blocks;
	
	/**
	 * Raw lists of child Schematic grids, cast back to Schematic on each use; a child's position
	 * in its list is the grid number handed out by the add methods.
	 */
	protected List stringGrids;
	
	protected List integerGrids;
	
	protected List doubleGrids;
	
	protected List booleanGrids;
	
	/**
	 * A single mutable Offset: setOffset writes its fields in place, and the bounds methods and
	 * inBounds read it on every call.
	 */
	private Offset offset;
	
	private org.bukkit.Location origin;
	
	/**
	 * The setters below replace this field with the set they are given and store that set itself.
	 */
	private Set includedTypes = new HashSet<>();
	
	private Set excludedTypes = new HashSet<>();
	
	/**
	 * Rejects a null name and any size of zero or less before allocating; the offset may be any
	 * value, including negatives.
	 */
	public Schematic(String name, int sizeX, int sizeY, int sizeZ, int offsetX, int offsetY, int offsetZ) {
		if(name == null)
			throw new NullPointerException();
		if(sizeX <= 0 || sizeY <= 0 || sizeZ <= 0)
			throw new IllegalArgumentException("invalid size");
		this.name = name;
		this.sizeX = sizeX;
		this.sizeY = sizeY;
		this.sizeZ = sizeZ;
		this.blocks = new Object[sizeX][sizeY][sizeZ];
		this.offset = new Offset(offsetX, offsetY, offsetZ);
		this.stringGrids = new java.util.ArrayList<>(0);
		this.integerGrids = new java.util.ArrayList<>(0);
		this.doubleGrids = new java.util.ArrayList<>(0);
		this.booleanGrids = new java.util.ArrayList<>(0);
	}

	public final int getSizeX() {
		return sizeX;
	}

	public final int getSizeY() {
		return sizeY;
	}

	public final int getSizeZ() {
		return sizeZ;
	}
	
	/**
	 * Walks the source's own coordinate range and writes each cell at the same coordinate here;
	 * null source cells overwrite, and cells outside this schematic are dropped by setBlock.
	 * Example: source offset 0, size 4, and this offset 2, size 4, give valid coordinates -2 to 1
	 * here, so only x 0 and 1 land, at indices 2 and 3.
	 */
	public void paste(Schematic source) {
		if(source == null)
			throw new NullPointerException();
		for(int x = source.getMinX(); x < source.getMaxX(); x++) {
			for(int y = source.getMinY(); y < source.getMaxY(); y++) {
				for(int z = source.getMinZ(); z < source.getMaxZ(); z++) {
					setBlock(source.getBlock(x, y, z), x, y, z);
				}
			}
		}
	}
	
	/**
	 * Returns false without writing when the coordinate is out of range, so callers can tell an
	 * ignored write apart.
	 */
	public boolean setBlock(Object block, int x, int y, int z) {
		if(!inBounds(x, y, z))
			return false;
		// add the offset
		blocks[x + offset.offsetX][y + offset.offsetY][z + offset.offsetZ] = block;
		return true;
	}
	
	/**
	 * Writes array indices directly, without the offset, so every cell is filled whatever the
	 * offset is.
	 */
	public void fill(Object block) {
		for(int x = 0; x < sizeX; x++) {
			for(int y = 0; y < sizeY; y++) {
				for(int z = 0; z < sizeZ; z++) {
					this.blocks[x][y][z] = block;
				}
			}
		}
	}
	
	public final void setIncludedTypes(Set includedTypes) {
		if(includedTypes == null)
			throw new NullPointerException();
		this.includedTypes = includedTypes;
	}
	
	public final void setExcludedTypes(Set excludedTypes) {
		if(excludedTypes == null)
			throw new NullPointerException();
		this.excludedTypes = excludedTypes;
	}
	
	/**
	 * Mutates the existing Offset, then repeats the call on every child in all four lists, so the
	 * children keep the same coordinate mapping as this schematic.
	 */
	public final void setOffset(int offsetX, int offsetY, int offsetZ) {
		this.offset.offsetX = offsetX;
		this.offset.offsetY = offsetY;
		this.offset.offsetZ = offsetZ;
		booleanGrids.forEach(child -> ((Schematic)child).setOffset(offsetX, offsetY, offsetZ));
		integerGrids.forEach(child -> ((Schematic)child).setOffset(offsetX, offsetY, offsetZ));
		doubleGrids.forEach(child -> ((Schematic)child).setOffset(offsetX, offsetY, offsetZ));
		stringGrids.forEach(child -> ((Schematic)child).setOffset(offsetX, offsetY, offsetZ));
	}
	
	/**
	 * Returns false for an out-of-range point, an empty (null) cell or no types given; otherwise
	 * it returns true once the stored block's equals accepts any of the types.
	 */
	public boolean blockMatches(int x, int y, int z, Object... types) {
		if(!this.inBounds(x, y, z))
			return false;
		if(this.getBlock(x, y, z) == null)
			return false;
		for(int i = 0; i < types.length; i++) {
			final Object type = types[i];
			if(this.getBlock(x, y, z).equals(type))
				return true;
		}
		return false;
	}
	
	public Object getBlock(int x, int y, int z) {
		// Throws with the coordinate and each axis's min -> max range (max exclusive) before the
		// array could be indexed.
		if(!inBounds(x, y, z))
			throw new IndexOutOfBoundsException("Coordinates outside Schematic: " 
								+ x 
								+ " " 
								+ y 
								+ " " 
								+ z 
								+ " constraints " 
								+ getMinX() 
								+ " -> " 
								+ getMaxX() 
								+ " " 
								+ getMinY() 
								+ " -> " 
								+ getMaxY() 
								+ " " 
								+ getMinZ() 
								+ " -> " 
								+ getMaxZ());
		return blocks[x + offset.offsetX][y + offset.offsetY][z + offset.offsetZ];
	}
	
	/**
	 * Rejects a null replacement and returns false when there are no types or the point is out of
	 * range. The first type equal to the stored block triggers the write and ends the method with
	 * false; when none match, it returns true without writing.
	 */
	public boolean replaceIfMatches(Object block, int x, int y, int z, Object... types) {
		if(block == null)
			throw new NullPointerException();
		if(types.length == 0)
			return false;
		if(!inBounds(x, y, z))
			return false;
		for(Object type : types) {
			if(getBlock(x, y, z).equals(type)) {
				setBlock(block, x, y, z);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * On each axis this takes the largest of (min - p), 0 and (p - max). For example, with
	 * min 0, max 10 and p = 12, this is 2.
	 */
	public final double distanceToBounds(double x, double y, double z) {
		final double xDist = ChunkMath.max(getMinX() - x, 0, x - getMaxX());
		final double yDist = ChunkMath.max(getMinY() - y, 0, y - getMaxY());
		final double zDist = ChunkMath.max(getMinZ() - z, 0, z - getMaxZ());
		// Combines the per-axis gaps as a Euclidean length; for example, gaps 3, 4 and 0 give 5,
		// and a point inside the box gives 0.
		return Math.sqrt(Math.pow(xDist, 2d) + Math.pow(yDist, 2d) + Math.pow(zDist, 2d));
	}
	
	private Object[][][] copyBlocks() {
		// Cloning a multidimensional array copies only the outer level, so the inner [y][z] arrays
		// stay shared with this schematic.
		return this.blocks.clone();
	}
	
	private Offset copyOffset() {
		return this.offset.copy();
	}
	
	public final int getOffsetX() {
		return offset.offsetX;
	}
	
	public final int getOffsetY() {
		return offset.offsetY;
	}
	
	public final int getOffsetZ() {
		return offset.offsetZ;
	}
	
	public final String getName() {
		return name;
	}
	
	private boolean isIncludedType(Object type) {
		return includedTypes.contains(type);
	}
	
	private boolean isExcludedType(Object type) {
		return excludedTypes.contains(type);
	}
	
	/**
	 * Tests the array index, not the raw coordinate: with offset 3 and sizeX 5, x from -3 to 1
	 * passes. Every read and write path in this class depends on this test.
	 */
	public final boolean inBounds(int x, int y, int z) {
		return  x + offset.offsetX >= 0 
				&& x + offset.offsetX < sizeX
				&& y + offset.offsetY >= 0 
				&& y + offset.offsetY < sizeY
				&& z + offset.offsetZ >= 0 
				&& z + offset.offsetZ < sizeZ;
	}
	
	/**
	 * Visits every cell in coordinate space, with x outermost and z innermost, null cells
	 * included; copy relies on this to rebuild a schematic.
	 */
	public void forEachBlock(BlockVisitor visitor) {
		if(visitor == null)
			throw new NullPointerException();
		for(int x = getMinX(); x < getMaxX(); x++) {
			for(int y = getMinY(); y < getMaxY(); y++) {
				for(int z = getMinZ(); z < getMaxZ(); z++) {
					visitor.accept(getBlock(x, y, z), x, y, z);
				}
			}
		}
	}
	
	public SurfaceFinder createSurfaceFinder() {
		return new SurfaceFinder(this);
	}
	
	/**
	 * Each axis runs from -offset (inclusive) to size - offset (exclusive); for example, sizeY 256
	 * and offsetY 0 give 0 to 256.
	 */
	public final int getMinX() {
		return -offset.offsetX;
	}
	
	public final int getMaxX() {
		return sizeX - offset.offsetX;
	}
	
	public final int getMinY() {
		return -offset.offsetY;
	}
	
	public final int getMaxY() {
		return sizeY - offset.offsetY;
	}
	
	public final int getMinZ() {
		return -offset.offsetZ;
	}
	
	public final int getMaxZ() {
		return sizeZ - offset.offsetZ;
	}
	
	public SurfaceFinder createSurfaceFinder(Set upper, Set lower) {
		// Both sets reach the finder as given, and its constructor rejects null for either.
		return new SurfaceFinder(this, upper, lower);
	}
	
	/**
	 * The new grid is created with this schematic's offset, as setOffset keeps it. It returns the
	 * grid index, which is the list size before the add.
	 */
	public int addStringGrid() {
		final int grid = stringGrids.size();
		// Unlike MetaGrid's override, this child is not filled, so its cells stay null until
		// written.
		final Schematic schematic = new Schematic("[" + name 
				+ "]_string_meta_grid_" + grid, sizeX, sizeY, sizeZ, offset.offsetX, offset.offsetY, offset.offsetZ);
		stringGrids.add(schematic);
		return grid;
	}
	
	/**
	 * Out-of-range writes are ignored because setBlock's result is discarded; the grid number is
	 * checked only against the list size.
	 */
	private void setStringInGrid(int grid, int x, int y, int z, String val) {
		if(stringGrids.size() <= grid)
			throw new IllegalArgumentException("no such grid");
		final Schematic schematic = (Schematic)stringGrids.get(grid);
		schematic.setBlock(val, x, y, z);
	}
	
	/**
	 * The explicit bounds test turns an out-of-range read into IllegalArgumentException instead of
	 * getBlock's IndexOutOfBoundsException; the stored value is cast to String.
	 */
	private String getStringFromGrid(int grid, int x, int y, int z) {
		if(stringGrids.size() <= grid)
			throw new IllegalArgumentException("no such grid");
		final Schematic schematic = (Schematic)stringGrids.get(grid);
		if(schematic.inBounds(x, y, z))
			return (String)schematic.getBlock(x, y, z);
		else
			throw new IllegalArgumentException("outside grid");
	}
	
	private int getStringGridCount() {
		return stringGrids.size();
	}
	
	public int addIntegerGrid() {
		final int grid = integerGrids.size();
		final Schematic schematic = new Schematic("[" + name 
				+ "]_integer_meta_grid_" + grid, sizeX, sizeY, sizeZ, offset.offsetX, offset.offsetY, offset.offsetZ);
		integerGrids.add(schematic);
		return grid;
	}
	
	/**
	 * The int is boxed to Integer on storage, which is the type getIntegerFromGrid casts back to.
	 */
	private void setIntegerInGrid(int grid, int x, int y, int z, int val) {
		if(integerGrids.size() <= grid)
			throw new IllegalArgumentException("no such grid");
		final Schematic schematic = (Schematic)integerGrids.get(grid);
		schematic.setBlock(val, x, y, z);
	}
	
	private int getIntegerFromGrid(int grid, int x, int y, int z) {
		if(integerGrids.size() <= grid)
			throw new IllegalArgumentException("no such grid");
		final Schematic schematic = (Schematic)integerGrids.get(grid);
		if(schematic.inBounds(x, y, z))
			return (Integer)schematic.getBlock(x, y, z);
		else
			throw new IllegalArgumentException("outside grid");
	}
	
	private int getIntegerGridCount() {
		return integerGrids.size();
	}
	
	public int addDoubleGrid() {
		final int grid = doubleGrids.size();
		final Schematic schematic = new Schematic("[" + name 
				+ "]_double_meta_grid_" + grid, sizeX, sizeY, sizeZ, offset.offsetX, offset.offsetY, offset.offsetZ);
		doubleGrids.add(schematic);
		return grid;
	}
	
	private void setDoubleInGrid(int grid, int x, int y, int z, double val) {
		if(doubleGrids.size() <= grid)
			throw new IllegalArgumentException("no such grid");
		final Schematic schematic = (Schematic)doubleGrids.get(grid);
		schematic.setBlock(val, x, y, z);
	}
	
	/**
	 * Same checks as getStringFromGrid; the stored value is cast to Double and unboxed.
	 */
	private double getDoubleFromGrid(int grid, int x, int y, int z) {
		if(doubleGrids.size() <= grid)
			throw new IllegalArgumentException("no such grid");
		final Schematic schematic = (Schematic)doubleGrids.get(grid);
		if(schematic.inBounds(x, y, z))
			return (Double)schematic.getBlock(x, y, z);
		else
			throw new IllegalArgumentException("outside grid");
	}
	
	private int getDoubleGridCount() {
		return doubleGrids.size();
	}
	
	public int addBooleanGrid() {
		final int grid = booleanGrids.size();
		final Schematic schematic = new Schematic("[" + name 
				+ "]_boolean_meta_grid_" + grid, sizeX, sizeY, sizeZ, offset.offsetX, offset.offsetY, offset.offsetZ);
		booleanGrids.add(schematic);
		return grid;
	}
	
	private void setBooleanInGrid(int grid, int x, int y, int z, boolean val) {
		if(booleanGrids.size() <= grid)
			throw new IllegalArgumentException("no such grid");
		final Schematic schematic = (Schematic)booleanGrids.get(grid);
		schematic.setBlock(val, x, y, z);
	}
	
	/**
	 * Same checks as getStringFromGrid; the stored value is cast to Boolean and unboxed.
	 */
	private boolean getBooleanFromGrid(int grid, int x, int y, int z) {
		if(booleanGrids.size() <= grid)
			throw new IllegalArgumentException("no such grid");
		final Schematic schematic = (Schematic)booleanGrids.get(grid);
		if(schematic.inBounds(x, y, z))
			return (Boolean)schematic.getBlock(x, y, z);
		else
			throw new IllegalArgumentException("outside grid");
	}
	
	private int getBooleanGridCount() {
		return booleanGrids.size();
	}
	
	/**
	 * 
	 * @return a copy of this <i>Schematic</i> object
	 */
	public final Schematic copy() {
		// The copy has the same size and offset, so each coordinate from forEachBlock maps to the
		// same array index, and the method reference matches BlockVisitor's signature. Block
		// objects are stored by reference, and the type sets keep their empty defaults.
		final Schematic schematic = new Schematic(name, sizeX, sizeY, sizeZ, 
				offset.offsetX, offset.offsetY, offset.offsetZ);
		// we'll copy only the Schematic view and 
		// not the meta-grids
		this.forEachBlock(schematic::setBlock);
		return schematic;
	}
	
	@Override
	public Object clone() {
		// copy always builds a plain Schematic, so a MetaGrid also clones into a Schematic.
		return copy();
	}
	
}
