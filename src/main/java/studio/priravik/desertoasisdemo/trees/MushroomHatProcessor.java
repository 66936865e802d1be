/*
 * Turns a "mushroom_stem_tip" parameter set into a "vector_mushroom_hat_input" one, adding the
 * owner's hat radius, and returns the same object changed.
 */
package studio.priravik.desertoasisdemo.trees;

import studio.priravik.generation2.TypedParams;
import studio.priravik.filter.Transformer;

final class MushroomHatProcessor implements Transformer {
    private MushroomTreeBuilder owner;

    MushroomHatProcessor(MushroomTreeBuilder owner) {
        this.owner = owner;
    }

    @Override
    public final TypedParams transform(TypedParams params) {
        if (!params.getTypeId().equals(this.getName()))
            throw new IllegalArgumentException("wrong type id " + params.getTypeId() + " requires " + this.getName());
        params.setTypeId("vector_mushroom_hat_input");
        // The radius is read from the owner on each call, so a later setRadius on the owner
        // affects later transforms.
        params.putDouble("radius", this.owner.radius);
        return params;
    }

    @Override
    public final String getName() {
        return "mushroom_stem_tip";
    }

    @Override
    public final String getDescription() {
        return "vector_mushroom_hat_input";
    }
}
