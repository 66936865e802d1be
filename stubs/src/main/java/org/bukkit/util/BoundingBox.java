// Stand-in for the Bukkit API's BoundingBox class (the host server's API); only what the plug-in calls.
package org.bukkit.util;

/**
 * This stub keeps only corners, containment, copying and equality; Bukkit's BoundingBox also
 * offers size, center, expansion and overlap methods.
 */
public class BoundingBox implements Cloneable {
    private double minX;
    private double minY;
    private double minZ;
    private double maxX;
    private double maxY;
    private double maxZ;

    /** A box at 0,0,0 of size zero. */
    public BoundingBox() {
        this(0, 0, 0, 0, 0, 0);
    }

    /** Corners in any order; min and max are sorted out per axis. */
    public BoundingBox(double x1, double y1, double z1, double x2, double y2, double z2) {
        resize(x1, y1, z1, x2, y2, z2);
    }

    public BoundingBox resize(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
        return this;
    }

    public double getMinX() { return minX; }
    public double getMinY() { return minY; }
    public double getMinZ() { return minZ; }
    public double getMaxX() { return maxX; }
    public double getMaxY() { return maxY; }
    public double getMaxZ() { return maxZ; }

    /** Min inclusive, max exclusive. */
    public boolean contains(double x, double y, double z) {
        return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ;
    }

    @Override
    public BoundingBox clone() {
        try {
            return (BoundingBox) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BoundingBox)) return false;
        BoundingBox o = (BoundingBox) obj;
        return minX == o.minX && minY == o.minY && minZ == o.minZ && maxX == o.maxX && maxY == o.maxY && maxZ == o.maxZ;
    }

    @Override
    public int hashCode() {
        return java.util.Arrays.hashCode(new double[] {minX, minY, minZ, maxX, maxY, maxZ});
    }

    @Override
    public String toString() {
        return "BoundingBox [minX=" + minX + ", minY=" + minY + ", minZ=" + minZ + ", maxX=" + maxX + ", maxY=" + maxY
                + ", maxZ=" + maxZ + "]";
    }
}
