/*
 * Decides whether a display rule applies to a player, checking the world first and then
 * permissions.
 */
package dev.dorvirex.tab.util;

import dev.dorvirex.tab.config.DisplayRule;

import java.util.List;

import org.bukkit.entity.Player;

public final class DisplayRules {
    private DisplayRules() {
    }

    public static boolean allows(DisplayRule rule, Player player) {
        // An empty world list matches any world; otherwise the world name must match one entry,
        // ignoring case.
        if (!rule.worlds().isEmpty() && !containsIgnoreCase(rule.worlds(), player.getWorld().getName())) {
            return false;
        }
        if (rule.permissions().isEmpty()) {
            return true;
        }
        // Holding any single listed permission is enough; an empty list allows everyone.
        for (int index = 0; index < rule.permissions().size(); index++) {
            String permission = rule.permissions().get(index);
            if (player.hasPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsIgnoreCase(List<String> values, String expected) {
        // A linear scan; an empty list returns false.
        for (int index = 0; index < values.size(); index++) {
            if (values.get(index).equalsIgnoreCase(expected)) {
                return true;
            }
        }
        return false;
    }
}
