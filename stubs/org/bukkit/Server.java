package org.bukkit;

import io.papermc.paper.command.brigadier.BasicCommand;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * Stand-in for Paper's Server: the online players, the worlds, the registered commands and the
 * managers the plugin asks for. The stand-in console (standin.Console) drives it.
 */
public class Server {
    public final Map<String, Player> players = new LinkedHashMap<>();
    public final Map<String, BasicCommand> commands = new LinkedHashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();

    public World world(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    public int getMaxPlayers() {
        // Always 20 here, unlike Paper, which gives the server's configured player limit.
        return 20;
    }

    public double[] getTPS() {
        // Fixed at 20 for all three averages here, unlike Paper, which reports measured ticks per
        // second.
        return new double[] {20.0D, 20.0D, 20.0D};
    }

    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Inventory(owner, size, title);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }
}
