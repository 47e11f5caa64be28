/*
 * Builds a 27-slot chest menu for a player and reacts to clicks in it. One slot re-renders every
 * display element for the player's resolved layout, others cycle or clear the per-session layout
 * override, and two write fixed header/footer or scoreboard presets into the config for the
 * currently resolved layout. enable registers the click listener and disable removes it, so clicks
 * are only handled between those two calls. Saves run in an async scheduler task, and both the
 * outcome message and the config reload are posted back to the main server thread.
 */
package dev.dorvirex.tab.editor;

import dev.dorvirex.tab.DorvirexTabPlugin;
import dev.dorvirex.tab.bootstrap.PluginService;
import dev.dorvirex.tab.command.ReloadExecutor;
import dev.dorvirex.tab.config.ConfigManager;
import dev.dorvirex.tab.layout.LayoutEngine;
import dev.dorvirex.tab.layout.ResolvedLayout;
import dev.dorvirex.tab.player.PlayerSession;
import dev.dorvirex.tab.player.PlayerSessionManager;
import dev.dorvirex.tab.render.MessageService;
import dev.dorvirex.tab.render.RenderCoordinator;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class EditorService implements PluginService, Listener {
    private final DorvirexTabPlugin plugin;
    private final ConfigManager configManager;
    private final MessageService messages;
    private final PlayerSessionManager sessions;
    private final LayoutEngine layouts;
    private final RenderCoordinator renderer;
    private final ReloadExecutor reloadExecutor;
    /**
     * One shared MiniMessage parser turns the tag markup in item names into components.
     */
    private final MiniMessage miniMessage = MiniMessage.miniMessage();

    public EditorService(
            DorvirexTabPlugin plugin,
            ConfigManager configManager,
            MessageService messages,
            PlayerSessionManager sessions,
            LayoutEngine layouts,
            RenderCoordinator renderer,
            ReloadExecutor reloadExecutor
    ) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.messages = messages;
        this.sessions = sessions;
        this.layouts = layouts;
        this.renderer = renderer;
        this.reloadExecutor = reloadExecutor;
    }

    @Override
    public void enable() {
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @Override
    public void disable() {
        HandlerList.unregisterAll(this);
    }

    /**
     * Creates a new holder and inventory on every call, so each opening is its own menu. Slots 10
     * to 14 and 16 hold the actions that onClick dispatches on by raw slot number, and the other
     * slots stay empty.
     */
    public void open(Player player) {
        DorvirexEditorHolder holder = new DorvirexEditorHolder();
        Inventory inventory = plugin.getServer().createInventory(holder, 27, Component.text("Dorvirex TAB Editor"));
        // The holder is linked back right after creation, so calling getInventory on it never
        // throws for this menu.
        holder.setInventory(inventory);
        inventory.setItem(10, item(Material.MAP, "<green>Preview current layout</green>"));
        inventory.setItem(11, item(Material.OAK_SIGN, "<aqua>Save clean header/footer</aqua>"));
        inventory.setItem(12, item(Material.COMPASS, "<aqua>Cycle layout override</aqua>"));
        inventory.setItem(13, item(Material.PAPER, "<green>Save compact scoreboard</green>"));
        inventory.setItem(14, item(Material.NAME_TAG, "<yellow>Clear layout override</yellow>"));
        inventory.setItem(16, item(Material.REDSTONE, "<red>Close</red>"));
        player.openInventory(inventory);
        messages.send(player, "editor-opened");
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Recognises the editor by its holder type rather than its title, so clicks in other
        // inventories pass through untouched.
        if (!(event.getInventory().getHolder(false) instanceof DorvirexEditorHolder)) {
            return;
        }
        // Cancels every click while the editor is the top inventory, including clicks in the
        // player's own inventory below it, so no item can be moved in or out.
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }
        // Raw slots 0 to 26 belong to the 27-slot menu. Clicks in the player's inventory get raw
        // slots from 27 up and fall through every branch.
        int slot = event.getRawSlot();
        if (slot == 10) {
            preview(player);
        } else if (slot == 11) {
            saveHeaderFooterPreset(player);
        } else if (slot == 12) {
            cycleLayout(player);
        } else if (slot == 13) {
            saveScoreboardPreset(player);
        } else if (slot == 14) {
            // Setting the override to null removes the per-session choice, and the message reports
            // the layout as auto.
            sessions.session(player).setLayoutOverride(null);
            messages.send(player, "layout-current", Map.of("layout", "auto"));
        } else if (slot == 16) {
            player.closeInventory();
        }
    }

    /**
     * Resolves the layout once and pushes it to the tab list, sidebar, boss bar and action bar in
     * turn. The nametag render takes the online players instead of the layout, and the
     * confirmation names the resolved layout id.
     */
    public void preview(Player player) {
        PlayerSession session = sessions.session(player);
        ResolvedLayout layout = layouts.resolve(player, session);
        renderer.renderTabList(player, session, layout);
        renderer.renderSidebar(player, session, layout);
        renderer.renderBossBar(player, session, layout);
        renderer.renderActionBar(player, session, layout);
        renderer.renderNametag(player, session, plugin.getServer().getOnlinePlayers());
        messages.send(player, "preview-applied", Map.of("layout", layout.definition().id()));
    }

    private void cycleLayout(Player player) {
        List<String> ids = layouts.layoutIds();
        if (ids.isEmpty()) {
            return;
        }
        PlayerSession session = sessions.session(player);
        String current = session.layoutOverride();
        // Move to the layout after the current override, wrapping around to the first one
        int next = 0;
        // Matching ignores case. With ids [a, b, c], override b gives next 2 (c), and override c
        // gives 3, which wraps to 0 (a). A null or unknown override finds no match, so next stays
        // 0.
        for (int index = 0; index < ids.size(); index++) {
            if (ids.get(index).equalsIgnoreCase(current)) {
                next = index + 1;
                break;
            }
        }
        if (next >= ids.size()) {
            next = 0;
        }
        String selected = ids.get(next);
        session.setLayoutOverride(selected);
        messages.send(player, "layout-set", Map.of("layout", selected));
        // Re-renders right away, so the newly chosen layout shows without a further click.
        preview(player);
    }

    private void saveHeaderFooterPreset(Player player) {
        // The layout id is resolved on the main thread before scheduling, so the async task only
        // carries a plain string.
        String layoutId = currentLayoutId(player);
        messages.send(player, "editor-save-started");
        // The config write runs off the main thread. Its outcome is reported through runTask, so
        // player messaging and the reload happen back on the main thread.
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                configManager.saveHeaderFooterPreset(
                        layoutId,
                        List.of(
                                "<gradient:#4ade80:#38bdf8>{animation:brand}</gradient>",
                                "<gray>Welcome, <white>{player}</white> <dark_gray>|</dark_gray> Online: <white>{online}</white>"
                        ),
                        List.of(
                                "<gray>World: <white>{world}</white> <dark_gray>|</dark_gray> Ping: <white>{ping}</white>ms"
                        )
                );
            } catch (RuntimeException exception) {
                plugin.getLogger().log(Level.WARNING, "Could not save header/footer preset", exception);
                // Returning here after a failure means neither the completion message nor the
                // reload runs.
                plugin.getServer().getScheduler().runTask(plugin, () -> messages.send(player, "editor-save-failed"));
                return;
            }
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                messages.send(player, "editor-save-complete");
                // The reload is only triggered after a successful write, and it receives the
                // player.
                reloadExecutor.reload(player);
            });
        });
    }

    private void saveScoreboardPreset(Player player) {
        String layoutId = currentLayoutId(player);
        // Follows the same flow as the header/footer save: the layout id is fixed first, the write
        // runs async with a fixed title and five lines, and success or failure is reported on the
        // main thread.
        messages.send(player, "editor-save-started");
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                configManager.saveScoreboardPreset(
                        layoutId,
                        "<gradient:#4ade80:#38bdf8>Dorvirex</gradient>",
                        List.of(
                                "<gray>Name:</gray> <white>{player}</white>",
                                "<gray>Group:</gray> <white>{group}</white>",
                                "<gray>World:</gray> <white>{world}</white>",
                                "<gray>Online:</gray> <white>{online}</white>",
                                "<gray>Ping:</gray> <white>{ping}</white>ms"
                        )
                );
            } catch (RuntimeException exception) {
                plugin.getLogger().log(Level.WARNING, "Could not save scoreboard preset", exception);
                plugin.getServer().getScheduler().runTask(plugin, () -> messages.send(player, "editor-save-failed"));
                return;
            }
            plugin.getServer().getScheduler().runTask(plugin, () -> {
                messages.send(player, "editor-save-complete");
                reloadExecutor.reload(player);
            });
        });
    }

    private String currentLayoutId(Player player) {
        PlayerSession session = sessions.session(player);
        // Uses the same resolve call as preview, so presets are saved under the layout that
        // resolve currently returns for this player and session.
        return layouts.resolve(player, session).definition().id();
    }

    /**
     * Builds a display item whose name is parsed from MiniMessage tags. The meta is taken out,
     * changed and written back, because edits to item meta only apply once they are set on the
     * stack.
     */
    private ItemStack item(Material material, String name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(miniMessage.deserialize(name));
        item.setItemMeta(meta);
        return item;
    }
}
