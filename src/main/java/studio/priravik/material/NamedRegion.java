/*
 * Extends Bukkit's BoundingBox with a required region name and an optional World. containsLocation
 * checks that a Location is in the same world and then defers to the inherited contains.
 * containsCoords ignores the world and compares each axis inclusively against the min and max
 * corners. clone is routed through copy, so the copy keeps the name and world.
 */
package studio.priravik.material;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.util.BoundingBox;

public final class NamedRegion extends BoundingBox {
	private String regionName;
	private World world;
	
	/**
	 * The name must be non-null, otherwise NullPointerException; the world may be null.
	 */
	private NamedRegion(String name, World world) {
		super();
		if (name == null) throw new NullPointerException();
		setRegionName(name);
		this.world = world;
	}
	
	private NamedRegion(String name, World world, double x1, double y1, double z1, double x2, double y2, double z2) {
		super(x1, y1, z1, x2, y2, z2);
		if (name == null) throw new NullPointerException();
		setRegionName(name);
		this.world = world;
	}
	
	private boolean containsLocation(Location location) {
		if (location == null) throw new NullPointerException();
		// A Location with no world is never inside, even when its coordinates fall within the box.
		if (location.getWorld() == null) {
			return false;
		} else if (location.getWorld().equals(world) && contains(location.getX(), location.getY(), location.getZ())) {
			return true;
		}
		return false;
	}
	
	private boolean containsCoords(Location location) {
		if (location == null) throw new NullPointerException();
		// Both bounds are inclusive, so a point lying exactly on the max corner counts as inside;
		// the world is never checked.
		boolean inX = (this.getMinX() <= location.getX() && location.getX() <= this.getMaxX());
		boolean inY = (this.getMinY() <= location.getY() && location.getY() <= this.getMaxY());
		boolean inZ = (this.getMinZ() <= location.getZ() && location.getZ() <= this.getMaxZ());
		if (inX && inY && inZ) return true;
		return false;
	}
	
	/**
	 * Builds a new NamedRegion from this region's corners, name and world rather than a plain
	 * BoundingBox.
	 */
	@Override
	public final BoundingBox clone() {
		return copy();
	}
	
	private String getRegionName() {
		return regionName;
	}
	
	private World getWorld() {
		return world;
	}
	
	private void setRegionName(String name) {
		if (name == null) throw new NullPointerException();
		this.regionName = name;
	}
	
	private void setWorld(World world) {
		this.world = world;
	}
	
	private NamedRegion copy() {
		return new NamedRegion(regionName, world, super.getMinX(), super.getMinY(), super.getMinZ(), super.getMaxX(), super.getMaxY(), super.getMaxZ());
	}
}
