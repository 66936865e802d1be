/*
 * Deprecated handle; VectorMushroomHatGenerator reads only isEnabled and getTypeName from it to
 * emit per-block params.
 */
package studio.priravik.desertoasisdemo.feature.generator;

import java.text.Format;

import org.bukkit.entity.Player;

@Deprecated
public interface LegacyPlayerHandle {
    boolean isEnabled();
    String getTypeName();
    Format getFormat();
    void reset();
    Player getPlayer();
    double getMinimumDistance();
    double getMaximumDistance();
}
