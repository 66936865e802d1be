package studio.priravik.desertoasisdemo.plugin;

import java.util.logging.Level;

/**
 * Writes a fixed multi-line banner at INFO level. Every run logs all lines again.
 */
final class AboutBannerTask implements Runnable {

    private Plugin plugin;

    AboutBannerTask(Plugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void run() {
        // The version shown is read from the plugin description at run time, so it always matches
        // the loaded plugin.
        plugin.getLogger().log(Level.INFO, "### Example World Generator - Oasis Desert Demo" +
                " [Version " + plugin.getDescription().getVersion() + "] ###");
        plugin.getLogger().log(Level.INFO, "# (c) 2020 Alex Example (contact@worldgenerator.example). All rights reserved.");
        plugin.getLogger().log(Level.INFO, "# ");
        plugin.getLogger().log(Level.INFO, "# This terrain is a demonstration of a much larger project which you can ");
        plugin.getLogger().log(Level.INFO, "# follow on its Patreon.");
        plugin.getLogger().log(Level.INFO, "# https://www.patreon.com/exampleworldgenerator");
        plugin.getLogger().log(Level.INFO, "# https://worldgenerator.example/");
        plugin.getLogger().log(Level.INFO, "###");
    }
}
