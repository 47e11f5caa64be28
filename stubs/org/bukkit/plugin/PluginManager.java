package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;

/**
 * Stand-in for Paper's PluginManager: the enabled plugins by name, and the listeners' EventHandler
 * methods called for each event the stand-in server fires.
 */
public class PluginManager {
    public final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public boolean isPluginEnabled(String name) {
        return plugins.containsKey(name);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /**
     * Ignores the plugin, where Paper refuses to register listeners for a plugin that is not
     * enabled.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        HandlerList.LISTENERS.put(listener, this);
    }

    public void callEvent(Event event) {
        List<Listener> listeners;
        synchronized (HandlerList.LISTENERS) {
            listeners = new ArrayList<>(HandlerList.LISTENERS.keySet());
        }
        for (Listener listener : listeners) {
            if (HandlerList.LISTENERS.get(listener) != this) {
                continue;
            }
            // Calls each EventHandler method in getMethods order, ignoring priority and
            // ignoreCancelled, which Paper honours.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException exception) {
                        Logger.getLogger("Server").log(Level.SEVERE, "Could not pass event " + event.getClass().getSimpleName(), exception);
                    }
                }
            }
        }
    }
}
