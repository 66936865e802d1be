// Stand-in for the host server's plug-in loader hand-off: what a JavaPlugin constructor picks up.
package local.stub.server;

import java.io.PrintStream;

import org.bukkit.Server;
import org.bukkit.plugin.PluginDescriptionFile;

/** Set on the loading thread just before the plug-in's main class is instantiated. */
public final class PluginInit {
    private static final ThreadLocal<PluginInit> PENDING = new ThreadLocal<>();

    public final Server server;
    public final PluginDescriptionFile description;
    public final PrintStream out;

    private PluginInit(Server server, PluginDescriptionFile description, PrintStream out) {
        this.server = server;
        this.description = description;
        this.out = out;
    }

    /** Instantiates the plug-in class (no-arg constructor) with the given server, description and output. */
    public static <T> T instantiate(Class<T> type, Server server, PluginDescriptionFile description, PrintStream out)
            throws ReflectiveOperationException {
        PENDING.set(new PluginInit(server, description, out));
        try {
            return type.getDeclaredConstructor().newInstance();
        } finally {
            PENDING.remove();
        }
    }

    /** Called by JavaPlugin's constructor; null when the plug-in was made with a plain `new`. */
    public static PluginInit take() {
        PluginInit init = PENDING.get();
        PENDING.remove();
        return init;
    }
}
