/*
 * Maps world names to generation contexts in an unsynchronized HashMap. Names are unique: adding a
 * name that already exists throws instead of replacing the context.
 */
package studio.priravik.worldgen;

import java.util.HashMap;
import java.util.Map;

import studio.priravik.generation.GenerationContext;

public final class WorldRegistry {
	private final Map<String,GenerationContext> worlds;
	
	
	public WorldRegistry() {
		worlds = new HashMap<>();
	}
	
	public final GenerationContext getWorld(String name) {
		if(name == null)
			throw new NullPointerException();

		// An unknown name gives null rather than an exception; WorldGenerator checks hasWorld
		// before calling this.
		if(!worlds.containsKey(name))
			return null;
		
		return worlds.get(name);
		
	}
	public final void addWorld(String name,GenerationContext world) {
		if(name == null || world == null)
			throw new NullPointerException();

		if(hasWorld(name))
			throw new IllegalArgumentException("world already registered");
		worlds.put(name, world);
		
	}
	public final boolean hasWorld(String name) {
		return worlds.containsKey(name);
		
	}
}
