/*
 * Finds the lowest height in a column that passes every added rule. getColumns lists every column
 * in the square within radius of a point, and createFeature scans each from bottom upward,
 * stopping at the first height where all rules added through addRule match. Without any rules the
 * result is bottom, provided bottom is below top.
 */
package studio.priravik.desertoasisdemo.feature;

import java.util.ArrayList;
import java.util.List;

import studio.priravik.generation.ColumnBounds;
import studio.priravik.generation.ColumnChanges;
import studio.priravik.generation.CouplingMatcher;
import studio.priravik.generation.FeatureSource;
import studio.priravik.schematic.Schematic;

public final class DiscFeature extends FeatureSource {

    private int bottom;
    private int top;
    private int radius;
    private List rules;

    public DiscFeature(int radius, int yStart, int yEnd) {
        if (yEnd < yStart) throw new IllegalArgumentException("bottom higher than top");
        if (radius < 0) throw new IllegalArgumentException("negative radius");
        this.radius = radius;
        this.bottom = yStart;
        this.top = yEnd;
        rules = new ArrayList(1);
    }

    @Override
    public final List getColumns(int xOffset, int zOffset) {
        ArrayList list = new ArrayList(radius * radius);
        int start = bottom;
        int end = top + 4;
        // Columns extend to top + 4, never above 255; radius 0 gives a single column.
        end = Math.min(end, 255);
        for (int i = xOffset - radius;i <= xOffset + radius;i++)
            for (int j = zOffset - radius;j <= zOffset + radius;j++)
                list.add(new ColumnBounds(i, j, end, start));
        return list;
    }

    @Override
    public final ColumnChanges createFeature(int x, int z, Schematic world) {
        if (world == null) throw new NullPointerException();
        // The scan stops at top - 1; if bottom equals top nothing is checked and the result is
        // unsuccessful at height 0.
        for (int i = bottom;i < top;i++) {
            boolean checksPassed = true;
            for (CouplingMatcher matcher : (List<CouplingMatcher>) rules) {
                if (!matcher.matches(world, x, i, z)) {
                    checksPassed = false;
                    break;
                }
            }
            if (checksPassed)
                return new ColumnChanges(true, x, i, z);
        }
        return new ColumnChanges(false, x, 0, z);
    }

    public final DiscFeature addRule(CouplingMatcher rule) {
        rules.add(rule);
        return this;
    }

}
