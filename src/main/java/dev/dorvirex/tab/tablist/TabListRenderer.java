/*
 * Pushes a player's tab list state to the client: a header and footer built from resolved
 * placeholder lines, the player's own list name, and a numeric list order derived from
 * configurable sort keys. Each value is compared with the copy cached in the PlayerSession and is
 * sent only when it differs, after which the session copy is updated. The sort configuration can
 * be swapped at runtime through updateSortConfig.
 */
package dev.dorvirex.tab.tablist;

import dev.dorvirex.tab.cache.ComponentCache;
import dev.dorvirex.tab.config.TabListSection;
import dev.dorvirex.tab.config.TabSortConfig;
import dev.dorvirex.tab.config.TabSortKey;
import dev.dorvirex.tab.layout.ResolvedLayout;
import dev.dorvirex.tab.placeholder.PlaceholderEngine;
import dev.dorvirex.tab.player.PlayerSession;

import java.util.List;
import java.util.Locale;

import org.bukkit.entity.Player;

public final class TabListRenderer {
    private final ComponentCache componentCache;
    private final PlaceholderEngine placeholders;
    /**
     * Volatile so that a replacement set by updateSortConfig from another thread is seen by
     * render. The default sorts by group, then world, then name, with no permission list.
     */
    private volatile TabSortConfig sortConfig;

    public TabListRenderer(ComponentCache componentCache, PlaceholderEngine placeholders) {
        this.componentCache = componentCache;
        this.placeholders = placeholders;
        this.sortConfig = new TabSortConfig(true, List.of(TabSortKey.GROUP, TabSortKey.WORLD, TabSortKey.NAME), List.of());
    }

    public void render(Player player, PlayerSession session, ResolvedLayout layout) {
        TabListSection tab = layout.definition().tablist();
        String header = joinAndResolve(player, session, tab.header());
        String footer = joinAndResolve(player, session, tab.footer());
        // Header and footer are sent in one call, so a change to either one resends both.
        if (!header.equals(session.lastHeader()) || !footer.equals(session.lastFooter())) {
            player.sendPlayerListHeaderAndFooter(componentCache.render(header), componentCache.render(footer));
            session.setLastHeader(header);
            session.setLastFooter(footer);
        }

        String name = placeholders.resolveText(player, session, tab.playerFormat());
        if (!name.equals(session.lastListName())) {
            player.playerListName(componentCache.render(name));
            session.setLastListName(name);
        }

        int listOrder = playerListOrder(player, layout);
        if (listOrder != session.lastListOrder()) {
            player.setPlayerListOrder(listOrder);
            session.setLastListOrder(listOrder);
        }
    }

    public void updateSortConfig(TabSortConfig sortConfig) {
        this.sortConfig = sortConfig;
    }

    private int playerListOrder(Player player, ResolvedLayout layout) {
        // Read once into a local so that every key in this computation uses the same config, even
        // if it is replaced midway.
        TabSortConfig config = sortConfig;
        if (!config.enabled()) {
            return 0;
        }
        // Each sort key contributes two decimal digits, earlier keys weigh more. Only the first
        // four keys count, as a fifth would overflow the int.
        int order = 0;
        // With GROUP, WORLD and NAME and a group weight of 10, the parts 89, w and n give 890000 +
        // 100w + n.
        for (int index = 0; index < Math.min(4, config.keys().size()); index++) {
            order = order * 100 + sortPart(config.keys().get(index), player, layout, config);
        }
        return order;
    }

    private int sortPart(TabSortKey key, Player player, ResolvedLayout layout, TabSortConfig config) {
        return switch (key) {
            // Weight is clamped to 0..99 and inverted, so a weight of 10 gives 89 and any weight
            // of 99 or more gives 0.
            case GROUP -> 99 - Math.max(0, Math.min(99, layout.group().weight()));
            // Taking the remainder of the hash by 99 and then its absolute value keeps this part
            // in 0..98.
            case WORLD -> Math.abs(player.getWorld().getName().hashCode() % 99);
            case PERMISSION -> permissionOrder(player, config.permissionOrder());
            case NAME -> Math.abs(player.getName().toLowerCase(Locale.ROOT).hashCode() % 99);
            // Ping is counted in tens of milliseconds and clamped, so 250 gives 25.
            case PING -> Math.min(99, Math.max(0, player.getPing() / 10));
        };
    }

    private int permissionOrder(Player player, List<String> permissions) {
        for (int index = 0; index < permissions.size(); index++) {
            if (player.hasPermission(permissions.get(index))) {
                return index;
            }
        }
        // Reached when no listed permission is held, including when the list is empty.
        return 99;
    }

    private String joinAndResolve(Player player, PlayerSession session, List<String> lines) {
        // Each line is resolved separately and the results are joined with newlines; no lines
        // gives an empty string.
        if (lines.isEmpty()) {
            return "";
        }
        StringBuilder value = new StringBuilder(lines.size() * 32);
        for (int index = 0; index < lines.size(); index++) {
            if (index > 0) {
                value.append('\n');
            }
            value.append(placeholders.resolveText(player, session, lines.get(index)));
        }
        return value.toString();
    }
}
