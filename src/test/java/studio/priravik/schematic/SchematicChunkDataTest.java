/*
 * Checks that SchematicChunkData returns a set material, and AIR through both getType and
 * getBlockData for positions never set, including corner 15, 255, 15.
 */
package studio.priravik.schematic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class SchematicChunkDataTest {

    @Test
    void aCellNeverSetReadsAsAir() {
        SchematicChunkData data = new SchematicChunkData();
        data.setBlock(1, 2, 3, Material.STONE);
        assertEquals(Material.STONE, data.getType(1, 2, 3));
        assertEquals(Material.AIR, data.getType(0, 0, 0));
        assertEquals(Material.AIR, data.getBlockData(15, 255, 15).getMaterial());
    }
}
