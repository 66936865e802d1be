package studio.priravik.desertoasisdemo.terrain;

import java.util.Objects;
import java.util.Random;

import studio.priravik.filter.Transformer;
import studio.priravik.generation2.TypedParams;

/**
 * Starts a new branch where VineRule fired. Its direction is the parent's, tilted on each axis by
 * up to the input's maximum deviation; the tilt comes from the seed and the position, so the same
 * tree repeats.
 */
final class SeedTrunk implements Transformer {
    private long seed;

    SeedTrunk(long seed) {
        this.seed = seed;
    }

    @Override
    public final TypedParams transform(TypedParams params) {
        // Only inputs tagged by VineRule are taken; any other type id throws.
        if (!params.getTypeId().equals(this.getName()))
            throw new IllegalArgumentException("invalid coupling id " + params.getTypeId());
        // The same position and seed give the same Random, so a rerun repeats the tilt. With
        // maxDeviationX 0.2, x shifts by between -0.2 and just under 0.2.
        var random = new Random(Objects
                .hash(params.getCoordX(), params.getCoordY(), params.getCoordZ(), seed));
        params.putDouble("directionX", params.getDouble("directionX")
                + (random.nextDouble() * 2 - 1) * params.getDouble("maxDeviationX"));
        params.putDouble("directionY", params.getDouble("directionY")
                + (random.nextDouble() * 2 - 1) * params.getDouble("maxDeviationY"));
        params.putDouble("directionZ", params.getDouble("directionZ")
                + (random.nextDouble() * 2 - 1) * params.getDouble("maxDeviationZ"));
        // Retagging hands the params on to the branch part generator.
        params.setTypeId("branch_part_generator");
        return params;
    }

    @Override
    public final String getName() {
        return "vine_rule";
    }

    @Override
    public final String getDescription() {
        return "branch_part_generator";
    }
}
