// Stand-in for the host server's block storage helpers: shares equal block data between cells, copies it on the way out.
package local.stub.server;

import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

final class BlockStore {
    private static final ConcurrentHashMap<BlockData, BlockData> CANONICAL = new ConcurrentHashMap<>();

    private BlockStore() {
    }

    /** A private, shared copy equal to data (null for AIR, which is what empty cells hold). */
    static BlockData intern(BlockData data) {
        if (data == null) throw new NullPointerException("block data");
        if (data.getMaterial() == Material.AIR && data instanceof BlockDataImpl) return null;
        BlockData copy = data instanceof BlockDataImpl ? data : BlockDataImpl.parse(data.getAsString());
        BlockData found = CANONICAL.get(copy);
        if (found != null) return found;
        BlockData mine = copy.clone();
        found = CANONICAL.putIfAbsent(mine, mine);
        return found == null ? mine : found;
    }

    /** A fresh copy the caller may change. */
    static BlockData copyOut(BlockData stored) {
        return stored == null ? BlockDataImpl.create(Material.AIR) : stored.clone();
    }

    static Material type(BlockData stored) {
        return stored == null ? Material.AIR : stored.getMaterial();
    }
}
