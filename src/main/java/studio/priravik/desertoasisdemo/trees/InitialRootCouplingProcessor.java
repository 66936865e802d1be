/*
 * Turns an "initial_root_coupling" parameter set into a "branch_part_generator" one and returns
 * the same object changed in place. It rejects any other type id, tilts the stored direction
 * slightly with a Random seeded by the position and the owner's seed, and moves the start one
 * block down.
 */
package studio.priravik.desertoasisdemo.trees;

import java.util.Objects;
import java.util.Random;

import studio.priravik.geometry.Vector3;
import studio.priravik.generation2.TypedParams;
import studio.priravik.filter.Transformer;

final class InitialRootCouplingProcessor implements Transformer {
    private MushroomTreeBuilder owner;

    InitialRootCouplingProcessor(MushroomTreeBuilder owner) {
        this.owner = owner;
    }

    @Override
    public final TypedParams transform(TypedParams params) {
        if (!params.getTypeId().equals(this.getName()))
            throw new IllegalArgumentException("invalid coupling id " + params.getTypeId());
        // The seed uses the coordinates before they are lowered, so the tilt for a start point is
        // the same on every run with the same owner seed.
        var random = new Random(Objects
                .hash(params.getCoordX(), params.getCoordY(), params.getCoordZ(), owner.seed));
        var direction = new Vector3(params.getDouble("directionX"),
                params.getDouble("directionY"),
                params.getDouble("directionZ"));
        // The randomized direction is written back, so each start gets its own small tilt.
        direction.randomize(random, 0.02, 0.02);
        params.putDouble("directionX", direction.getX()).putDouble("directionY", direction.getY())
                .putDouble("directionZ", direction.getZ());
        // Lowers only Y, for example (4, 10, 4) becomes (4, 9, 4).
        params.setCoordinates(params.getCoordX(), params.getCoordY() - 1, params.getCoordZ());
        params.setTypeId("branch_part_generator");
        return params;
    }

    @Override
    public final String getName() {
        return "initial_root_coupling";
    }

    @Override
    public final String getDescription() {
        // Matches the type id that transform writes into its output.
        return "branch_part_generator";
    }
}
