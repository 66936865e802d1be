/*
 * Provides one shared feature source that lists no columns and, when asked, reports success at the
 * world's lowest y.
 */
package studio.priravik.desertoasisdemo.feature;

import java.util.Collections;
import java.util.List;

import studio.priravik.generation.ColumnChanges;
import studio.priravik.generation.FeatureSource;
import studio.priravik.schematic.Schematic;

public final class EmptyFeature extends FeatureSource {

    private static EmptyFeature instance;
    private final List entries;

    private EmptyFeature() {
        entries = Collections.emptyList();
    }

    @Override
    public final List getColumns(int xOffset, int zOffset) {
        return entries;
    }

    @Override
    public final ColumnChanges createFeature(int x, int z, Schematic world) {
        // A null world fails here, since getMinY is called on it.
        return new ColumnChanges(true, x, world.getMinY(), z);
    }

    public static EmptyFeature getInstance() {
        // The instance is created on the first call and reused afterwards.
        if (instance == null) instance = new EmptyFeature();
        return instance;
    }

}
