package studio.priravik.desertoasisdemo.plugin;

import java.util.ArrayList;

import org.brisarex.base.util.Messenger;
import org.bukkit.ChatColor;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.plugin.java.JavaPlugin;

import studio.priravik.desertoasisdemo.plugin.command.DwgCommand;
import studio.priravik.desertoasisdemo.plugin.generator.TerrainChunkGenerator;
import studio.priravik.worldgen.WorldGenerator;

/**
 * The plug-in's main class: registers /dwg and the listeners, and offers the desert world
 * generator to the server.
 */
public final class Plugin extends JavaPlugin {

    private WorldGenerator gen;

    @Override
    public final void onEnable() {
        // One WorldGenerator serves every world, so /dwg regen sees the worlds the generator registered.
        this.gen = new WorldGenerator(getLogger());
        Messenger messenger = new Messenger("DWG", ChatColor.GOLD, ChatColor.GRAY);
        // getCommand returns null when dwg is not declared in plugin.yml, and enabling then fails
        // with a NullPointerException.
        getCommand("dwg").setExecutor(new DwgCommand(this, messenger, gen));
        getServer().getPluginManager().registerEvents(new WelcomeListener(this, messenger), this);
        getServer().getPluginManager().registerEvents(new TreeGrowListener(), this);
        getServer().getPluginManager().registerEvents(new EnderSignalListener(), this);
        // run is called directly, so the banner runs once, at that moment, inside onEnable.
        new AboutBannerTask(this).run();
    }

    @Override
    public final ChunkGenerator getDefaultWorldGenerator(String worldName, String id) {
        // Each world gets its own generator object, and all of them share gen.
        return new TerrainChunkGenerator(gen, new ArrayList(), true);
    }
}
