// Stand-in for the host server's block data implementation: a material plus a sorted map of properties.
package local.stub.server;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.Material;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Bisected;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.MultipleFacing;
import org.bukkit.block.data.type.Cocoa;
import org.bukkit.block.data.type.Leaves;

public class BlockDataImpl implements BlockData {
    private final Material material;
    /** Property name to value; the keys present are the only ones this kind allows. */
    protected TreeMap<String, String> props = new TreeMap<>();

    protected BlockDataImpl(Material material) {
        if (material == null) throw new NullPointerException("material");
        this.material = material;
    }

    /** New block data of the kind that fits the material, with its default properties. */
    public static BlockDataImpl create(Material material) {
        if (material == null) throw new NullPointerException("material");
        switch (material) {
            case TALL_GRASS: case LARGE_FERN: case LILAC: case PEONY: case ROSE_BUSH: case SUNFLOWER:
                return new BisectedImpl(material);
            case OAK_LEAVES: case SPRUCE_LEAVES: case BIRCH_LEAVES: case JUNGLE_LEAVES: case ACACIA_LEAVES:
            case DARK_OAK_LEAVES:
                return new LeavesImpl(material);
            case COCOA:
                return new CocoaImpl(material);
            case VINE:
                return new MultipleFacingImpl(material, false, BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH,
                        BlockFace.WEST, BlockFace.UP);
            case BROWN_MUSHROOM_BLOCK: case RED_MUSHROOM_BLOCK: case MUSHROOM_STEM:
                return new MultipleFacingImpl(material, true, BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH,
                        BlockFace.WEST, BlockFace.UP, BlockFace.DOWN);
            default:
                return new BlockDataImpl(material);
        }
    }

    /** Parses "minecraft:name[key=value,...]"; the namespace and the brackets are optional. */
    public static BlockDataImpl parse(String data) {
        if (data == null) throw new NullPointerException("data");
        String s = data.trim();
        String propPart = null;
        int open = s.indexOf('[');
        if (open >= 0) {
            if (!s.endsWith("]")) throw new IllegalArgumentException("Could not parse data: " + data);
            propPart = s.substring(open + 1, s.length() - 1);
            s = s.substring(0, open);
        }
        Material material = Material.matchMaterial(s);
        if (material == null) throw new IllegalArgumentException("Unknown material in block data: " + data);
        BlockDataImpl result = create(material);
        if (propPart != null && !propPart.isBlank()) {
            for (String pair : propPart.split(",")) {
                String[] kv = pair.split("=", 2);
                if (kv.length != 2) throw new IllegalArgumentException("Could not parse data: " + data);
                result.set(kv[0].trim().toLowerCase(Locale.ROOT), kv[1].trim().toLowerCase(Locale.ROOT));
            }
        }
        return result;
    }

    /**
     * Only the key is checked, never the value, so parse accepts "distance=99" or "age=x", which
     * the server's block-state parser rejects.
     */
    protected void set(String key, String value) {
        if (!props.containsKey(key)) {
            throw new IllegalArgumentException("Property " + key + " does not exist for " + material.getKeyName());
        }
        props.put(key, value);
    }

    @Override
    public Material getMaterial() {
        return material;
    }

    @Override
    public String getAsString() {
        StringBuilder b = new StringBuilder("minecraft:").append(material.getKeyName());
        if (!props.isEmpty()) {
            b.append('[');
            boolean first = true;
            for (Map.Entry<String, String> e : props.entrySet()) {
                if (!first) b.append(',');
                b.append(e.getKey()).append('=').append(e.getValue());
                first = false;
            }
            b.append(']');
        }
        return b.toString();
    }

    @Override
    public boolean matches(BlockData data) {
        // Requires every property to be equal. Bukkit's matches only needs the properties written
        // explicitly in the argument's parsed string to agree, and it returns false for data of
        // another implementation, which this stub compares by string.
        if (data instanceof BlockDataImpl) return equals(data);
        return data != null && data.getMaterial() == material && getAsString().equals(data.getAsString());
    }

    @Override
    public BlockDataImpl clone() {
        try {
            BlockDataImpl c = (BlockDataImpl) super.clone();
            c.props = new TreeMap<>(props);
            return c;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BlockDataImpl && ((BlockDataImpl) obj).material == material
                && ((BlockDataImpl) obj).props.equals(props);
    }

    @Override
    public int hashCode() {
        return material.hashCode() * 31 + props.hashCode();
    }

    @Override
    public String toString() {
        return "BlockData{" + getAsString() + "}";
    }

    static String faceKey(BlockFace face) {
        return face.name().toLowerCase(Locale.ROOT);
    }

    static final class BisectedImpl extends BlockDataImpl implements Bisected {
        BisectedImpl(Material m) {
            super(m);
            props.put("half", "lower");
        }

        @Override
        public void setHalf(Half half) {
            set("half", half == Half.TOP ? "upper" : "lower");
        }
    }

    static final class LeavesImpl extends BlockDataImpl implements Leaves {
        LeavesImpl(Material m) {
            super(m);
            props.put("distance", "7");
            props.put("persistent", "false");
        }

        @Override
        public void setDistance(int distance) {
            if (distance < 1 || distance > 7) throw new IllegalArgumentException("distance must be 1..7");
            set("distance", Integer.toString(distance));
        }
    }

    static final class CocoaImpl extends BlockDataImpl implements Cocoa {
        CocoaImpl(Material m) {
            super(m);
            props.put("age", "0");
            props.put("facing", "north");
        }

        @Override
        public void setFacing(BlockFace facing) {
            // Accepts any face with no vertical part, such as NORTH_EAST or SELF. The server's
            // cocoa only takes north, south, east and west.
            if (facing.getModY() != 0) {
                throw new IllegalArgumentException("cocoa cannot face " + facing);
            }
            set("facing", faceKey(facing));
        }
    }

    static final class MultipleFacingImpl extends BlockDataImpl implements MultipleFacing {
        MultipleFacingImpl(Material m, boolean initial, BlockFace... allowed) {
            super(m);
            for (BlockFace f : allowed) props.put(faceKey(f), Boolean.toString(initial));
        }

        @Override
        public void setFace(BlockFace face, boolean has) {
            set(faceKey(face), Boolean.toString(has));
        }
    }
}
