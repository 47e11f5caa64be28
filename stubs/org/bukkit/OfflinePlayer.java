package org.bukkit;

import java.util.UUID;

/**
 * Stand-in for Paper's OfflinePlayer.
 */
public interface OfflinePlayer {
    String getName();

    UUID getUniqueId();
}
