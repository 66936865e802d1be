/*
 * Chooses one height per column for a feature: getColumns lists the square of columns within
 * radius of a point, and createFeature collects every height from bottom up to top that passes all
 * added rules and picks one at random. The pick is seeded from the column's x, z and seed, so the
 * same column and world state always yield the same height. Rules are added with addRule and
 * checked in insertion order, stopping at the first that fails.
 */
package studio.priravik.desertoasisdemo.feature;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Random;

import studio.priravik.util.WeightedRandomList;
import studio.priravik.generation.ColumnBounds;
import studio.priravik.generation.ColumnChanges;
import studio.priravik.generation.CouplingMatcher;
import studio.priravik.generation.FeatureSource;
import studio.priravik.schematic.Schematic;

public final class ClusterFeature extends FeatureSource {

    private int bottom;
    private int top;
    private int radius;
    private long seed;
    private List rules;

    public ClusterFeature(int radius, int yStart, int yEnd, long seed) {
        if (yEnd < yStart) throw new IllegalArgumentException("bottom higher than top");
        if (radius < 0) throw new IllegalArgumentException("negative radius");
        this.seed = seed;
        this.radius = radius;
        this.bottom = yStart;
        this.top = yEnd;
        rules = new ArrayList(1);
    }

    @Override
    public final List getColumns(int xOffset, int zOffset) {
        // The square has (2 × radius + 1)² columns, 25 for radius 2; the capacity given is only a
        // starting size. Each column's upper bound is top + 4, capped at 255.
        ArrayList list = new ArrayList(radius * radius);
        int start = bottom;
        int end = top + 4;
        end = Math.min(end, 255);
        for (int i = xOffset - radius;i <= xOffset + radius;i++)
            for (int j = zOffset - radius;j <= zOffset + radius;j++)
                list.add(new ColumnBounds(i, j, end, start));
        return list;
    }

    @Override
    public final ColumnChanges createFeature(int x, int z, Schematic world) {
        if (world == null) throw new NullPointerException();
        WeightedRandomList weighted = new WeightedRandomList();
        // top itself is excluded; with no rules every height qualifies, and each carries weight 1.
        for (int i = bottom;i < top;i++) {
            boolean checksPassed = true;
            for (CouplingMatcher matcher : (List<CouplingMatcher>) rules) {
                if (!matcher.matches(world, x, i, z)) {
                    checksPassed = false;
                    break;
                }
            }
            if (checksPassed) weighted.add(i, 1D);
        }
        // When no height passes, the result is unsuccessful at height 0.
        if (weighted.size() == 0) return new ColumnChanges(false, x, 0, z);
        int vertical = (Integer) weighted.pick(new Random(Objects.hash(x, z, seed)));
        return new ColumnChanges(true, x, vertical, z);
    }

    public final ClusterFeature addRule(CouplingMatcher rule) {
        rules.add(rule);
        return this;
    }

}
