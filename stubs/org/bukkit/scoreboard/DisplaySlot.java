package org.bukkit.scoreboard;

/**
 * Stand-in for Paper's DisplaySlot.
 */
public enum DisplaySlot {
    SIDEBAR
}
