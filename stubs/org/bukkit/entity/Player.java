package org.bukkit.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.OfflinePlayer;
import org.bukkit.Statistic;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Stand-in for Paper's Player. It keeps what the stand-in console sets (world, ping, op,
 * permissions, kills) and records what the plugin sends, so the console's show and the tests can
 * read it. A message sent to the player is printed at once as "[NAME] plain text".
 */
public class Player implements CommandSender, OfflinePlayer, HumanEntity {
    public final String name;
    public final UUID uuid;
    public World world;
    public int ping;
    public int kills;
    public boolean op;
    public final Set<String> permissions = new HashSet<>();
    public Component header;
    public Component footer;
    public Component listName;
    public Component actionBar;
    public int listOrder;
    public final Set<String> unlisted = new HashSet<>();
    public Scoreboard scoreboard;
    public final List<BossBar> bossBars = new ArrayList<>();
    public Inventory openInventory;
    public final List<String> messages = new ArrayList<>();

    public Player(String name, World world, Scoreboard scoreboard) {
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
        this.world = world;
        this.scoreboard = scoreboard;
    }

    public static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    @Override
    public void sendMessage(Component message) {
        messages.add(plain(message));
        System.out.println("[" + name + "] " + plain(message));
    }

    @Override
    public boolean hasPermission(String permission) {
        // Being op passes every check here, unlike Paper, where an op still lacks a registered
        // permission whose default is false.
        return op || permissions.contains(permission);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    public String getDisplayName() {
        return name;
    }

    public World getWorld() {
        return world;
    }

    public int getPing() {
        return ping;
    }

    /**
     * Any statistic returns the kills count here, unlike Paper, where each statistic has its own
     * value.
     */
    public int getStatistic(Statistic statistic) {
        return kills;
    }

    @Override
    public void sendPlayerListHeaderAndFooter(Component header, Component footer) {
        this.header = header;
        this.footer = footer;
    }

    public void playerListName(Component name) {
        this.listName = name;
    }

    public void setPlayerListOrder(int order) {
        this.listOrder = order;
    }

    public boolean listPlayer(Player other) {
        return unlisted.remove(other.getName());
    }

    public boolean unlistPlayer(Player other) {
        return unlisted.add(other.getName());
    }

    @Override
    public void sendActionBar(Component message) {
        this.actionBar = message;
    }

    @Override
    public void showBossBar(BossBar bar) {
        if (!bossBars.contains(bar)) {
            bossBars.add(bar);
        }
    }

    @Override
    public void hideBossBar(BossBar bar) {
        bossBars.remove(bar);
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    public void openInventory(Inventory inventory) {
        this.openInventory = inventory;
    }

    @Override
    public void closeInventory() {
        this.openInventory = null;
    }
}
