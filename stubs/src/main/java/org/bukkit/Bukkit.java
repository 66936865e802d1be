// Stand-in for the Bukkit API's Bukkit class (the host server's API); only what the plug-in calls.
package org.bukkit;

import org.bukkit.block.data.BlockData;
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

    /**
     * With no server set this throws IllegalStateException, where Bukkit would throw
     * NullPointerException.
     */
    public static BukkitScheduler getScheduler() { return server().getScheduler(); }

    public static BlockData createBlockData(Material material) {
        return BlockDataImpl.create(material);
    }

    /** Parses "minecraft:name[key=value,...]" (namespace and brackets optional). */
    public static BlockData createBlockData(String data) {
        return BlockDataImpl.parse(data);
    }
}
