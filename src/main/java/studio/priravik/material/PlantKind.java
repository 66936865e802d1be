package studio.priravik.material;

/**
 * Kind codes of the plants: each one picks the schematic height and the accepted ground set in
 * PlantType.buildFeature.
 */
public final class PlantKind {
    /**
     * Each code must stay distinct, since one code selects one kind.
     */
    public static final int TALL = 0;
    public static final int DOUBLE = 1;
    public static final int SINGLE = 2;
    public static final int AQUATIC = 3;
    public static final int DESERT_DOUBLE = 4;
    public static final int DESERT_SINGLE = 5;

    private PlantKind() {
    }
}
