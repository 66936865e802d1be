/*
 * Tests WeightedRandomList.pick. With weights 7, 0 and 3 it picks "a" about 70% of the time and
 * never the zero-weight entry. build changes no draw's outcome, and every pick, including one on
 * an empty list, uses exactly one nextDouble.
 */
package studio.priravik.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Random;

import org.junit.jupiter.api.Test;

class WeightedRandomListTest {

    private static WeightedRandomList seventyThirty() {
        WeightedRandomList list = new WeightedRandomList();
        list.add("a", 7.0);
        list.add("never", 0.0);
        list.add("b", 3.0);
        return list;
    }

    @Test
    void picksInProportionToTheWeightsWithOrWithoutBuild() {
        WeightedRandomList list = seventyThirty();
        Random random = new Random(42);
        int a = 0;
        for(int i = 0; i < 10000; i++) {
            Object picked = list.pick(random);
            assertNotEquals("never", picked);
            if("a".equals(picked)) a++;
        }
        // A tolerance of ±0.02 accepts between 6800 and 7200 picks of "a".
        assertEquals(0.7, a / 10000.0, 0.02);
        // build only rescales, so the same draws pick the same entries.
        WeightedRandomList built = seventyThirty();
        built.build();
        // The same seed for both lists means any different pick would come from build alone.
        Random once = new Random(9), twice = new Random(9);
        for(int i = 0; i < 1000; i++)
            assertEquals(list.pick(once), built.pick(twice));
    }

    @Test
    void aPickDrawsOneDoubleAndAnEmptyListGivesNull() {
        WeightedRandomList single = new WeightedRandomList();
        single.add("only", 1.0);
        Random random = new Random(1), twin = new Random(1);
        assertEquals("only", single.pick(random));
        assertNull(new WeightedRandomList().pick(random));
        // twin skips two doubles to match the two picks. The third values agree only if each pick,
        // the empty one included, drew exactly one.
        twin.nextDouble();
        twin.nextDouble();
        assertEquals(twin.nextDouble(), random.nextDouble());
    }
}
