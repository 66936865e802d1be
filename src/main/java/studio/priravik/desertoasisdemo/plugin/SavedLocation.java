package studio.priravik.desertoasisdemo.plugin;

import java.util.UUID;

public final class SavedLocation {

    public final UUID playerId;
    public final int blockX;
    public final int blockZ;
    private double posX;
    private double posY;
    private double posZ;
    private int rotation;

    /**
     * playerId must be non-null. The int cast truncates toward zero, so posX -0.5 gives blockX 0,
     * not -1.
     */
    public SavedLocation(UUID playerId, double posX, double posZ) {
        if(playerId != null) {
            this.playerId = playerId;
        } else throw new NullPointerException();
        this.blockX = (int)posX;
        this.blockZ = (int)posZ;
    }



}
