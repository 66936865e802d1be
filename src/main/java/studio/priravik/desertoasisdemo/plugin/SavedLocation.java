package studio.priravik.desertoasisdemo.plugin;

import java.util.UUID;

public final class SavedLocation {

    public final UUID worldId;
    public final int x;
    public final int z;
    private double posX;
    private double posY;
    private double posZ;
    private int rotation;

    /**
     * worldId must be non-null. The int cast truncates toward zero, so posX -0.5 gives x 0,
     * not -1.
     */
    public SavedLocation(UUID worldId, double posX, double posZ) {
        if(worldId != null) {
            this.worldId = worldId;
        } else throw new NullPointerException();
        this.x = (int)posX;
        this.z = (int)posZ;
    }



}
