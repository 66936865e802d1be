/*
 * Fills a one-block column with sand, sand, air, sand, air. With the third argument 0, findSurface
 * gives y 2, the air over the sand pair. With 3 it gives null, because that sand and air pair is
 * the top layer.
 */
package studio.priravik.schematic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Set;

import org.junit.jupiter.api.Test;

class SurfaceFinderTest {

    @Test
    void aPairOnTheTopLayerIsNoSurface() {
        // Sand, sand, air, sand, air from y 0 up.
        Schematic column = new Schematic("column", 1, 5, 1, 0, 0, 0);
        String[] blocks = {"sand", "sand", "air", "sand", "air"};
        for (int y = 0; y < 5; y++)
            column.setBlock(blocks[y], 0, y, 0);
        SurfaceFinder finder = column.createSurfaceFinder(Set.of("air"), Set.of("sand"));
        assertEquals(2, finder.findSurface(0, 0, 0, 0));
        assertNull(finder.findSurface(0, 0, 3, 0));
    }
}
