package org.bukkit;

/**
 * Stand-in for Paper's Statistic: the statistics the plugin reads.
 */
public enum Statistic {
    PLAYER_KILLS
}
