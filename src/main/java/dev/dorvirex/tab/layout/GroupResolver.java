/*
 * Picks a display group for a player from the configured group list, falling back to LuckPerms
 * data and then a built-in default. applySnapshot swaps in the list from a config reload; resolve
 * walks it in list order, takes the first group that matches and merges that group's values with
 * the player's LuckPerms data through resolveConfigured.
 */
package dev.dorvirex.tab.layout;

import dev.dorvirex.tab.config.ConfigSnapshot;
import dev.dorvirex.tab.config.GroupDefinition;
import dev.dorvirex.tab.integration.IntegrationRegistry;
import dev.dorvirex.tab.integration.LuckPermsUserData;

import java.util.List;

import org.bukkit.entity.Player;

public final class GroupResolver {
    private final IntegrationRegistry integrations;

    /**
     * Replaced whole on each reload and read once per resolve, so a reload during resolution never
     * mixes two lists.
     */
    private volatile List<GroupDefinition> groups = List.of();

    public GroupResolver(IntegrationRegistry integrations) {
        this.integrations = integrations;
    }

    public void applySnapshot(ConfigSnapshot snapshot) {
        this.groups = snapshot.groups();
    }

    /**
     * First match wins, so list order is the precedence. With no match, a player whose LuckPerms
     * primary group is non-blank gets that group with LuckPerms prefix, suffix and weight;
     * otherwise the result is "default" with empty text and weight 0.
     */
    public ResolvedGroup resolve(Player player) {
        LuckPermsUserData luckPerms = integrations.luckPermsData(player);
        List<GroupDefinition> currentGroups = groups;
        for (int index = 0; index < currentGroups.size(); index++) {
            GroupDefinition group = currentGroups.get(index);
            if (!matches(player, group, luckPerms)) {
                continue;
            }
            return resolveConfigured(group, luckPerms);
        }

        if (luckPerms != null && !luckPerms.primaryGroup().isBlank()) {
            return new ResolvedGroup(luckPerms.primaryGroup(), luckPerms.prefix(), luckPerms.suffix(), luckPerms.weight(), "WHITE", "ALWAYS", true);
        }
        return new ResolvedGroup("default", "", "", 0, "WHITE", "ALWAYS", true);
    }

    /**
     * A group matches by a held permission, by equalling the LuckPerms primary group ignoring
     * case, or, when it has no permission, by being named default, which then matches everyone.
     */
    private boolean matches(Player player, GroupDefinition group, LuckPermsUserData luckPerms) {
        if (!group.permission().isBlank() && player.hasPermission(group.permission())) {
            return true;
        }
        if (luckPerms != null && group.id().equalsIgnoreCase(luckPerms.primaryGroup())) {
            return true;
        }
        return group.permission().isBlank() && group.id().equalsIgnoreCase("default");
    }

    // Blank or zero configured values fall back to the LuckPerms data when available.
    private ResolvedGroup resolveConfigured(GroupDefinition group, LuckPermsUserData luckPerms) {
        String id = group.id().equalsIgnoreCase("default") && luckPerms != null && !luckPerms.primaryGroup().isBlank()
            ? luckPerms.primaryGroup()
            : group.id();
        String prefix = group.prefix().isBlank() && luckPerms != null ? luckPerms.prefix() : group.prefix();
        String suffix = group.suffix().isBlank() && luckPerms != null ? luckPerms.suffix() : group.suffix();
        int weight = group.weight() == 0 && luckPerms != null ? luckPerms.weight() : group.weight();
        return new ResolvedGroup(id, prefix, suffix, weight, group.color(), group.nametagVisibility(), group.collision());
    }
}
