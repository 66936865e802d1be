package studio.priravik.desertoasisdemo.terrain;

import java.util.Random;

import studio.priravik.desertoasisdemo.feature.generator.BranchPartTrigger;

/**
 * Fires on about one branch step in ten, so side branches sprout along the tree's branches.
 */
final class VineRule implements BranchPartTrigger {

    @Override
    public final boolean shouldApply(Random rand, boolean finish) {
        // One draw per call from the caller's random. The finish flag is not read, so the last
        // step can fire too.
        return rand.nextDouble() < 0.1;
    }

    @Override
    public final String getName() {
        // This name must match SeedTrunk.getName(), or the coupling will not take the input.
        return "vine_rule";
    }
}
