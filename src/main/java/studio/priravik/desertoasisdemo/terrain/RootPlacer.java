package studio.priravik.desertoasisdemo.terrain;

import studio.priravik.generation.NoiseSampler3D;

/**
 * Flat noise for the crust of the roots: 0 everywhere, so the crust is never broken up.
 */
final class RootPlacer implements NoiseSampler3D {

    @Override
    public final Object apply(double x, double y, double z) {
        // The same boxed Double comes back for every position.
        return 0.0;
    }
}
