package studio.priravik.geometry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class Vector3Test {

    private static void assertVector(double x, double y, double z, Vector3 v) {
        assertEquals(x, v.getX(), 1e-9, "x");
        assertEquals(y, v.getY(), 1e-9, "y");
        assertEquals(z, v.getZ(), 1e-9, "z");
    }

    @Test
    void rotatesInPlaceByTheRightHandRuleAboutAnAxisOfAnyLength() {
        Vector3 up = new Vector3(0, 1, 0);
        // The vector is rotated in place and returned. An axis of length 5 turns it just as a unit
        // axis would.
        assertSame(up, up.rotateAroundAxis(new Vector3(0, 0, 5), Math.PI / 2));
        assertVector(-1, 0, 0, up);
        // A third of a turn about the diagonal cycles the axes: the part along the axis is kept.
        assertVector(3, 1, 2, new Vector3(1, 2, 3).rotateAroundAxis(new Vector3(2, 2, 2), 2 * Math.PI / 3));
    }
}
