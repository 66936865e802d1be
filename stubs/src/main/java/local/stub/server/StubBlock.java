// Stand-in for the host server's block: a view of one position of a world.
package local.stub.server;

import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.block.data.BlockData;

final class StubBlock implements Block {
    private final StubWorld world;
    private final int x;
    private final int y;
    private final int z;

    StubBlock(StubWorld world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override public Material getType() { return world.typeAt(x, y, z); }
    /**
     * Runs no physics, unlike the server's setType, which applies it.
     */
    @Override public void setType(Material type) { setBlockData(BlockDataImpl.create(type)); }
    @Override public BlockData getBlockData() { return BlockStore.copyOut(world.getStored(x, y, z)); }
    @Override public void setBlockData(BlockData data) { world.setStored(x, y, z, data); }
    /** No physics in the stand-in. */
    @Override public void setBlockData(BlockData data, boolean applyPhysics) { setBlockData(data); }
    @Override public Biome getBiome() { return world.getBiome(x, z); }

    @Override
    public boolean equals(Object o) {
        return o instanceof StubBlock && ((StubBlock) o).world == world && ((StubBlock) o).x == x
                && ((StubBlock) o).y == y && ((StubBlock) o).z == z;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world.getName(), x, y, z);
    }

    @Override
    public String toString() {
        return "StubBlock{" + world.getName() + " " + x + "," + y + "," + z + "}";
    }
}
