/*
 * Write-only Schematic that forwards block placements into a Bukkit ChunkData, so generator code
 * written against Schematic can fill a 16 by 256 by 16 chunk. Only setBlock does work. Every other
 * method it overrides throws UnsupportedOperationException, so code handed this adapter may only
 * place blocks.
 */
package studio.priravik.desertoasisdemo.plugin.generator;

import java.util.Set;

import org.bukkit.generator.ChunkGenerator.ChunkData;

import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.BlockVisitor;
import studio.priravik.schematic.Schematic;
import studio.priravik.schematic.SurfaceFinder;

public final class ChunkDataAdapter extends Schematic {

    private final ChunkData chunkData;

    public ChunkDataAdapter(ChunkData chunkData) {
        super("chunk_data_adapter", 16, 256, 16, 0, 0, 0);
        if(chunkData != null) {
            this.chunkData = chunkData;
        } else throw new NullPointerException();
    }

    private ChunkData getChunkData() {
        return this.chunkData;
    }

    @Override
    public final boolean setBlock(Object block, int x, int y, int z) {
        // The block must be a BlockPreset: another type throws ClassCastException, and null throws
        // NullPointerException at getBlockData.
        BlockPreset material = (BlockPreset) block;
        // AIR is skipped rather than written, so the cell keeps whatever the ChunkData already
        // holds; the result is true either way.
        if(material == BlockPreset.AIR) return true;
        this.chunkData.setBlock(x, y, z, material.getBlockData());
        return true;
    }

    private boolean writeBlock(BlockPreset block, int x, int y, int z) {
        if(block == BlockPreset.AIR) return true;
        this.chunkData.setBlock(x, y, z, block.getBlockData());
        return true;
    }

    @Override
    public final Object getBlock(int x, int y, int z) {
        // Reading is refused, so generator steps that look at blocks already placed cannot run
        // against this adapter.
        throw new UnsupportedOperationException();
    }

    private static void getStringGridCount() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void paste(Schematic schematic) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void forEachBlock(BlockVisitor consumer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void fill(Object block) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean replaceIfMatches(Object block, int x, int y, int z, Object[] materials) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final SurfaceFinder createSurfaceFinder() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final SurfaceFinder createSurfaceFinder(Set excludedBlocks, Set includedMaterials) {
        throw new UnsupportedOperationException();
    }

    private static boolean getDoubleGridCount() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean blockMatches(int x, int y, int z, Object[] materials) {
        throw new UnsupportedOperationException();
    }

    private static boolean getIntegerGridCount() {
        throw new UnsupportedOperationException();
    }

    private static BlockPreset copyOffset() {
        throw new UnsupportedOperationException();
    }


}
