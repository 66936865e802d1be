/*
 * Checks OasisGenerator's slots for chunks -4..3 along both axes, using seed 7. A generator gated
 * by a checkerboard of chunks must match a twin built with the same seed. It must also match an
 * ungated generator where the board holds at the chunk's corner, and give nothing elsewhere. Each
 * slot must lie inside its chunk and in the middle half of its cell.
 */
package studio.priravik.desertoasisdemo.terrain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import local.stub.server.StubServer;
import studio.priravik.desertoasisdemo.trees.MediumJungleTree;
import studio.priravik.generation.GeneratorSlot;
import studio.priravik.grid.core.ValueMap;

class OasisGeneratorTest {

    /**
     * A slot is reduced to its generator's class name and its two block coordinates, so lists from
     * separate generators compare by value.
     */
    private static List<String> describe(List<GeneratorSlot> slots) {
        return slots.stream().map(s -> s.getGenerator().getClass().getName() + " " + s.getChunkX() + " " + s.getChunkZ())
                .collect(Collectors.toList());
    }

    @Test
    void slotsFallOnlyWhereTheConditionHoldsInsideTheChunkAndTheMiddleHalfOfTheirCell() {
        new StubServer(System.out);
        // Chunk parity: block (16, 0) gives 1 + 0, which is odd, so it is false, while block (0,
        // 0) is true.
        ValueMap everyOther = (x, z) -> Math.floorMod((x >> 4) + (z >> 4), 2) == 0;
        OasisGenerator everywhere = new OasisGenerator(7, (x, z) -> true);
        OasisGenerator gated = new OasisGenerator(7, everyOther), twin = new OasisGenerator(7, everyOther);
        int count = 0;
        for(int cx = -4; cx < 4; cx++)
            for(int cz = -4; cz < 4; cz++) {
                List<GeneratorSlot> slots = gated.getSlots(cx, cz);
                assertEquals(describe(slots), describe(twin.getSlots(cx, cz)), "same seed");
                // The condition is read at the chunk's lowest corner, cx * 16 and cz * 16.
                assertEquals(everyOther.getValue(cx * 16, cz * 16) ? describe(everywhere.getSlots(cx, cz)) : List.of(),
                        describe(slots), "chunk " + cx + " " + cz);
                for(GeneratorSlot slot : slots) {
                    assertEquals(cx + " " + cz, (slot.getChunkX() >> 4) + " " + (slot.getChunkZ() >> 4), "outside its chunk");
                    // Layer 0 (medium trees) has cells of 8, layer 1 of 6; a slot sits in the middle half.
                    int cell = slot.getGenerator() instanceof MediumJungleTree ? 8 : 6;
                    // Middle half: a cell of 8 allows 2..5, and a cell of 6 allows 1..3, since 6 /
                    // 4 is 1 and 6 / 2 is 3.
                    for(int v : new int[] {slot.getChunkX(), slot.getChunkZ()})
                        assertTrue(Math.floorMod(v, cell) >= cell / 4 && Math.floorMod(v, cell) < cell / 4 + cell / 2,
                                describe(List.of(slot)) + " off the middle of its cell");
                }
                count += slots.size();
            }
        // At least one slot must appear, so the checks cannot pass on empty lists alone.
        assertTrue(count > 0);
    }
}
