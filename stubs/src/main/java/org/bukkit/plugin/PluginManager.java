// Stand-in for the Bukkit API (not the real thing): calls each registered @EventHandler method for events of its type.
package org.bukkit.plugin;

import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private record Handler(Listener listener, Method method) { }

    private final List<Handler> handlers = new ArrayList<>();
    private final PrintStream errors;

    public PluginManager(PrintStream errors) {
        this.errors = errors;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
                handlers.add(new Handler(listener, method));
            }
        }
    }

    /** A handler that throws is reported, and the others still run. */
    public void callEvent(Object event) {
        for (Handler handler : List.copyOf(handlers)) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace(errors);
            } catch (IllegalAccessException e) {
                e.printStackTrace(errors);
            }
        }
    }
}
