// Stand-in for the Bukkit API's Location class (the host server's API); only what the plug-in calls.
package org.bukkit;

import java.util.Objects;

import org.bukkit.block.Block;

public class Location implements Cloneable {
    private World world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;

    public Location(World world, double x, double y, double z) {
        this(world, x, y, z, 0f, 0f);
    }

    public Location(World world, double x, double y, double z, float yaw, float pitch) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public World getWorld() { return world; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public void setX(double x) { this.x = x; }
    public void setY(double y) { this.y = y; }
    public void setZ(double z) { this.z = z; }

    public int getBlockX() { return locToBlock(x); }
    public int getBlockY() { return locToBlock(y); }
    public int getBlockZ() { return locToBlock(z); }

    public static int locToBlock(double loc) {
        return (int) Math.floor(loc);
    }

    public Block getBlock() {
        // A location without a world fails here with IllegalArgumentException; the real getBlock
        // calls getBlockAt on the null world and so throws NullPointerException.
        if (world == null) throw new IllegalArgumentException("location has no world");
        return world.getBlockAt(this);
    }

    public Location add(double x, double y, double z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    @Override
    public Location clone() {
        try {
            return (Location) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || obj.getClass() != getClass()) return false;
        Location o = (Location) obj;
        return Objects.equals(world, o.world) && Double.compare(x, o.x) == 0 && Double.compare(y, o.y) == 0
                && Double.compare(z, o.z) == 0 && Float.compare(yaw, o.yaw) == 0 && Float.compare(pitch, o.pitch) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(world, x, y, z, yaw, pitch);
    }

    @Override
    public String toString() {
        return "Location{world=" + (world == null ? null : world.getName()) + ",x=" + x + ",y=" + y + ",z=" + z
                + ",pitch=" + pitch + ",yaw=" + yaw + "}";
    }
}
