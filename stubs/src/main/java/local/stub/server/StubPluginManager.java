// Stand-in for the host server's plug-in manager: enables plug-ins and passes events to @EventHandler methods.
package local.stub.server;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class StubPluginManager implements PluginManager {
    private final StubServer server;
    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> type, boolean ignoreCancelled) {
    }

    StubPluginManager(StubServer server) {
        this.server = server;
    }

    void add(Plugin plugin) {
        plugins.add(plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (listener == null || plugin == null) throw new IllegalArgumentException("listener and plugin must not be null");
        if (!plugin.isEnabled()) throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                EventHandler annotation = m.getAnnotation(EventHandler.class);
                if (annotation == null || m.isBridge() || m.isSynthetic()) continue;
                Class<?>[] params = m.getParameterTypes();
                if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                    server.getLogger().severe(plugin.getName() + " attempted to register an invalid EventHandler method signature \""
                            + m.toGenericString() + "\" in " + listener.getClass());
                    continue;
                }
                m.setAccessible(true);
                // Handlers keep their registration order and the EventHandler priority is never
                // read, whereas Bukkit calls them from LOWEST up to MONITOR priority.
                handlers.add(new Handler(plugin, listener, m, params[0], annotation.ignoreCancelled()));
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        // Unlike Bukkit, there is no check that a synchronous event comes from the server thread
        // or that an asynchronous one comes from another thread.
        for (Handler h : handlers) {
            if (!h.type.isInstance(event) || !h.plugin.isEnabled()) continue;
            if (h.ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
            try {
                h.method.invoke(Modifier.isStatic(h.method.getModifiers()) ? null : h.listener, event);
            } catch (InvocationTargetException e) {
                server.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + h.plugin.getDescription().getFullName(), e.getCause());
            } catch (IllegalAccessException e) {
                server.getLogger().log(Level.SEVERE, "Could not call " + h.method, e);
            }
        }
    }

    @Override
    public Plugin[] getPlugins() {
        return plugins.toArray(new Plugin[0]);
    }

    @Override
    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        server.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        try {
            setEnabled(plugin, true);
        } catch (Throwable t) {
            server.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), t);
            disablePlugin(plugin);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            server.getLogger().info("Disabling " + plugin.getDescription().getFullName());
            try {
                setEnabled(plugin, false);
            } catch (Throwable t) {
                server.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), t);
            }
        }
        server.getScheduler().cancelTasks(plugin);
        // Disabling here only cancels tasks and drops event handlers, whereas Bukkit also
        // unregisters the plug-in's services.
        handlers.removeIf(h -> h.plugin == plugin);
    }

    /** Calls JavaPlugin's protected setEnabled (which runs onEnable/onDisable); rethrows what they throw. */
    private static void setEnabled(Plugin plugin, boolean enabled) throws Throwable {
        if (!(plugin instanceof JavaPlugin)) throw new IllegalArgumentException("not a JavaPlugin: " + plugin);
        Method m = JavaPlugin.class.getDeclaredMethod("setEnabled", boolean.class);
        m.setAccessible(true);
        try {
            m.invoke(plugin, enabled);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
