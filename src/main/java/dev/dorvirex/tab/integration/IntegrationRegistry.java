/*
 * Keeps a list of optional plugin integrations and whether each one is usable, rebuilding it on
 * enable and on every applied config snapshot. LuckPerms and Vault are checked through their
 * hooks, which also resolve their APIs. PlaceholderAPI, ProtocolLib, Geyser and Floodgate are only
 * checked for being enabled. Lookups for group data and balances go straight to the hooks.
 */
package dev.dorvirex.tab.integration;

import dev.dorvirex.tab.DorvirexTabPlugin;
import dev.dorvirex.tab.bootstrap.PluginService;
import dev.dorvirex.tab.config.ConfigSnapshot;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public final class IntegrationRegistry implements PluginService {
    private final DorvirexTabPlugin plugin;
    private final List<IntegrationState> states = new ArrayList<>();
    private final LuckPermsHook luckPerms;
    private final VaultHook vault;

    public IntegrationRegistry(DorvirexTabPlugin plugin) {
        this.plugin = plugin;
        this.luckPerms = new LuckPermsHook(plugin.getServer().getPluginManager(), plugin.getLogger());
        this.vault = new VaultHook(plugin.getServer().getPluginManager(), plugin.getServer().getServicesManager(), plugin.getLogger());
    }

    @Override
    public void enable() {
        refresh();
    }

    @Override
    public void disable() {
        states.clear();
        luckPerms.clear();
        vault.clear();
    }

    public void applySnapshot(ConfigSnapshot snapshot) {
        // Each applied snapshot re-runs detection, so integrations enabled or removed since the
        // last pass are picked up.
        refresh();
    }

    public List<IntegrationState> states() {
        // Returns a copy, so callers cannot change the registry's list and their view does not
        // shift when a refresh rebuilds it.
        return List.copyOf(states);
    }

    public boolean enabled(String name) {
        // Name matching ignores case. A name that was never added, or any name before the first
        // refresh, gives false.
        for (int i = 0; i < states.size(); i++) {
            IntegrationState state = states.get(i);
            if (state.name().equalsIgnoreCase(name)) {
                return state.enabled();
            }
        }
        return false;
    }

    public LuckPermsUserData luckPermsData(Player player) {
        return luckPerms.userData(player);
    }

    public String vaultBalance(Player player) {
        return vault.balance(player);
    }

    private void refresh() {
        // Clearing first keeps exactly one entry per integration across repeated refreshes. The
        // hooks' refresh calls also reset their own API state.
        states.clear();
        PluginManager plugins = plugin.getServer().getPluginManager();
        add("LuckPerms", luckPerms.refresh());
        add("PlaceholderAPI", plugins.isPluginEnabled("PlaceholderAPI"));
        add("Vault", vault.refresh());
        add("ProtocolLib", plugins.isPluginEnabled("ProtocolLib"));
        // Geyser counts as present if either of its two plugin names is enabled.
        add("Geyser", plugins.isPluginEnabled("Geyser-Spigot") || plugins.isPluginEnabled("Geyser-Bukkit"));
        add("Floodgate", plugins.isPluginEnabled("floodgate"));
    }

    private void add(String name, boolean enabled) {
        states.add(new IntegrationState(name, enabled));
        if (!enabled) {
            // Absent integrations are only logged at fine level, because they are optional.
            plugin.getLogger().fine("Optional integration not present: " + name);
        }
    }
}
