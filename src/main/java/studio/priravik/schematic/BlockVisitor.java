package studio.priravik.schematic;

@FunctionalInterface
public interface BlockVisitor {
	
	/**
	 * Accept the type of a visited block and work with the 
	 * visited block type within the method
	 * 
	 * @param type of block
	 * @param x coordinate
	 * @param y coordinate
	 * @param z coordinate
	 */
	void accept(Object type, int x, int y, int z);
}
