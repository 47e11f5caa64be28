package org.bukkit.event;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for Paper's HandlerList: every registered listener with the plugin manager that calls it.
 */
public final class HandlerList {
    public static final Map<Listener, PluginManager> LISTENERS = Collections.synchronizedMap(new LinkedHashMap<>());

    private HandlerList() {
    }

    public static void unregisterAll(Listener listener) {
        LISTENERS.remove(listener);
    }
}
