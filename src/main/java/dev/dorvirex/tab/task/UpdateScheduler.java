/*
 * Drives periodic rendering. One Bukkit timer fires every 10 ticks after a 20-tick delay and
 * advances an internal tick counter, and each feature runs only when the counter is a multiple of
 * its configured interval. Nothing renders until applySnapshot has supplied a config. For each
 * online player the layout is resolved once per run and shared by every feature due in that run.
 * On disable, each online player's rendered state is cleared through the coordinator.
 */
package dev.dorvirex.tab.task;

import dev.dorvirex.tab.DorvirexTabPlugin;
import dev.dorvirex.tab.bootstrap.PluginService;
import dev.dorvirex.tab.config.ConfigSnapshot;
import dev.dorvirex.tab.layout.LayoutEngine;
import dev.dorvirex.tab.layout.ResolvedLayout;
import dev.dorvirex.tab.player.PlayerSession;
import dev.dorvirex.tab.player.PlayerSessionManager;
import dev.dorvirex.tab.render.RenderCoordinator;

import org.bukkit.entity.Player;

public final class UpdateScheduler implements PluginService {
    private final DorvirexTabPlugin plugin;
    private final TaskRegistry tasks;
    private final PlayerSessionManager sessions;
    private final LayoutEngine layouts;
    private final RenderCoordinator renderer;
    /**
     * Volatile because applySnapshot can replace it while the timer reads it; run copies it to a
     * local for a consistent view.
     */
    private volatile ConfigSnapshot snapshot;
    private long tick;

    public UpdateScheduler(
            DorvirexTabPlugin plugin,
            TaskRegistry tasks,
            PlayerSessionManager sessions,
            LayoutEngine layouts,
            RenderCoordinator renderer
    ) {
        this.plugin = plugin;
        this.tasks = tasks;
        this.sessions = sessions;
        this.layouts = layouts;
        this.renderer = renderer;
    }

    @Override
    public void enable() {
        tasks.register(plugin.getServer().getScheduler().runTaskTimer(plugin, this::run, 20L, 10L));
    }

    public void applySnapshot(ConfigSnapshot snapshot) {
        this.snapshot = snapshot;
    }

    @Override
    public void disable() {
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            PlayerSession session = sessions.session(player);
            renderer.clearPlayer(player, session);
        }
    }

    private void run() {
        ConfigSnapshot current = snapshot;
        if (current == null) {
            return;
        }
        // Counts in steps of 10 to match the timer period, so the first run sees 10. An interval
        // of 20 is due at 20, 40 and so on, while an interval of 15 is due only at 30, 60 and so
        // on.
        tick += 10L;
        boolean tab = due(current.global().tablistTicks());
        boolean board = due(current.global().scoreboardTicks());
        boolean boss = due(current.global().bossbarTicks());
        boolean action = due(current.global().actionbarTicks());
        boolean nameTags = due(current.global().nametagTicks());
        // Skips the player loop entirely when no feature is due.
        if (!tab && !board && !boss && !action && !nameTags) {
            return;
        }
        for (Player player : plugin.getServer().getOnlinePlayers()) {
            PlayerSession session = sessions.session(player);
            ResolvedLayout layout = layouts.resolve(player, session);
            if (tab) {
                renderer.renderTabList(player, session, layout);
            }
            if (board) {
                renderer.renderSidebar(player, session, layout);
            }
            if (boss) {
                renderer.renderBossBar(player, session, layout);
            }
            if (action) {
                renderer.renderActionBar(player, session, layout);
            }
            if (nameTags) {
                renderer.renderNametag(player, session, plugin.getServer().getOnlinePlayers());
            }
        }
    }

    private boolean due(int ticks) {
        return tick % ticks == 0L;
    }
}
