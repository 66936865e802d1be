package studio.priravik.material;

import com.google.common.base.Objects;

import org.bukkit.Location;
import org.bukkit.World;

/**
 * Location with chunk coordinate helpers.
 */
public final
class ChunkLocation extends Location
{
    public ChunkLocation(World world, double x, double y, double z){
        super(world, x, y, z);
    }

    private ChunkLocation(Location location)
    {
        super(location.getWorld(), location.getX(), location.getY(), location.getZ());
    }

    /**
     * Provides this chunk's x coordinate
     * (the chunk's x relatively to the world's origin).
     */
    private int getChunkX()
    {
        int result = 0;
        int x = (int) Math.floor(getX());
        // Block x comes from flooring the double, so -0.5 is block -1; 37 gives chunk 2.
        if (x >= 0) result = (x - (x % 16)) / 16;
        if (x < 0)
        {
            int magnitude = Math.abs(x);
            // For negative x the magnitude is rounded up to whole chunks and negated, so -17 gives
            // -2 and -16 gives -1.
            result = -((magnitude + 15) / 16);
        }
        return result;
    }

    /**
     * Provides this chunk's z coordinate
     * (the chunk's z relatively to the world's origin).
     */
    private int getChunkZ()
    {
        int result = 0;
        int z = (int) Math.floor(getZ());
        if (z >= 0) result = (z - (z % 16)) / 16;
        if (z < 0)
        {
            int magnitude = Math.abs(z);
            result = -((magnitude + 15) / 16);
        }
        return result;
    }

    /**
     * Moves this location on the x axis to the given chunk.
     */
    private ChunkLocation moveToChunkX(int newChunkX)
    {
        // The shift moves by whole chunks of 16 blocks, keeping the position inside the chunk.
        int offx = (newChunkX - getChunkX()) << 4;
        setX(getX()+offx);
        return this;
    }

    /**
     * Moves this location on the z axis to the given chunk.
     */
    private ChunkLocation moveToChunkZ(int newChunkZ)
    {
        int offz = (newChunkZ - getChunkZ()) << 4;
        setZ(getZ()+offz);
        return this;
    }

    /**
     * Returns the origin of this location's chunk, in the same world.
     */
    private ChunkLocation getChunkOrigin()
    {
        // The origin sits at height 0 on the chunk's min corner; 37 gives 32.
        return new ChunkLocation(getWorld(), (getChunkX() << 4), 0, (getChunkZ() << 4));
    }

    private int getLocalX()
    {
        int localX = 0;
        // For x = 37 this gives 5.
        if (getX() >= 0) localX = (int) getX() - (getChunkX() << 4);
        if (getX() < 0) localX = ((int) Math.floor(getX()) - ((getChunkX() + 1) << 4)) + 16;
        return localX;
    }

    private int getLocalZ()
    {
        int localZ = 0;
        if (getZ() >= 0) localZ = (int) getZ() - (getChunkZ() << 4);
        if (getZ() < 0) localZ = ((int) Math.floor(getZ()) - ((getChunkZ() + 1) << 4)) + 16;
        return localZ;
    }

    @Override
    public final int hashCode()
    {
        // Hashes the truncated block coordinates only, matching equals; the world is left out,
        // which equals allows.
        return Objects.hashCode((int) getX(), (int) getY(), (int) getZ());
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == null) return false;
        if (obj instanceof ChunkLocation)
        {
            ChunkLocation otherChunkLoc = (ChunkLocation) obj;
            // Two locations match when their worlds and truncated block coordinates match; pitch,
            // yaw and fractions are ignored.
            if (((getWorld() != null) ? getWorld().equals(otherChunkLoc.getWorld()) : getWorld() == otherChunkLoc.getWorld()) &&
                    (int) getX() == (int) otherChunkLoc.getX() &&
                    (int) getY() == (int) otherChunkLoc.getY() &&
                    (int) getZ() == (int) otherChunkLoc.getZ()) return true;
            return false;
        }
        return false;
    }
}
