/*
 * Stores one biome per column of a 16 by 16 chunk for a world generator to fill and the
 * regenerator to read; y is accepted but ignored, so a column has one biome at every height.
 */
package studio.priravik.desertoasisdemo.plugin.command;

import org.bukkit.block.Biome;
import org.bukkit.generator.ChunkGenerator.BiomeGrid;

final class BiomeMatrix  implements BiomeGrid {
    
    private final Biome[][] biomes;

    BiomeMatrix() {
        biomes = new Biome[16][16];
    }
    @Override
    public final void setBiome(int x, int z, Biome biome) {
        if (biome == null) {
            
            // Null is stored as plains; columns never set still read back as null.
            biome = Biome.PLAINS;
        }
        biomes[x][z] = biome;
    }

    @Override
    public final void setBiome(int x, int y, int z, Biome biome) {
        this.setBiome(x, z, biome);
    }

    @Override
    public final Biome getBiome(int x, int z) {
        if (x < 0 || x > 15) {
            throw new IllegalArgumentException("invalid coordiantes");
        }
        return biomes[x][z];
    }

    @Override
    public final Biome getBiome(int x, int y, int z) {
        if (x < 0 || x > 15) {
            throw new IllegalArgumentException("invalid coordiantes");
        }
        return biomes[x][z];
    }
    
}
