package dev.dorvirex.tab.player;

import dev.dorvirex.tab.DorvirexTabPlugin;
import dev.dorvirex.tab.bootstrap.PluginService;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Makes a session on a player's first use and drops it when the player quits, so a returning
 * player starts fresh. It listens for quits only between enable() and disable().
 */
public final class PlayerSessionManager implements PluginService, Listener {
    private final DorvirexTabPlugin plugin;
    private final Map<UUID, PlayerSession> sessions = new HashMap<>();

    public PlayerSessionManager(DorvirexTabPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public void enable() {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void disable() {
        HandlerList.unregisterAll(this);
        sessions.clear();
    }

    public PlayerSession session(Player player) {
        return sessions.computeIfAbsent(player.getUniqueId(), id -> new PlayerSession());
    }

    public int size() {
        return sessions.size();
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        sessions.remove(event.getPlayer().getUniqueId());
    }
}
