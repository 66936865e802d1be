/*
 * Supplies per-chunk plant decoration slots and tests whether a block in a schematic sits on a
 * face that matches two block sets. Each constructor fills only its own group of fields: the
 * seeded one builds the four populators used by getSlots, the no-argument one allocates the 16 by
 * 16 grids, and the four-argument one sets the coupling that matches reads. Fields from the other
 * groups stay null or zero, so an instance should only be used through the methods its constructor
 * prepared.
 */
package studio.priravik.desertoasisdemo.terrain;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import studio.priravik.desertoasisdemo.trees.LilyPadFeature;
import studio.priravik.desertoasisdemo.trees.DandelionGrassFeature;

import studio.priravik.desertoasisdemo.trees.DecorationFeatures;
import studio.priravik.desertoasisdemo.trees.WaterPlantsFeature;
import studio.priravik.generation.ChunkListProvider;
import studio.priravik.generation.ChunkPopulator;
import studio.priravik.generation.CouplingMatcher;
import studio.priravik.generation.GeneratorSlot;
import studio.priravik.schematic.Schematic;

public final class LayeredChunkGenerator implements ChunkListProvider, CouplingMatcher {
	
	private ChunkPopulator grassPlants;
	private ChunkPopulator shorePlants;
	private ChunkPopulator lilyPads;
	private ChunkPopulator waterPlants;
    private long seed;

	/**
	 * Per-column values for one chunk, indexed by local x and z in 0..15; coordinates from
	 * different chunks fold onto the same cells.
	 */
	private double[][] values;
	/**
	 * Marks which cells of values were written by setValue since the last clearFilled.
	 */
	private boolean[][] filled;
	private int radius;
	private Set blocksBelow;
	private Set blocks;
    private char direction;
	private static char BOTTOM = 'B';
	private static char TOP = 'T';
	private static char WEST = 'W';
	private static char EAST = 'E';
	private static char NORTH = 'N';
	private static char SOUTH = 'S';

	/**
	 * Every populator gets the same seed.
	 */
	LayeredChunkGenerator(long seed) {
		this.grassPlants = new DandelionGrassFeature(seed);
		this.shorePlants = new DecorationFeatures(seed);
		this.lilyPads = new LilyPadFeature(seed);
		this.waterPlants = new WaterPlantsFeature(seed);
	}
	
	/**
	 * The shift by 4 turns chunk coordinates into the chunk's lowest block coordinates, so originX
	 * = 3 gives 48. All four slots share that corner, and the list grows past its initial capacity
	 * of 1. The populators are null unless the seeded constructor built this instance.
	 */
	@Override
    public final List getSlots(int originX, int originZ) {
		List list = new ArrayList(1);
		list.add(new GeneratorSlot(grassPlants, originX << 4, originZ << 4));
		list.add(new GeneratorSlot(shorePlants, originX << 4, originZ << 4));
		list.add(new GeneratorSlot(lilyPads, originX << 4, originZ << 4));
		list.add(new GeneratorSlot(waterPlants, originX << 4, originZ << 4));

		return list;
	}

	public LayeredChunkGenerator() {

		this.values = new double[16][16];
        this.filled = new boolean[16][16];
	}

	/**
	 * x - (x >> 4 << 4) is x modulo 16 rounded toward negative infinity, so 37 maps to 5 and -5
	 * maps to 11 (since -5 >> 4 << 4 is -16); the index is therefore always 0..15 for any int.
	 */
	private boolean isFilled(int x, int z) {
        return this.filled[x - (x >> 4 << 4)][z - (z >> 4 << 4)];
	}

    private double getValue(int x, int z) {
        return this.values[x - (x >> 4 << 4)][z - (z >> 4 << 4)];
	}

    /**
     * Writes the value and sets the filled flag, which is the only place that flag becomes true.
     */
    private void setValue(int x, int z, double val) {
        int localX = x - (x >> 4 << 4);
        int localZ = z - (z >> 4 << 4);

        this.values[localX][localZ] = val;
        this.filled[localX][localZ] = true;
	}

    /**
     * Resets only the flags; old entries in values remain and are overwritten by later setValue
     * calls.
     */
    private void clearFilled() {

		for(int x = 0; x < 16; x++)
		{
			for (int z = 0; z < 16; z++)
			{
                this.filled[x][z] = false;
			}
		}
	}

    /**
     * A radius of 0 checks one block per layer, and a radius r checks a (2r+1) by (2r+1) square,
     * so r = 1 checks 9 blocks. The sets are stored as given, and a null set fails later in
     * matches rather than here.
     */
    public LayeredChunkGenerator(int radius, Set blocks, Set blocksBelow, char direction) {
		
		if (radius < 0) {
			throw new IllegalArgumentException("negative radius");
		}
		
		switch(direction) {
			case 'B':
            case 'E':
			case 'N':
			case 'S':
			case 'T':
			case 'W':
				break;
			default:
				throw new IllegalArgumentException("invalid direction " + direction);
		}
		
		this.direction = direction;
		this.radius = radius;
		this.blocksBelow = blocksBelow;
		this.blocks = blocks;
	}
	
	/**
	 * Determines whether a single block in a given schematic matches this coupling.
	 */
	@Override
    public final boolean matches(Schematic schematic, int x, int y, int z) {
		
		if (schematic == null) {
			throw new NullPointerException();
		}
		
		// A block outside the schematic never matches.
		if (!schematic.inBounds(x, y, z)) {
			return false;
        }
		
		// Each case checks two squares. The first is the square through (x, y, z), lying in the
		// plane across the direction, and every block there must be in blocks. The second is the
		// square one step further in that direction, and every block there must be in blocksBelow.
		// The steps are B to y - 1, T to y + 1, E to x + 1, W to x - 1, N to z - 1 and S to z + 1.
		// Any cell outside the schematic fails the match, so a block closer than radius to an edge
		// can never match.
		switch(direction) {
            case 'B':
                for (int px = x - radius; px <= x + radius; px++) {
					for (int pz = z - radius; pz <= z + radius; pz++) {
						
						if (!schematic.inBounds(px, y, pz))
						{
							return false;
						}
						
						if (!blocks.contains(schematic.getBlock(px, y, pz))) {
							return false;
						}
					}
				}
				
                // This runs only after the whole first square has passed, so a miss in the centre
                // layer returns before the neighbouring layer is read.
                for (int px = x - radius; px <= x + radius; px++) {
					for (int pz = z - radius; pz <= z + radius; pz++) {	
						if (!schematic.inBounds(px, y - 1, pz))
						{
							return false;
						}
							
						if (!this.blocksBelow.contains(schematic.getBlock(px, y - 1, pz))) {
							return false;
						}
					}
				}
				
				break;
            case 'E':
                for (int py = y - radius; py <= y + radius; py++) {
					for (int pz = z - radius; pz <= z + radius; pz++) {
						
						if (!schematic.inBounds(x, py, pz))
						{
							return false;
						}
						
						if (!blocks.contains(schematic.getBlock(x, py, pz))) {
							return false;
						}
					}
				}
				
                for (int py = y - radius; py <= y + radius; py++) {
					for (int pz = z - radius; pz <= z + radius; pz++) {	
						if (!schematic.inBounds(x + 1, py, pz))
						{
							return false;
						}
							
						if (!this.blocksBelow.contains(schematic.getBlock(x + 1, py, pz))) {
							return false;
						}
					}
				}
				
				break;
			case 'N':
                for (int py = y - radius; py <= y + radius; py++) {
					for (int px = x - radius; px <= x + radius; px++) {
						
						if (!schematic.inBounds(px, py, z))
						{
							return false;
						}
						
						if (!blocks.contains(schematic.getBlock(px, py, z))) {
							return false;
						}
					}
				}
				
                for (int py = y - radius; py <= y + radius; py++) {
					for (int px = x - radius; px <= x + radius; px++) {	
						if (!schematic.inBounds(px, py, z - 1))
						{
							return false;
						}
							
						if (!this.blocksBelow.contains(schematic.getBlock(px, py, z - 1))) {
							return false;
						}
					}
				}
				
				break;
			case 'S':
                for (int py = y - radius; py <= y + radius; py++) {
					for (int px = x - radius; px <= x + radius; px++) {
						
						if (!schematic.inBounds(px, py, z))
						{
							return false;
						}
						
						if (!blocks.contains(schematic.getBlock(px, py, z))) {
							return false;
						}
					}
				}
				
                for (int py = y - radius; py <= y + radius; py++) {
					for (int px = x - radius; px <= x + radius; px++) {	
						if (!schematic.inBounds(px, py, z + 1))
						{
							return false;
						}
							
						if (!this.blocksBelow.contains(schematic.getBlock(px, py, z + 1))) {
							return false;
						}
					}
				}
				
				break;
			case 'T':
                for (int px = x - radius; px <= x + radius; px++) {
					for (int pz = z - radius; pz <= z + radius; pz++) {
						
						if (!schematic.inBounds(px, y, pz))
						{
							return false;
						}
						
						if (!blocks.contains(schematic.getBlock(px, y, pz))) {
							return false;
						}
					}
				}
				
                for (int px = x - radius; px <= x + radius; px++) {
					for (int pz = z - radius; pz <= z + radius; pz++) {	
						if (!schematic.inBounds(px, y + 1, pz))
						{
							return false;
						}
							
						if (!this.blocksBelow.contains(schematic.getBlock(px, y + 1, pz))) {
							return false;
						}
					}
				}
				
				break;
            case 'W':
                for (int py = y - radius; py <= y + radius; py++) {
					for (int pz = z - radius; pz <= z + radius; pz++) {
						
						if (!schematic.inBounds(x, py, pz))
						{
							return false;
						}
						
						if (!blocks.contains(schematic.getBlock(x, py, pz))) {
							return false;
						}
					}
				}
				
                for (int py = y - radius; py <= y + radius; py++) {
					for (int pz = z - radius; pz <= z + radius; pz++) {	
						if (!schematic.inBounds(x - 1, py, pz))
						{
							return false;
						}
							
						if (!this.blocksBelow.contains(schematic.getBlock(x - 1, py, pz))) {
							return false;
						}
					}
				}
				
				break;
			default:
                // Only reachable when direction was never set by the coupling constructor, because
                // that constructor rejects any other letter.
                throw new IllegalStateException("invalid direction " + direction);
		}
		
		// Reached only when every cell of both squares was in bounds and in its set.
		return true;
	}
}
