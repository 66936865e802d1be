package studio.priravik.grid.core;

/**
 * Describes a square part of the layer.
 */
public final class GridCell {
    private int layerId;
    private int size;
    /**
     * World coordinates of the cell's north-west corner.
     */
    private int x, y;
    private boolean active;
    /**
     * Order of the {@link GridLayer grid layer} this cell belongs to.
     */
    private int order;

    /**
     * @param layerId see {@link #getLayerId() getLayerId invocation}
     * @throws IllegalArgumentException if size is 0 or negative
     */
    public GridCell(final int layerId, final int order, final int size, final int cX, final int cY) {
        super();
        if (size <= 0) {
            throw new IllegalArgumentException("size can't be 0 or negative");
        }
        this.size = size;
        this.x = toWorld(cX);
        this.y = toWorld(cY);
        this.active = true;
        this.layerId = layerId;
        this.order = order;
    }

    /**
     * @apiNote If a is null -> NPE will be thrown.
     */
    public static boolean overlaps(final GridCell a, final GridCell b) {
        if (a == null) {
            throw new NullPointerException();
        }
        // A cell covers x up to x + size exclusive, so cells that only touch, such as x 0 to 16
        // next to x 16, do not overlap.
        final boolean horizontallyDivided = a.x >= b.x + b.size || a.x + a.size <= b.x;
        // b is not null-checked; a null b throws when its fields are read.
        final boolean verticallyDivided = a.y >= b.y + b.size || a.y + a.size <= b.y;
        return !horizontallyDivided && !verticallyDivided;
    }

    public final int getSize() {
        return this.size;
    }

    /**
     * @return <b>world</b> coordinate of the north-west corner<br>
     */
    public final int getX() {
        return this.x;
    }

    /**
     * @return <b>world</b> coordinate of the north-west corner
     */
    public final int getY() {
        return this.y;
    }

    public final boolean isActive() {
        return this.active;
    }

    public final void deactivate() {
        this.active = false;
    }

    private int toCellX() {
        return toIndex(x);
    }

    private int toCellY() {
        return toIndex(y);
    }

    public final int getLayerId() {
        return layerId;
    }

    public final int getOrder() {
        return order;
    }

    /**
     * @param pt world coordinate
     */
    private int toIndex(final int pt) {
        if (pt >= 0) {
            return pt / size;
        }
        return (pt - size + 1) / size;
    }

    private int toWorld(final int index) {
        return index * size;
    }

}
