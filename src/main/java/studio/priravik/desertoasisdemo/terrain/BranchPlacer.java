package studio.priravik.desertoasisdemo.terrain;

import studio.priravik.filter.Transformer;
import studio.priravik.generation2.TypedParams;

/**
 * Hands the tree's initial coupling to the branch part generator, changing only its type id.
 */
final class BranchPlacer implements Transformer {

    @Override
    public final TypedParams transform(TypedParams params) {
        // Only params whose type id is initial_coupling are accepted.
        if (!params.getTypeId().equals(this.getName()))
            throw new IllegalArgumentException("invalid coupling id " + params.getTypeId());
        // Changes and returns the same object, so the caller's instance is retargeted as well.
        params.setTypeId("branch_part_generator");
        return params;
    }

    @Override
    public final String getName() {
        return "initial_coupling";
    }

    @Override
    public final String getDescription() {
        return "branch_part_generator";
    }
}
