package studio.priravik.grid.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class GridBuilderTest {

    @Test
    void aCellBesideALowerOrderCellIsKeptAndOneOnItIsDropped() {
        // Order 0 keeps only the cell at x 0 to 16, order 1 would take both cells of x 0 to 32.
        GridBuilder grid = new GridBuilder().addLayer(0, 16, 0, (x, z) -> x < 16).addLayer(1, 16, 1, (x, z) -> true);
        // Both corners are inclusive: x 0 to 31 and z 0 to 15 cover two 16-wide cells per layer.
        List<GridCell> cells = grid.cellsInRegion(0, 0, 31, 15);
        assertEquals(List.of("0 0 0", "1 16 0"), cells.stream().map(c -> c.getLayerId() + " " + c.getX() + " " + c.getY()).toList());
    }
}
