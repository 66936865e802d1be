package studio.priravik.schematic;

import java.util.HashSet;
import java.util.Set;

/**
 * The <i>SurfaceFinder</i> class helps to locate the top
 * surface of terrain within a schematic.
 *
 */
public final class SurfaceFinder {
	
	/**
	 * The Schematic this SurfaceFinder is searching inside of
	 */
	private Schematic schematic;
	
	/**
	 * The upper layer of ground pairs.
	 */
	private Set upperTypes;
	
	/**
	 * The lower layer of ground pairs.
	 */
	private Set lowerTypes;
	
	/**
	 * Both sets start empty. Until types are added, no position counts as a boundary.
	 */
	public SurfaceFinder(Schematic schematic) {
		this.schematic = schematic;
		this.upperTypes = new HashSet<>();
		this.lowerTypes = new HashSet<>();
	}
	
	public SurfaceFinder(Schematic schematic, Set upperTypes, Set lowerTypes) {
		if(upperTypes == null || lowerTypes == null)
			throw new NullPointerException();
		this.schematic = schematic;
		this.upperTypes = upperTypes;
		this.lowerTypes = lowerTypes;
	}
	
	/**
	 * Find the lowest point, starting from <i>beginY</i>, of an
	 * upperTypes over lowerTypes pair, such that above the pair is a
	 * continuous run of the same block longer than <i>minCeil</i>
	 * 
	 * @return y position of the upper of the pair, or null if the coodinate is empty of any pairs
	 */
	public final Integer findSurface(int x, int z, int beginY, int minCeil) {
		if(minCeil < 0)
			throw new IllegalArgumentException("minCeil must be positive");
		final int minY = schematic.getMinY();
		final int maxY = schematic.getMaxY();
		// The topmost layer has no room above it, so the search ends one layer below it.
		for(int y = Math.max(beginY, minY); y < maxY - 1; y++) {
			if(schematic.inBounds(x, y, z)) {
				// if a enclosed list of tops 
				// and names is given, only test agains the lowers
				if(lowerTypes != null && matchesSurfacePair(x, y, z)) {
					// check if the next ceil blocks are 
					// free of any contention
					if(countRunUp(x, y + 1, z) > minCeil) {
						// the upper part of the surface
						return y;
					}
				}
				if(lowerTypes == null && isSurfaceBoundary(x, y, z)) {
					if(countRunUp(x, y + 1, z) > minCeil) {
						return y;
					}
				}
			}
		}
		// the search failed
		// the schematic's terrcin does not have enough
		// uninterrupted room
		return null;
		
	}
	
	/**
	 * Same search as {@link #findSurface(int, int, int, int)}
	 */
	private Integer findSurfaceLocal(int x, int z, int beginY, int minCeil) {
		if(minCeil < 0)
			throw new IllegalArgumentException("minCeil must be positive");
		final int minY = schematic.getMinY();
		final int maxY = schematic.getMaxY();
		// The topmost layer has no room above it, so the search ends one layer below it.
		for(int y = Math.max(beginY, minY); y < maxY - 1; y++) {
			if(schematic.inBounds(x, y, z)) {
				// if a enclosed list of tops and names is given, only test agains the lowers
				if(lowerTypes != null) {
					if(matchesSurfacePair(x, y, z)) {
						// check if the next ceil blocks are 
						// free of any contention
						if(countRunUp(x, y + 1, z) > minCeil) {
							// the upper part of the surface
							return y;
						}
					}
				}
				if(lowerTypes == null) {
					if(isSurfaceBoundary(x, y, z)) {
						if(countRunUp(x, y + 1, z) > minCeil) {
							return y;
						}
					}
				}
			}
		}
		// the search failed
		// the schematic's terrcin does not have enough
		// uninterrupted room
		return null;
	}
	
	private boolean matchesSurfacePair(int x, int y, int z) {
		if(!schematic.inBounds(x, y, z))
			throw new IndexOutOfBoundsException("coordinates must be inside schematic");
		if(!schematic.inBounds(x, y - 1, z)) {
			return false;
		}
		final Object upper = schematic.getBlock(x, y, z);
		final Object lower = schematic.getBlock(x, y - 1, z);
		if(upperTypes.contains(upper) && lowerTypes.contains(lower)) {
			return true;
		}
		return false;
	}
	
	private boolean isSurfaceBoundary(int x, int y, int z) {
		if(!schematic.inBounds(x, y, z))
			throw new IndexOutOfBoundsException("coordinates must be inside schematic");
		if(!schematic.inBounds(x, y - 1, z)) {
			return false;
		}
		final Object upper = schematic.getBlock(x, y, z);
		final Object lower = schematic.getBlock(x, y - 1, z);
		if(upperTypes.contains(upper) && !upperTypes.contains(lower)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Look upwards from a picked surface point (x, y, z) to determine
	 * that there is adequate space for it.
	 * 
	 * @return the number of blocks, starting at y, equal to the block at y
	 */
	private int countRunUp(int x, int y, int z) {
		if(!schematic.inBounds(x, y, z))
			throw new IllegalArgumentException("coordinates must be inside the schematic");
		final Object testTypeSource = schematic.getBlock(x, y, z);
		int runUpSize = 0;
		boolean runUpEnd = false;
		while(y < schematic.getMaxY() && !runUpEnd) {
			// break once a contender is found
			if(schematic.getBlock(x, y, z) == testTypeSource 
					|| schematic.getBlock(x, y, z).equals(testTypeSource)) {
				runUpSize++;
			} else {
				runUpEnd = true;
			}
			y++;
		}
		// count the number of matches 
		return runUpSize;
	}
	

}
