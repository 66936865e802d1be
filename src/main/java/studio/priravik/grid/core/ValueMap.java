package studio.priravik.grid.core;

/**
 * Filter consulted per cell before the cell is kept.
 */
@SuppressWarnings("UnnecessaryInterfaceModifier")
public interface ValueMap {
    /**
     * @param x is a world-based coordinate
     * @param z is a world-based coordinate
     * @return true if the cell at X,Z may be used
     * @apiNote this is intended as a preliminary selector for cells
     */
    public boolean getValue(final int x, final int z);
}
