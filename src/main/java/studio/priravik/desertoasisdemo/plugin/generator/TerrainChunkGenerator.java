/*
 * Bukkit chunk generator that hands each chunk to a shared WorldGenerator. On a world's first
 * chunk it registers that world by name with a DistanceUtil built from the world seed, the feature
 * list and the enabled flag. Each chunk is then written through a ChunkDataAdapter into new
 * ChunkData. Failures are logged and yield fresh, unwritten chunk data, and the only default
 * populator is a LavaPopulator.
 */
package studio.priravik.desertoasisdemo.plugin.generator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Semaphore;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.generator.ChunkGenerator.BiomeGrid;
import org.bukkit.generator.ChunkGenerator.ChunkData;

import studio.priravik.desertoasisdemo.plugin.LavaPopulator;
import studio.priravik.desertoasisdemo.terrain.DistanceUtil;
import studio.priravik.worldgen.WorldGenerator;

public final class TerrainChunkGenerator extends ChunkGenerator {

    private final WorldGenerator worldRegistry;
    private boolean enabled;
    private Semaphore lock;
    private final List populators;
    private final List features;

    public TerrainChunkGenerator(WorldGenerator worldRegistry, List features, boolean enabled) {
        if(worldRegistry != null) {
            this.worldRegistry = worldRegistry;
        } else throw new NullPointerException();
        this.features = features;
        this.populators = new ArrayList(1);
        this.enabled = enabled;
        this.populators.add(new LavaPopulator());
        this.lock = new Semaphore(1);
    }

    @Override
    public final ChunkData generateChunkData(World world, Random random, int x, int z, BiomeGrid biome) {
        // World, random and biome are checked outside the try, so a null one throws
        // NullPointerException instead of being logged.
        if(world != null && random != null && biome != null) {
            try {
                // Checking and registering under the single permit keeps two calls from
                // registering the same world twice; the release in finally frees the permit even
                // if registration throws.
                this.lock.acquireUninterruptibly();
                try {
                    if(!worldRegistry.isWorldRegistered(world.getName())) {
                        worldRegistry.registerWorld(world.getName(), new DistanceUtil(world.getSeed(), this.features, this.enabled));
                    }
                } finally {
                    this.lock.release();
                }

                // Next, the terrain will be generated and brought into Bukkit world as a ChunkData implementation,
                // to which a schematic adapter will wrap an interface around to align it with WorldGenerator's API.
                ChunkData data = this.createChunkData(world);
                ChunkDataAdapter adapter = new ChunkDataAdapter(data);
                this.worldRegistry.generate(world.getName(), x, z, adapter, biome);
                return data;
            } catch(Exception ex) {
                Bukkit.getServer().getLogger().log(Level.SEVERE, "Terrain generation failed for chunk " + x + " " + z + " of " + world.getName(), ex);
                return this.createChunkData(world);
            }
        } else throw new NullPointerException();
    }

    @Override
    public final List getDefaultPopulators(World world) {
        // A copy is returned, so callers that change the list do not change this generator's
        // populators.
        return new ArrayList(populators);
    }

    @Override
    public final boolean isParallelCapable() {
        // False tells Bukkit not to call this generator from several threads at once.
        return false;
    }

}
