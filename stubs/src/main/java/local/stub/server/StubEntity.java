// Stand-in for the host server's entities: a plain entity with a location, and the ender signal.
package local.stub.server;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.EnderSignal;
import org.bukkit.entity.Entity;

class StubEntity implements Entity {
    private final UUID id;
    private volatile Location location;

    StubEntity(UUID id, Location location) {
        this.id = id;
        this.location = location.clone();
    }

    @Override public UUID getUniqueId() { return id; }
    /** A copy. */
    @Override public Location getLocation() { return location.clone(); }

    @Override
    public boolean teleport(Location to) {
        // This always succeeds here, whereas Bukkit's teleport returns false for an entity that is
        // removed or has passengers.
        location = to.clone();
        return true;
    }

    static final class Signal extends StubEntity implements EnderSignal {
        private volatile Location target;

        Signal(Location location, Location target) {
            super(UUID.randomUUID(), location);
            this.target = target.clone();
        }

        @Override public Location getTargetLocation() { return target.clone(); }
        @Override public void setTargetLocation(Location location) { target = location.clone(); }
    }
}
