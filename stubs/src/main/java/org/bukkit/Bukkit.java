// Stand-in for the Bukkit API's Bukkit class (the host server's API); only what the plug-in calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.block.data.BlockData;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

import local.stub.server.BlockDataImpl;

public final class Bukkit {
    /** Version reported while no server is set (block data and version work without a server). */
    public static final String VERSION = "1.15.2-R0.1-STUB (MC: 1.15.2)";

    private static volatile Server server;

    private Bukkit() {
    }

    public static Server getServer() {
        return server;
    }

    /** Sets the server; the stand-in allows setting it again (several servers in one JVM, one at a time). */
    public static void setServer(Server newServer) {
        server = newServer;
    }

    private static Server server() {
        Server s = server;
        if (s == null) throw new IllegalStateException("no server is running (Bukkit.setServer was not called)");
        return s;
    }

    public static String getVersion() {
        Server s = server;
        return s == null ? VERSION : s.getVersion();
    }

    public static String getBukkitVersion() {
        return "1.15.2-R0.1-STUB";
    }

    public static BukkitScheduler getScheduler() { return server().getScheduler(); }
    public static PluginManager getPluginManager() { return server().getPluginManager(); }
    public static Logger getLogger() { return server().getLogger(); }
    public static World getWorld(String name) { return server().getWorld(name); }
    public static World getWorld(UUID id) { return server().getWorld(id); }
    public static Player getPlayer(String name) { return server().getPlayer(name); }
    public static Player getPlayer(UUID id) { return server().getPlayer(id); }
    public static Collection<? extends Player> getOnlinePlayers() { return server().getOnlinePlayers(); }

    public static BlockData createBlockData(Material material) {
        return BlockDataImpl.create(material);
    }

    /** Parses "minecraft:name[key=value,...]" (namespace and brackets optional). */
    public static BlockData createBlockData(String data) {
        return BlockDataImpl.parse(data);
    }

    public static BlockData createBlockData(Material material, String properties) {
        return BlockDataImpl.parse("minecraft:" + material.getKeyName() + (properties == null ? "" : properties));
    }
}
