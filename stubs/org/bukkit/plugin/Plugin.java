package org.bukkit.plugin;

/**
 * Stand-in for Paper's Plugin: a named plugin that the plugin manager knows.
 */
public interface Plugin {
    String getName();
}
