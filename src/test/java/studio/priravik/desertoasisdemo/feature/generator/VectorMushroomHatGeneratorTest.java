/*
 * Checks that VectorMushroomHatGenerator fills the core of a hat with its inner block and the band
 * near the surface with its outer block. The hat has a width of 1 at every angle, an angle of PI,
 * the zero function and an upward direction, and it is drawn at the origin of an air-filled
 * 12x12x12 schematic with radius 5.
 */
package studio.priravik.desertoasisdemo.feature.generator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashSet;
import java.util.function.BiFunction;

import org.junit.jupiter.api.Test;

import studio.priravik.generation2.TypedParams;
import studio.priravik.material.BlockPreset;
import studio.priravik.schematic.Schematic;

class VectorMushroomHatGeneratorTest {

    @Test
    void theInnerBlockFillsTheCoreAndTheOuterBlockTheSurfaceBand() {
        BiFunction<Double, Double, Double> fullWidth = (theta, max) -> 1.0;
        VectorMushroomHatGenerator hat = new VectorMushroomHatGenerator(Math.PI, BlockPreset.STONE, BlockPreset.DIRT,
                new HashSet(), fullWidth, VectorMushroomHatGenerator.ZERO_FUNCTION);
        Schematic world = new Schematic("cap", 12, 12, 12, 6, 6, 6);
        world.fill(BlockPreset.AIR);
        hat.select(world, new TypedParams("vector_mushroom_hat_input").setCoordinates(0, 0, 0)
                .putDouble("directionX", 0).putDouble("directionY", 1).putDouble("directionZ", 0).putDouble("radius", 5));
        // Radius 5: the centre lies 5 inside the surface, x 4 only 1 inside it.
        assertEquals(BlockPreset.STONE, world.getBlock(0, 0, 0));
        // x 2 lies 5 - 2 = 3 inside the surface and still belongs to the core.
        assertEquals(BlockPreset.STONE, world.getBlock(2, 0, 0));
        assertEquals(BlockPreset.DIRT, world.getBlock(4, 0, 0));
        // Four below the centre is as near the surface as x 4, and it gets the outer block too.
        assertEquals(BlockPreset.DIRT, world.getBlock(0, -4, 0));
    }
}
