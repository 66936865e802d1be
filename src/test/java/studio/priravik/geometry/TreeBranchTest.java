/*
 * Tests TreeBranch with seeded Random instances. The first test grows one branch thirty times and
 * checks three things at every step: the move length and its direction, the turn, and the decay of
 * each radius. The second test forks a grown branch and shows that the fork shares no state with
 * its parent.
 */
package studio.priravik.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

class TreeBranchTest {

    @Test
    void eachStepMovesOneDistanceAlongTheDirectionTurnsWithinTheDeviationAndDecaysTheSizes() {
        Vector3 deviation = new Vector3(0.2, 0.1, 0.2);
        TreeBranch branch = new TreeBranch(new Random(3), new Vector3(0, 2, 0), deviation, 1.5, 10, 20, 30, 2, 4);
        // Each radius is multiplied by its factor per step, so after step 3 radius 0 is 4 × 0.5³ =
        // 0.5 and radius 1 is 2 × 0.9³ = 1.458.
        branch.setRadii(new double[] {4, 2}, new double[] {0.5, 0.9});
        // A turn of length at most |deviation| = 0.3 added to a unit vector tilts it by at most asin(0.3).
        double maxTurn = Math.asin(0.3) + 1e-9;
        for(int step = 1; step <= 30; step++) {
            // getDirection hands out the branch's own vector, which the fork test changes in
            // place, so the pre-step value must be copied.
            Vector3 before = branch.getDirection().copy();
            double x = branch.getX(), y = branch.getY(), z = branch.getZ();
            branch.grow();
            Vector3 moved = new Vector3(branch.getX() - x, branch.getY() - y, branch.getZ() - z);
            assertEquals(1.5, Math.sqrt(moved.getX() * moved.getX() + moved.getY() * moved.getY() + moved.getZ() * moved.getZ()), 1e-9);
            // A zero angle to the old direction means grow moves before it turns.
            assertEquals(0.0, moved.angle(before), 1e-6, "step " + step + " left its direction");
            assertTrue(before.angle(branch.getDirection()) <= maxTurn, "step " + step + " turned too far");
            assertEquals(4 * Math.pow(0.5, step), branch.getRadii()[0], 1e-9);
            assertEquals(2 * Math.pow(0.9, step), branch.getRadii()[1], 1e-9);
        }
    }

    @Test
    void aForkStartsWhereItsParentIsWithItsOwnSizesAndDirection() {
        TreeBranch parent = new TreeBranch(new Random(5), new Vector3(1, 0, 0), new Vector3(0.1, 0.1, 0.1), 1.0, 0, 64, 0, 1, 3);
        parent.setRadii(new double[] {3}, new double[] {0.8});
        parent.grow();
        parent.grow();
        TreeBranch fork = parent.fork();
        double x = parent.getX(), y = parent.getY(), z = parent.getZ();
        // Compared as one string, so all three coordinates must match exactly and a failure prints
        // them together.
        assertEquals(x + " " + y + " " + z, fork.getX() + " " + fork.getY() + " " + fork.getZ());
        Vector3 direction = parent.getDirection().copy();
        fork.getRadii()[0] = 9;
        fork.getFactors()[0] = 0.1;
        fork.getDirection().inverse();
        fork.grow();
        // After the fork's radii, factor and direction are changed and the fork grows, the parent
        // is unchanged. Its radius is still 3 × 0.8² from its own two steps, which shows that the
        // arrays and direction are separate copies.
        assertEquals(x + " " + y + " " + z, parent.getX() + " " + parent.getY() + " " + parent.getZ());
        assertEquals(0.0, direction.angle(parent.getDirection()), 1e-9);
        assertEquals(3 * 0.8 * 0.8, parent.getRadii()[0], 1e-9);
        parent.grow();
        assertEquals(3 * 0.8 * 0.8 * 0.8, parent.getRadii()[0], 1e-9);
    }
}
