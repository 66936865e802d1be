/*
 * Trigger named "mushroom_stem_tip" that fires exactly when the minimum-quantity flag is set.
 */
package studio.priravik.desertoasisdemo.trees;

import java.util.Random;

import studio.priravik.desertoasisdemo.feature.generator.BranchPartTrigger;

final class MushroomStemTip implements BranchPartTrigger {
    private MushroomTreeBuilder owner;

    @Override
    public final boolean shouldApply(Random random, boolean isMinimumQuantity) {
        // The random source is never read, so this check draws no numbers from it.
        return isMinimumQuantity;
    }

    @Override
    public final String getName() {
        return "mushroom_stem_tip";
    }
}
