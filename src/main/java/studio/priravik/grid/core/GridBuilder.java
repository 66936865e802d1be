package studio.priravik.grid.core;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Grid made of layers of square cells; layers are kept sorted by order.
 */
public final class GridBuilder {

    /**
     * Holds GridLayer instances, always sorted by ascending order after addLayer.
     */
    @SuppressWarnings("VisibilityModifier")
    private List layers;

    public GridBuilder() {
        super();
        this.layers = new ArrayList(0);
    }

    /**
     * @param valueFilter returns true to allow a cell on x,z world-coords. Must not be null.
     */
    public final GridBuilder addLayer(
        final int id,
        final int scale,
        final int order,
        final ValueMap valueFilter
    ) {

        if (valueFilter == null) {
            throw new NullPointerException();
        }
        if (scale <= 0) {
            throw new IllegalArgumentException("scale is smaller than 0");
        }
        layers.add(new GridLayer(id, scale, order, valueFilter));
        // Re-sorting after each add keeps lower orders first, which collectCells relies on to drop
        // overlapped cells; equal orders keep insertion order.
        layers.sort(new LayerComparator());
        return this;
    }

    /**
     * @param x minimum world x of the region
     * @param z minimum world z of the region
     * @param x1 maximum world x of the region
     * @param z1 maximum world z of the region
     * @return the list of all the cells that can be used in the region
     */
    public final List cellsInRegion(final int x, final int z, final int x1, final int z1) {
        // Bounds are inclusive; equal minimum and maximum select one cell per layer.
        if (x > x1 || z > z1) {
            throw new IllegalArgumentException("invalid coordinates");
        }

        final List result = new LinkedList();
        GridLayer layer;
        for (Object ll : this.layers) {
            layer = (GridLayer) ll;
            // Each layer sees the cells already gathered from lower-order layers.
            result.addAll(layer.collectCells(result, x, z, x1, z1));
        }
        return result;
    }

}
