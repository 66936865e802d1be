/*
 * Orders grid layers by ascending order value, so sorting puts lower orders first; arguments that
 * are not grid layers fail the cast.
 */
package studio.priravik.grid.core;

import java.util.Comparator;

public final class LayerComparator implements Comparator {
    /**
     * Compares layers by their order
     */
    private static int compareByOrder(final GridLayer a, final GridLayer b) {
        return Integer.compare(a.order, b.order);
    }

    @Override
    public final int compare(final Object aObj, final Object bObj) {
        return compareByOrder((GridLayer) aObj, (GridLayer) bObj);
    }
}
