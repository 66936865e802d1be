/*
 * Builds a small placement template (a Schematic) for each kind of plant. Each constant carries an
 * int kind code from PlantKind, and buildFeature works in two passes. First the kind code picks
 * the template's size and its ground rules: soil, sand or water as included types, and air blocks
 * as excluded types, with every cell filled with AIR. Then a switch on the constant itself puts
 * the plant's own blocks into that template. Each call builds a new Schematic and new block sets,
 * so templates share no state between calls.
 */
package studio.priravik.material;

import java.util.HashSet;
import java.util.Set;
import studio.priravik.schematic.Schematic;

/**
 * Each constant's kind code decides the template's shape and ground, while the constant decides
 * which blocks are placed. Constants that share a kind differ only in the second pass of
 * buildFeature.
 */
public enum PlantType {

    /**
     * The three bamboo constants differ only in kind (TALL, DOUBLE, SINGLE). Because bamboo uses
     * fill, they give columns of 5, 2 and 1 BAMBOO cells.
     */
    BAMBOO_TALL (PlantKind.TALL),
    BAMBOO_SHORT (PlantKind.DOUBLE),
    BAMBOO_BABY (PlantKind.SINGLE),
    /**
     * LILY_PAD is the only AQUATIC constant, so it is the only template whose included types are
     * water rather than soil or sand.
     */
    LILY_PAD (PlantKind.AQUATIC),
    SUGAR_CANE (PlantKind.DOUBLE),
    RED_MUSHROOM (PlantKind.SINGLE),
    BROWN_MUSHROOM (PlantKind.SINGLE),
    /**
     * CACTUS and DEAD_BUSH are the only desert kinds, so they alone get the sand set as included
     * types.
     */
    CACTUS (PlantKind.DESERT_DOUBLE),
    DEAD_BUSH (PlantKind.DESERT_SINGLE),
    GRASS (PlantKind.SINGLE),
    TALL_GRASS (PlantKind.DOUBLE),
    FERN (PlantKind.SINGLE),
    TALL_FERN (PlantKind.DOUBLE),
    FLOWER_ALLIUM (PlantKind.SINGLE),
    FLOWER_AZURE_BLUET (PlantKind.SINGLE),
    FLOWER_BLUE_ORCHID(PlantKind.SINGLE),
    FLOWER_CORNFLOWER (PlantKind.SINGLE),
    FLOWER_DANDELION (PlantKind.SINGLE),
    FLOWER_LILAC (PlantKind.DOUBLE),
    FLOWER_LILY_OF_THE_VALLEY(PlantKind.SINGLE),
    FLOWER_OXEYE_DAISY(PlantKind.SINGLE),
    FLOWER_PEONY(PlantKind.DOUBLE),
    FLOWER_POPPY(PlantKind.SINGLE),
    FLOWER_ROSE_BUSH(PlantKind.DOUBLE),
    FLOWER_SUNFLOWER(PlantKind.DOUBLE),
    FLOWER_PINK_TULIP(PlantKind.SINGLE),
    FLOWER_ORANGE_TULIP(PlantKind.SINGLE),
    FLOWER_WHITE_TULIP(PlantKind.SINGLE),
    FLOWER_RED_TULIP(PlantKind.SINGLE);

    private static Set soilBlocks;
    private static Set waterBlocks;
    private static Set airBlocks;
    private static Set sandBlocks;
    /**
     * Set once by the constructor and read only by the first switch in buildFeature.
     */
    private  int kindCode;

    PlantType(int kindCode) {
        this.kindCode = kindCode;
    }

    /**
     * Returns a new HashSet on each call, so every template gets its own set of allowed ground
     * blocks. This set is used by the TALL, DOUBLE and SINGLE kinds.
     */
    private static Set createSoilSet(){
        Set soilBlocks = new HashSet();
        soilBlocks.add(BlockPreset.GRASS_BLOCK);
        soilBlocks.add(BlockPreset.DIRT);
        soilBlocks.add(BlockPreset.COARSE_DIRT);
        soilBlocks.add(BlockPreset.FARMLAND);
        return soilBlocks;
    }
    private static Set createWaterSet(){
        Set waterBlocks = new HashSet();
        waterBlocks.add(BlockPreset.WATER);
        return  waterBlocks;
    }

    /**
     * The air set is passed as the excluded types for every kind in buildFeature.
     */
    private static synchronized Set createAirSet(){
        Set airBlocks = new HashSet();
        airBlocks.add(BlockPreset.AIR);
        airBlocks.add(BlockPreset.CAVE_AIR);
        return airBlocks;
    }

    /**
     * Holds six sand and sandstone presets, shared in content (not instance) by both desert kinds.
     */
    private static synchronized Set createSandSet(){
        Set sandBlocks = new HashSet();
        sandBlocks.add(BlockPreset.SAND);
        sandBlocks.add(BlockPreset.SANDSTONE);
        sandBlocks.add(BlockPreset.SMOOTH_SANDSTONE);
        sandBlocks.add(BlockPreset.RED_SANDSTONE);
        sandBlocks.add(BlockPreset.RED_SAND);
        sandBlocks.add(BlockPreset.SMOOTH_RED_SANDSTONE);
        return sandBlocks;
    }

        /*

    ********************************************************
        BUILD SECTION
    ********************************************************

    */
    public final Schematic buildFeature(){
        // The value stays null if the kind code matches no case. The second switch would then
        // throw a NullPointerException on the first fill or setBlock call, so any new PlantKind
        // value needs a case here.
        Schematic schematic = null;

        //base structure
        switch (kindCode){
            case PlantKind.TALL:   //bambo
                schematic = new Schematic(this.toString(), 1,5,1,0,0,0);
                schematic.fill(BlockPreset.AIR);
                schematic.setIncludedTypes(createSoilSet());
                schematic.setExcludedTypes(createAirSet());
                break;

            case PlantKind.DOUBLE:
                schematic = new Schematic(this.toString(), 1,2,1,0,0,0);

                schematic.fill(BlockPreset.AIR);
                schematic.setIncludedTypes(createSoilSet());
                schematic.setExcludedTypes(createAirSet());
                break;

            case PlantKind.SINGLE:
                schematic = new Schematic(this.toString(), 1,1,1,0,0,0);

                schematic.fill(BlockPreset.AIR);
                schematic.setIncludedTypes(createSoilSet());
                schematic.setExcludedTypes(createAirSet());
                break;

            case PlantKind.DESERT_DOUBLE:   // cactus

                schematic = new Schematic(this.toString(), 1,2,1,0,0,0);

                schematic.fill(BlockPreset.AIR);
                schematic.setIncludedTypes(createSandSet());
                schematic.setExcludedTypes(createAirSet());
                break;

            case PlantKind.DESERT_SINGLE:
                schematic = new Schematic(this.toString(), 1,1,1,0,0,0);

                schematic.fill(BlockPreset.AIR);
                schematic.setIncludedTypes(createSandSet());
                schematic.setExcludedTypes(createAirSet());
                break;

            case PlantKind.AQUATIC:
                schematic = new Schematic(this.toString(), 1,1,1,0,0,0);

                schematic.fill(BlockPreset.AIR);
                // Builds a one-element set holding WATER inline; it has the same contents
                // createWaterSet returns.
                Set waterSet = new HashSet();
                waterSet.add(BlockPreset.WATER);
                schematic.setIncludedTypes(waterSet);
                schematic.setExcludedTypes(createAirSet());
                break;

            default:
                break;
        }


        //top layer structural modifications
        switch (this){

            // With fill, the bamboo height comes entirely from the first pass. For example,
            // BAMBOO_TALL gets 5 BAMBOO cells because its TALL kind sized the template with 5.
            case BAMBOO_BABY:
                schematic.fill(BlockPreset.BAMBOO);
                break;

            case BAMBOO_SHORT:
                schematic.fill(BlockPreset.BAMBOO);
                break;

            case BAMBOO_TALL:
                schematic.fill(BlockPreset.BAMBOO);
                break;

            case LILY_PAD:
                schematic.fill(BlockPreset.LILY_PAD);
                break;

            // SUGAR_CANE is a DOUBLE kind, so this fill places two SUGAR_CANE cells.
            case SUGAR_CANE:
                schematic.fill(BlockPreset.SUGAR_CANE);
                break;

            case RED_MUSHROOM:
                schematic.fill(BlockPreset.RED_MUSHROOM);
                break;

            case BROWN_MUSHROOM:
                schematic.fill(BlockPreset.BROWN_MUSHROOM);
                break;

            case CACTUS:
                // Cactus sets both cells explicitly. The write at 0,1,0 depends on the
                // DESERT_DOUBLE template having 2 in its second size argument.
                schematic.setBlock(BlockPreset.CACTUS,0,0,0);
                schematic.setBlock(BlockPreset.CACTUS,0,1,0);
                break;
            case DEAD_BUSH:
                schematic.setBlock(BlockPreset.DEAD_BUSH,0,0,0);
                break;

            case GRASS:
                schematic.setBlock(BlockPreset.GRASS,0,0,0);
                break;
            case TALL_GRASS:
                // Two-part plants put the BOTTOM preset at 0,0,0 and the TOP preset at 0,1,0. The
                // same pattern holds for tall fern, lilac, peony, rose bush and sunflower, all of
                // which are DOUBLE kinds sized with 2.
                schematic.setBlock(BlockPreset.TALL_GRASS_BOTTOM,0,0,0);
                schematic.setBlock(BlockPreset.TALL_GRASS_TOP,0,1,0);
                break;

            case FERN:
                schematic.setBlock(BlockPreset.FERN,0,0,0);
                break;

            case TALL_FERN:
                schematic.setBlock(BlockPreset.TALL_FERN_BOTTOM,0,0,0);
                schematic.setBlock(BlockPreset.TALL_FERN_TOP,0,1,0);
                break;

            case FLOWER_ALLIUM:
                // Single flowers write only 0,0,0, which is the whole of their 1-sized SINGLE
                // template.
                schematic.setBlock(BlockPreset.FLOWER_ALLIUM,0,0,0);
                break;

            case FLOWER_AZURE_BLUET:
                schematic.setBlock(BlockPreset.FLOWER_AZURE_BLUET,0,0,0);
                break;

            case FLOWER_BLUE_ORCHID:
                schematic.setBlock(BlockPreset.FLOWER_BLUE_ORCHID,0,0,0);
                break;

            case FLOWER_CORNFLOWER:
                schematic.setBlock(BlockPreset.FLOWER_CORNFLOWER,0,0,0);
                break;

            case FLOWER_DANDELION:
                schematic.setBlock(BlockPreset.FLOWER_DANDELION,0,0,0);
                break;

            case FLOWER_LILAC:
                schematic.setBlock(BlockPreset.FLOWER_LILAC_BOTTOM,0,0,0);
                schematic.setBlock(BlockPreset.FLOWER_LILAC_TOP,0,1,0);
                break;

            case FLOWER_LILY_OF_THE_VALLEY:
                schematic.setBlock(BlockPreset.FLOWER_LILY_OF_THE_VALLEY,0,0,0);
                break;

            case FLOWER_OXEYE_DAISY:
                schematic.setBlock(BlockPreset.FLOWER_OXEYE_DAISY,0,0,0);
                break;

            case FLOWER_PEONY:
                schematic.setBlock(BlockPreset.FLOWER_PEONY_BOTTOM,0,0,0);
                schematic.setBlock(BlockPreset.FLOWER_PEONY_TOP,0,1,0);
                break;

            case FLOWER_POPPY:
                schematic.setBlock(BlockPreset.FLOWER_POPPY,0,0,0);
                break;

            case FLOWER_ROSE_BUSH:
                schematic.setBlock(BlockPreset.FLOWER_ROSE_BUSH_BOTTOM,0,0,0);
                schematic.setBlock(BlockPreset.FLOWER_ROSE_BUSH_TOP,0,1,0);
                break;

            case FLOWER_SUNFLOWER:
                schematic.setBlock(BlockPreset.FLOWER_SUNFLOWER_BOTTOM,0,0,0);
                schematic.setBlock(BlockPreset.FLOWER_SUNFLOWER_TOP,0,1,0);
                break;

            case FLOWER_PINK_TULIP:
                schematic.setBlock(BlockPreset.FLOWER_PINK_TULIP,0,0,0);
                break;

            case FLOWER_ORANGE_TULIP:
                schematic.setBlock(BlockPreset.FLOWER_ORANGE_TULIP,0,0,0);
                break;

            case FLOWER_WHITE_TULIP:
                schematic.setBlock(BlockPreset.FLOWER_WHITE_TULIP,0,0,0);
                break;

            case FLOWER_RED_TULIP:
                schematic.setBlock(BlockPreset.FLOWER_RED_TULIP,0,0,0);
                break;
    }

          // Returns the completed template. Callers get a new instance on each call, with its
          // included and excluded sets already attached.
          return schematic;

    }

}
