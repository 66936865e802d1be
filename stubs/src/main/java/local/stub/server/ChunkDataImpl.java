// Stand-in for the host server's ChunkData: the blocks of one chunk being generated (AIR where unset).
package local.stub.server;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;
import org.bukkit.generator.ChunkGenerator.ChunkData;
import org.bukkit.material.MaterialData;

public final class ChunkDataImpl implements ChunkData {
    private final int maxHeight;
    /** Index (y * 16 + z) * 16 + x; null means AIR. Holds interned, never-shared-out data. */
    final BlockData[] blocks;

    public ChunkDataImpl(int maxHeight) {
        this.maxHeight = maxHeight;
        this.blocks = new BlockData[16 * 16 * maxHeight];
    }

    private boolean inside(int x, int y, int z) {
        return x >= 0 && x < 16 && z >= 0 && z < 16 && y >= 0 && y < maxHeight;
    }

    static int index(int x, int y, int z) {
        return (y * 16 + z) * 16 + x;
    }

    @Override
    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    public void setBlock(int x, int y, int z, Material material) {
        setBlock(x, y, z, BlockDataImpl.create(material));
    }

    @Override
    @Deprecated
    public void setBlock(int x, int y, int z, MaterialData material) {
        setBlock(x, y, z, material.getItemType());
    }

    /** Outside the chunk is ignored. */
    @Override
    public void setBlock(int x, int y, int z, BlockData blockData) {
        if (blockData == null) throw new NullPointerException("blockData");
        if (!inside(x, y, z)) return;
        blocks[index(x, y, z)] = BlockStore.intern(blockData);
    }

    @Override
    public void setRegion(int xMin, int yMin, int zMin, int xMax, int yMax, int zMax, Material material) {
        setRegion(xMin, yMin, zMin, xMax, yMax, zMax, BlockDataImpl.create(material));
    }

    @Override
    @Deprecated
    public void setRegion(int xMin, int yMin, int zMin, int xMax, int yMax, int zMax, MaterialData material) {
        setRegion(xMin, yMin, zMin, xMax, yMax, zMax, material.getItemType());
    }

    /** Fills min (inclusive) to max (exclusive), clipped to the chunk. */
    @Override
    public void setRegion(int xMin, int yMin, int zMin, int xMax, int yMax, int zMax, BlockData blockData) {
        BlockData data = BlockStore.intern(blockData);
        for (int y = Math.max(0, yMin); y < Math.min(maxHeight, yMax); y++)
            for (int z = Math.max(0, zMin); z < Math.min(16, zMax); z++)
                for (int x = Math.max(0, xMin); x < Math.min(16, xMax); x++)
                    blocks[index(x, y, z)] = data;
    }

    @Override
    public Material getType(int x, int y, int z) {
        return getBlockData(x, y, z).getMaterial();
    }

    @Override
    @Deprecated
    public MaterialData getTypeAndData(int x, int y, int z) {
        return new MaterialData(getType(x, y, z));
    }

    /** A copy; AIR outside the chunk. */
    @Override
    public BlockData getBlockData(int x, int y, int z) {
        if (!inside(x, y, z)) return BlockDataImpl.create(Material.AIR);
        return BlockStore.copyOut(blocks[index(x, y, z)]);
    }

    @Override
    @Deprecated
    public byte getData(int x, int y, int z) {
        // Always 0, whereas the server's chunk data returns the block's legacy data value.
        // getTypeAndData likewise builds its MaterialData from the type alone.
        return 0;
    }
}
