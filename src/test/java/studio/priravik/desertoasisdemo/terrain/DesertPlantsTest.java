package studio.priravik.desertoasisdemo.terrain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import local.stub.server.StubServer;
import studio.priravik.desertoasisdemo.trees.OasisPlantsTest;
import studio.priravik.material.BlockPreset;

class DesertPlantsTest {

    @Test
    void desertPlantsGrowOnlyOnSandFoundFromY130() {
        new StubServer(System.out);
        DandelionGrassFeature desert = new DandelionGrassFeature(3);
        OasisPlantsTest.onlyOn(desert, BlockPreset.SAND, 130, BlockPreset.SAND, 130);
        assertEquals(0, OasisPlantsTest.plants(desert, BlockPreset.GRASS_BLOCK, 130, BlockPreset.SAND, 130).size(), "plants on grass");
    }
}
