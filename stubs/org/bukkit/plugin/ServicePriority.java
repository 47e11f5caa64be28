package org.bukkit.plugin;

/**
 * Stand-in for Paper's ServicePriority.
 */
public enum ServicePriority {
    Normal
}
