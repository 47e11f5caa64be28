/*
 * Chooses the tab layout for a player: a per-session override first, then the highest-priority
 * layout whose world, permission or group restrictions the player meets, then the layout keyed
 * "default". The player's group comes from GroupResolver and travels with the chosen layout in a
 * ResolvedLayout. applySnapshot must run before resolve, since the initial state and disable leave
 * no layouts and resolve then throws.
 */
package dev.dorvirex.tab.layout;

import dev.dorvirex.tab.bootstrap.PluginService;
import dev.dorvirex.tab.config.ConfigSnapshot;
import dev.dorvirex.tab.config.LayoutDefinition;
import dev.dorvirex.tab.player.PlayerSession;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.entity.Player;

public final class LayoutEngine implements PluginService {
    private final GroupResolver groupResolver;

    private volatile Map<String, LayoutDefinition> layouts = Map.of();
    /**
     * Layouts in descending priority, built once per snapshot so resolve only scans.
     */
    private volatile List<LayoutDefinition> sortedLayouts = List.of();

    public LayoutEngine(GroupResolver groupResolver) {
        this.groupResolver = groupResolver;
    }

    @Override
    public void enable() {
    }

    @Override
    public void disable() {
        layouts = Map.of();
        sortedLayouts = List.of();
    }

    public void applySnapshot(ConfigSnapshot snapshot) {
        this.layouts = snapshot.layouts();
        List<LayoutDefinition> sorted = new ArrayList<>(snapshot.layouts().values());
        // Sorting is stable, so layouts of equal priority keep the order of the snapshot map's
        // values; e.g. priorities 5, 10, 10 scan as 10, 10, 5.
        sorted.sort(Comparator.comparingInt(LayoutDefinition::priority).reversed());
        this.sortedLayouts = List.copyOf(sorted);
    }

    public ResolvedLayout resolve(Player player, PlayerSession session) {
        ResolvedGroup group = groupResolver.resolve(player);
        // The override is looked up exactly as given; an unknown id is ignored and normal
        // selection applies.
        String override = session.layoutOverride();
        if (override != null) {
            LayoutDefinition explicit = layouts.get(override);
            if (explicit != null) {
                return new ResolvedLayout(explicit, group);
            }
        }

        List<LayoutDefinition> currentLayouts = sortedLayouts;
        for (int index = 0; index < currentLayouts.size(); index++) {
            LayoutDefinition layout = currentLayouts.get(index);
            if (matches(layout, player, group)) {
                return new ResolvedLayout(layout, group);
            }
        }

        LayoutDefinition fallback = layouts.get("default");
        if (fallback == null) {
            throw new IllegalStateException("Default layout missing");
        }
        return new ResolvedLayout(fallback, group);
    }

    public boolean hasLayout(String id) {
        // Lower-cases with Locale.ROOT so the lookup does not vary with the server's default
        // locale.
        return layouts.containsKey(id.toLowerCase(Locale.ROOT));
    }

    public List<String> layoutIds() {
        // Returns a fresh sorted copy, so callers may modify it.
        List<String> ids = new ArrayList<>(layouts.keySet());
        ids.sort(String::compareToIgnoreCase);
        return ids;
    }

    // A layout with no restrictions matches everyone; otherwise any one satisfied restriction is enough.
    private boolean matches(LayoutDefinition layout, Player player, ResolvedGroup group) {
        if (layout.id().equals("default")) {
            return true;
        }

        boolean restricted = false;
        if (!layout.worlds().isEmpty()) {
            restricted = true;
            if (containsIgnoreCase(layout.worlds(), player.getWorld().getName())) {
                return true;
            }
        }
        if (!layout.permissions().isEmpty()) {
            restricted = true;
            for (int index = 0; index < layout.permissions().size(); index++) {
                if (player.hasPermission(layout.permissions().get(index))) {
                    return true;
                }
            }
        }
        if (!layout.groups().isEmpty()) {
            restricted = true;
            if (containsIgnoreCase(layout.groups(), group.id())) {
                return true;
            }
        }
        return !restricted;
    }

    private boolean containsIgnoreCase(List<String> values, String expected) {
        for (int index = 0; index < values.size(); index++) {
            if (values.get(index).equalsIgnoreCase(expected)) {
                return true;
            }
        }
        return false;
    }
}
