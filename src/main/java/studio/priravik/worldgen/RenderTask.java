/*
 * Writes a 4 by 4 patch of world columns, from the given world x and z, into a shared schematic
 * through the owner's region writer, over heights 0 to 256; WorldGenerator runs sixteen of these
 * per chunk to cover its 16 by 16 columns.
 */
package studio.priravik.worldgen;

import java.util.Random;

import studio.priravik.generation.GenerationContext;
import studio.priravik.schematic.Schematic;

final class RenderTask implements Runnable{
	private int startX;
	private int startZ;
	private int sizeX;
	private int sizeZ;
	private Schematic bounds;
	private GenerationContext world; 
	private WorldGenerator owner;
	
	
	RenderTask(WorldGenerator owner,int startX,int startZ,Schematic bounds,GenerationContext world,Random rand){

		this.owner = owner;
		if(bounds == null || world == null|| rand == null)
			throw new NullPointerException();
		
		this.startX = startX;
		this.startZ = startZ;
		this.sizeX = 4;
		this.sizeZ = 4;
		this.bounds = bounds;
		this.world = world;
		
		
	}

	
	
	
	
	@Override
	public final void run() {
		// Any exception from a write ends the task silently, so columns after the failing one keep
		// what the buffer already held.
		try {
			for(int x = startX; x < startX+sizeX; x++ ) {
				for(int z = startZ; z < startZ+sizeZ; z++ ) {
					owner.regionWriter.write(x, z, 0, 256, bounds, world);
				}
			}
		} catch(Exception e) {
			
		}
		
	}
}
