package studio.priravik.desertoasisdemo.terrain;

import studio.priravik.generation.NoiseSampler3D;

/**
 * Flat noise for the leaf and bark layers of a branch: 0 everywhere, so they are never broken up.
 */
final class LeafSpread implements NoiseSampler3D {

    @Override
    public final Object apply(double x, double y, double z) {
        // Boxed to Double, since apply returns Object; the coordinates are ignored.
        return 0.0;
    }
}
