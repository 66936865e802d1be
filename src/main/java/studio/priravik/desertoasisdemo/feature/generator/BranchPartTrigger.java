/*
 * Per-step callback for BranchPartGenerator; getName supplies the emitted params' type id.
 */
package studio.priravik.desertoasisdemo.feature.generator;

import java.util.Random;

public interface BranchPartTrigger {
    boolean shouldApply(Random rand, boolean finish);
    String getName();
}
