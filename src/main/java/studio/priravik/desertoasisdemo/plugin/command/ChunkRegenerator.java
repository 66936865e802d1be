/*
 * Regenerates each chunk in the rectangle spanned by two saved block positions by rerunning the
 * world generator and copying its result onto the live world. regenerate checks the player, the
 * loaded world and its registration with the generator, then starts an async task. That task
 * generates each chunk off-thread into a schematic and biome grid, and schedules a main-thread
 * task to write them and unload the chunk. A static semaphore runs one regeneration at a time.
 */
package studio.priravik.desertoasisdemo.plugin.command;

import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.brisarex.base.util.Messenger;
import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.java.JavaPlugin;

import studio.priravik.desertoasisdemo.plugin.SavedLocation;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;
import studio.priravik.worldgen.WorldGenerator;

public final class ChunkRegenerator {
    
    private UUID playerId;
    
    private SavedLocation pointB;
    private SavedLocation pointA;
    
    private WorldGenerator generator;
    
    private Messenger messages;
    
    private JavaPlugin plugin;
    
    /* 
     * only one regeneration runs at a time
     */
    private static final Semaphore lock = new Semaphore(1);

    /**
     * Both points must be in the same world because only pointA's world is used to find the target
     * world.
     */
    public ChunkRegenerator(JavaPlugin plugin, UUID playerId, SavedLocation one, SavedLocation two, WorldGenerator generator, Messenger messages) {
        if(plugin == null || playerId == null || one == null || two == null || generator == null || messages == null) {
            throw new NullPointerException(plugin +" "+ playerId +" "+ one +" "+ two +" "+ generator +" "+ messages);
        }
        if(!one.worldId.equals(two.worldId)) {
            throw new IllegalArgumentException("locations in different worlds");
        }
        this.generator = generator;
        this.playerId = playerId;
        this.plugin = plugin;
        this.pointA = one;
        this.pointB = two;
        this.messages = messages;
    }
    
    /**
     * Check if the criteria is met, then prepare and run the async task
     */
    public final void regenerate() {
        Player player = this.plugin.getServer().getPlayer(this.playerId);
        if(player == null) {
            return;
        }
        
        World world = this.plugin.getServer().getWorld(this.pointA.worldId);
        if(world == null) {
            return;
        }
        
        if(!this.generator.isWorldRegistered(world.getName())) {
            messages.send(player, "The default world generator of "+messages.primaryColor+world.getName()+" is not DWG, "+messages.secondaryColor+"cannot regenerate. ");
            return;
        }
        
        this.plugin.getServer().getScheduler().runTaskAsynchronously(this.plugin, () -> {
            // Blocks this worker thread, not the server, until any earlier regeneration has
            // finished.
            lock.acquireUninterruptibly();
            
            // lets only one generated chunk wait for the main thread at a time
            Semaphore biomeLock = new Semaphore(1);
            
            //get the bounding box of the requested area
            
            int chunkXa = pointA.x >> 4;
            // Shifting by 4 floors to chunk coordinates, also for negatives: block x 31 gives
            // chunk 1, block x -1 gives chunk -1.
            int chunkZa = pointA.z >> 4;
            
            int chunkXb = pointB.x >> 4;
            int chunkZb = pointB.z >> 4;
            
            // Min and max let the loops work whichever corner was saved as 'a' or 'b'.
            int minX = Math.min(chunkXa, chunkXb);
            int minZ = Math.min(chunkZa, chunkZb);
            
            int maxX = Math.max(chunkXa, chunkXb);
            int maxZ = Math.max(chunkZa, chunkZb);
            
            int i = 0;
            
            //larger areas pause longer between chunks
            
            int area = (maxX-minX+1)*(maxZ-minZ+1);
            // Later thresholds overwrite earlier ones: 100 chunks waits 5 ms, 101 waits 20 ms, 401
            // or more waits 400 ms, 50 or fewer do not wait.
            int sleep = 0;
            if(area > 50) {
                sleep = 5;
            }
            if(area > 100) {
                sleep = 20;
            }
            if(area > 200) {
                sleep = 200;
            }
            if(area > 400) {
                sleep = 400;
            }
            
            for(int x = minX; x <= maxX; x++) {
                for(int z = minZ; z <= maxZ; z++) {
                    i++;
                    // Waits until the previous chunk's main-thread task has released the permit,
                    // so generated chunks do not pile up in the scheduler.
                    biomeLock.acquireUninterruptibly();
                    // Sized to one full chunk column of 16 by 256 by 16.
                    Schematic chunkBlocks = new Schematic("generated_chunk_"+x+"_"+z, 16, 256, 16, 0, 0, 0);
                    BiomeMatrix biomes = new BiomeMatrix();
                    this.generator.generate(world.getName(), x, z, chunkBlocks, biomes);
                    
                    // Offset by the chunk's origin in blocks, chunk x 2 giving 32; the main-thread
                    // task derives chunk and block positions from the schematic's minimum corner.
                    chunkBlocks.setOffset(-(x << 4), 0, -(z << 4));
                    
                    try {
                        
                        this.plugin.getServer().getScheduler().runTask(this.plugin, () -> {
                            // Runs on the main thread, where the world may be changed.
                            Chunk ch = world.getChunkAt(chunkBlocks.getMinX() >> 4, chunkBlocks.getMinZ() >> 4);
                            
                            chunkBlocks.forEachBlock((block, ax, ay, az) -> {
                                BlockPreset p = (BlockPreset) block;
                                Block bl = world.getBlockAt(ax, ay, az);
                                // Blocks that already match are skipped to avoid needless updates.
                                if(bl.getBlockData().matches(p.getBlockData())) {
                                    return;
                                }
                                // false turns off physics updates while placing.
                                bl.setBlockData(p.getBlockData(), false);
                                
                            });
                            
                            for (int ax = 0; ax < 16; ax++) {
                                for (int az = 0; az < 16; az++) {
                                    int worldX = chunkBlocks.getMinX() + ax;
                                    int worldZ = chunkBlocks.getMinZ() + az;
                                    // When is114 is set the 2D setter is used; otherwise the
                                    // column's biome is written at each y from 0 to 255 through
                                    // the 3D setter.
                                    if(WorldGenerator.is114) {
                                        ch.getWorld().setBiome(worldX, worldZ, biomes.getBiome(ax, az));
                                    } else {
                                        for (int y = 0; y < 256; y++) {
                                            ch.getWorld().setBiome(worldX, y, worldZ, biomes.getBiome(ax, 0, az));
                                        }
                                    }
                                    
                                }
                            }
                            
                            // Released only after blocks and biomes are written, letting the
                            // worker generate the next chunk.
                            biomeLock.release();
                            
                            // Unloads the chunk once written so a large area does not stay loaded.
                            ch.unload();
                        });
                        
                    } catch(IllegalPluginAccessException e) {
                        // runTask throws this once the plugin is disabled; the worker then stops
                        // regenerating.
                        return;
                    }
                    
                    if(i%32 == 0) {
                        messages.send(player, "Generated "+messages.primaryColor+i+messages.secondaryColor+" chunks.");
                    }
                    
                    try {
                        TimeUnit.MILLISECONDS.sleep(sleep);
                    } catch (InterruptedException ex) {}
                }
            }
            
            
            // Frees the global lock so a queued regeneration can start.
            lock.release();
            messages.send(player, messages.primaryColor+"Done "+messages.secondaryColor+"regenerating the area.");
        });
        
        
    }
    
    
}
