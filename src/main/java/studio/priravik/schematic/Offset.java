package studio.priravik.schematic;

/**
 * A class representing a Schematics Offset
 *
 */
public final class Offset {
	
	/**
	 * This Schematic's offset in the x direction
	 */
	int offsetX;
	
	/**
	 * This Schematic's offset in the y direction
	 */
	int offsetY;
	
	/**
	 * This Schematic's offset in the z direction
	 */
	int offsetZ;
	
	Offset(int offsetX, int offsetY, int offsetZ) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.offsetZ = offsetZ;
	}

	/**
	 * Deep-check if one Offset is equals another. The
	 * offsetX, offsetY, offsetZ must all be the same
	 */
	@Override
	public final boolean equals(Object o) {
		if(!(o instanceof Offset)) {
			return false;
		}
		final Offset offset = (Offset)o;
		if(this == offset || offsetX == offset.offsetX 
				&& offsetY == offset.offsetY 
				&& offsetZ == offset.offsetZ)
			return true;
		else
			return false;
	}
	
	/**
	 * 
	 * @return a Deep-Copy of this Offset object
	 */
	public final Offset copy() {
		return new Offset(offsetX, offsetY, offsetZ);
	}
	
	/**
	 * Invokes {@linkplain Offset#copy()}
	 */
	@Override
	public final Object clone() {
		return this.copy();
	}

}
