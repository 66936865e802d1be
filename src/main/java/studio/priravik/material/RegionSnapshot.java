/*
 * Copies a box of world blocks into a Schematic, and writes schematic blocks back into a world at
 * a chosen location. capture turns two corner locations into min and max block coordinates in one
 * shared world. It then builds a schematic whose offset is the negated min corner and fills it
 * with the world block data at each coordinate forEachBlock passes. moveTo and placeAt both set
 * the offset to the negated target block position and write each block, skipping y outside 0–255.
 */
package studio.priravik.material;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

import studio.priravik.desertoasisdemo.util.ChunkMath;
import studio.priravik.schematic.Schematic;

final public
class RegionSnapshot
{
    private Schematic region;

    private static Schematic capture(Location loc1, Location loc2)
    {
        if (loc1 == null || loc2 == null) throw new NullPointerException();
        World world;
        // Both corners must share one non-null world, because a single World object is read for
        // the whole box.
        if ( (world = loc1.getWorld()) == null || !world.equals(loc2.getWorld())) throw new IllegalArgumentException("locations contain null or different worlds");

        // Corners may come in any order: x values 10 and 4 give x1 = 4, x2 = 10 and a width of 6.
        int
                x1 = Math.min(loc1.getBlockX(), loc2.getBlockX()),
                y1 = Math.min(loc1.getBlockY(), loc2.getBlockY()),
                z1 = Math.min(loc1.getBlockZ(), loc2.getBlockZ()),
                x2 = Math.max(loc1.getBlockX(), loc2.getBlockX()),
                y2 = Math.max(loc1.getBlockY(), loc2.getBlockY()),
                z2 = Math.max(loc1.getBlockZ(), loc2.getBlockZ());

        y1 = ChunkMath.normalizeY(y1);
        y2 = ChunkMath.normalizeY(y2);

        // Each callback reads the world block at the coordinates it is given and stores it back
        // into the same schematic.
        Schematic result;

        (result = new Schematic("c", x2-x1, y2-y1, z2-z1, -x1, -y1, -z1)).forEachBlock((data, x, y, z) -> result.setBlock(world.getBlockAt(x,y,z).getBlockData(), x,y,z));

        return result;
    }

    private RegionSnapshot(Schematic source)
    {
        region = source;
    }

    private static RegionSnapshot of(Location loc1, Location loc2)
    {
        return new RegionSnapshot(capture(loc1, loc2));
    }

    private void moveTo(Location location)
    {
        if (region == null || location == null) throw new NullPointerException();
        World world;
        if ((world = location.getWorld()) == null) throw new IllegalArgumentException("world cannot be null");
        // The held schematic's own offset is replaced, so a later move starts from this new
        // position.
        region.setOffset(-location.getBlockX(), -location.getBlockY(), -location.getBlockZ());
        region.forEachBlock((data, x, y, z) -> {
            // Blocks below 0 or above 255 are skipped rather than written.
            if (y < 0 || y > 255) return;
            world.getBlockAt(x,y,z).setBlockData((BlockData) data);
        });
    }

    /**
     * Same write as moveTo but for any schematic passed in, whose offset it overwrites.
     */
    private static void placeAt(Schematic schematic, Location location)
    {
        if (schematic == null || location == null) throw new NullPointerException();
        World world;
        if ((world = location.getWorld()) == null) throw new IllegalArgumentException("world cannot be null");
        schematic.setOffset(-location.getBlockX(), -location.getBlockY(), -location.getBlockZ());
        schematic.forEachBlock((data, x, y, z) -> {
            if (y < 0 || y > 255) return;
            world.getBlockAt(x,y,z).setBlockData((BlockData) data);
        });
    }
}
