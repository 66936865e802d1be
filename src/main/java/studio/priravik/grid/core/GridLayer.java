/*
 * Covers a world region with square cells of one size, visiting every cell index whose span
 * touches the region's inclusive bounds. A candidate is dropped if it overlaps a lower-order cell
 * from the list passed in, and is otherwise kept only if the filter accepts its center point.
 * Floor division maps negative coordinates to their containing cell.
 */
package studio.priravik.grid.core;

import java.util.LinkedList;
import java.util.List;

/**
 * A layer of square cells of one size.
 */
public final class GridLayer {
    @SuppressWarnings("VisibilityModifier")
    private int layerId;
    private int size;
    private ValueMap valueFilter;

    @SuppressWarnings("VisibilityModifier")
    int order;

    GridLayer(final int layerId, final int size, final int order, final ValueMap valueFilter) {
        super();
        if (valueFilter == null) {
            throw new NullPointerException();
        }
        if (size <= 0) {
            throw new IllegalArgumentException("size can't be smaller than 1");
        }
        this.size = size;
        this.order = order;
        this.valueFilter = valueFilter;
        this.layerId = layerId;
    }

    /**
     * Returns this layer's cells in a fresh list and never adds to cells, which is only read for
     * overlap checks; the caller merges the result.
     */
    final List collectCells(final List cells, final int x, final int z, final int x1, final int z1) {
        final int minCellX = toCellIndex(x);
        final int minCellZ = toCellIndex(z);
        final int maxCellX = toCellIndex(x1);
        final int maxCellZ = toCellIndex(z1);

        GridCell cell, cell1;
        final List result = new LinkedList();
        for (int i = minCellX; i <= maxCellX; ++i) {
            for (int j = minCellZ; j <= maxCellZ; ++j) {
                cell = new GridCell(this.layerId, this.order, this.size, i, j);
                // a cell overlapped by a cell of a lower order is dropped
                for (Object c1 : cells) {
                    // The test is strictly less-than, so an overlap with an equal or higher order
                    // keeps the cell.
                    if (GridCell.overlaps(cell1 = (GridCell) c1, cell)
                        && cell1.getOrder() < cell.getOrder()) {
                        cell.deactivate();
                        break;
                    }
                }
                if (!cell.isActive()) {
                    continue;
                }

                // the filter is queried at the cell's center
                if (this.valueFilter.getValue(
                    toWorld(i) + (this.size >> 1),
                    toWorld(j) + (this.size >> 1)
                )) {
                    result.add(cell);
                }
            }
        }
        return result;
    }

    /**
     * This is floor division: with size 16, -1 gives -16/16 = -1 and -17 gives -32/16 = -2, where
     * plain division would give 0 and -1.
     */
    private int toCellIndex(final int pt) {
        if (pt >= 0) {
            return pt / this.size;
        }
        return (pt - this.size + 1) / this.size;
    }

    private int toWorld(final int cellIndex) {
        return cellIndex * this.size;
    }
}
