/*
 * Keeps the current ConfigSnapshot and turns a ResolvedLayout into five display parts for one
 * player. The tab list goes through TabListRenderer plus listing each online target for that
 * player. The sidebar objective and the nametag teams share one per-player scoreboard, which
 * nametags() creates lazily and holds in the session. The boss bar is kept in the session and
 * updated in place, and the action bar is sent fresh on each call. All text goes through
 * PlaceholderEngine.resolveText and then ComponentCache.
 */
package dev.dorvirex.tab.render;

import dev.dorvirex.tab.DorvirexTabPlugin;
import dev.dorvirex.tab.cache.ComponentCache;
import dev.dorvirex.tab.config.BossBarSection;
import dev.dorvirex.tab.config.ConfigSnapshot;
import dev.dorvirex.tab.config.GlobalConfig;
import dev.dorvirex.tab.config.ScoreboardSection;
import dev.dorvirex.tab.config.VisibilityRule;
import dev.dorvirex.tab.layout.GroupResolver;
import dev.dorvirex.tab.layout.ResolvedGroup;
import dev.dorvirex.tab.layout.ResolvedLayout;
import dev.dorvirex.tab.nametag.NametagState;
import dev.dorvirex.tab.placeholder.PlaceholderEngine;
import dev.dorvirex.tab.player.PlayerSession;
import dev.dorvirex.tab.tablist.TabListRenderer;
import dev.dorvirex.tab.util.DisplayRules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.kyori.adventure.bossbar.BossBar;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.entity.Player;
import org.bukkit.scoreboard.Criteria;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;

/**
 * Renders each display part of a resolved layout while its features.* switch is on, undoes a part
 * whose switch is off, and undoes them all in clearPlayer. Nothing renders before the first
 * snapshot is applied.
 */
public final class RenderCoordinator {
    /**
     * The objective name on each per-player scoreboard; both rendering and removal look the
     * sidebar up by it.
     */
    private static final String SIDEBAR = "dorvirex";
    private final DorvirexTabPlugin plugin;
    private final TabListRenderer tabList;
    private final PlaceholderEngine placeholders;
    private final GroupResolver groups;
    private final ComponentCache components;
    /**
     * Null until applySnapshot. Methods copy it into a local first, so a single call works with
     * one snapshot.
     */
    private volatile ConfigSnapshot snapshot;

    public RenderCoordinator(DorvirexTabPlugin plugin, TabListRenderer tabList, PlaceholderEngine placeholders,
            GroupResolver groups, ComponentCache components) {
        this.plugin = plugin;
        this.tabList = tabList;
        this.placeholders = placeholders;
        this.groups = groups;
        this.components = components;
    }

    public void applySnapshot(ConfigSnapshot snapshot) {
        this.snapshot = snapshot;
        // Sort keys are pushed on every apply, so a reload's sort takes effect at the next render.
        tabList.updateSortConfig(snapshot.global().tabSort());
    }

    public ConfigSnapshot snapshot() {
        return snapshot;
    }

    public void renderTabList(Player player, PlayerSession session, ResolvedLayout layout) {
        ConfigSnapshot current = snapshot;
        if (current == null || !current.global().tablistEnabled()) {
            // Clears only when a header was remembered, so a player never shown a tab list is not
            // sent resets on every call.
            if (session.lastHeader() != null) {
                clearTabList(player, session);
            }
            return;
        }
        tabList.render(player, session, layout);
        VisibilityRule rule = current.global().visibility();
        // Each online player, the viewer included, is listed or unlisted for this viewer on every
        // call.
        for (Player target : plugin.getServer().getOnlinePlayers()) {
            if (listed(rule, player, target)) {
                player.listPlayer(target);
            } else {
                player.unlistPlayer(target);
            }
        }
    }

    private boolean listed(VisibilityRule rule, Player viewer, Player target) {
        if (target.getUniqueId().equals(viewer.getUniqueId())) {
            // The viewer is judged only by hideSelf; the world, group and permission rules do not
            // apply to them.
            return !rule.hideSelf();
        }
        String world = target.getWorld().getName();
        // Any one rule hides the target. Since && binds tighter than ||, sameWorldOnly hides only
        // a target whose world name differs, ignoring case.
        if (DisplayRules.containsIgnoreCase(rule.hiddenWorlds(), world)
                || DisplayRules.containsIgnoreCase(rule.hiddenGroups(), groups.resolve(target).id())
                || rule.sameWorldOnly() && !world.equalsIgnoreCase(viewer.getWorld().getName())) {
            return false;
        }
        // A blank permission lists everyone; otherwise the viewer, not the target, must hold it.
        return rule.requiredPermission().isBlank() || viewer.hasPermission(rule.requiredPermission());
    }

    /**
     * The title and lines go on the player's own scoreboard, top line with the highest score.
     */
    public void renderSidebar(Player player, PlayerSession session, ResolvedLayout layout) {
        ScoreboardSection board = layout.definition().scoreboard();
        if (!enabled(GlobalConfig::scoreboardEnabled) || board.lines().isEmpty()) {
            // Looks only at an existing scoreboard, so none is created just to remove the sidebar.
            // The NametagState stays, and nametag teams survive.
            Objective objective = session.nametags() == null ? null : session.nametags().scoreboard().getObjective(SIDEBAR);
            if (objective != null) {
                objective.unregister();
            }
            return;
        }
        Scoreboard scoreboard = nametags(player, session).scoreboard();
        Objective objective = scoreboard.getObjective(SIDEBAR);
        // Registered once per scoreboard; later calls only change the title and the scores.
        if (objective == null) {
            objective = scoreboard.registerNewObjective(SIDEBAR, Criteria.DUMMY, Component.empty());
            objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        }
        objective.displayName(text(player, session, board.title()));
        // Always walks 15 slots, resetting any slot past the line count, so a shorter layout
        // leaves no stale lines behind.
        for (int index = 0; index < 15; index++) {
            if (index >= board.lines().size()) {
                scoreboard.resetScores("line" + index);
                continue;
            }
            Score score = objective.getScore("line" + index);
            // Scores count down so index 0 sorts to the top. With 3 lines, line0 gets 3, line1
            // gets 2 and line2 gets 1, while line3 to line14 are reset.
            score.setScore(board.lines().size() - index);
            score.customName(text(player, session, board.lines().get(index)));
        }
    }

    public void renderBossBar(Player player, PlayerSession session, ResolvedLayout layout) {
        BossBarSection section = layout.definition().bossbar();
        BossBar bar = session.bossBar();
        // Any of three checks hides the bar: the global switch, the section's own switch, or the
        // display rule for this player.
        if (!enabled(GlobalConfig::bossbarEnabled) || !section.enabled() || !DisplayRules.allows(section.display(), player)) {
            hideBossBar(player, session);
            return;
        }
        Component name = text(player, session, section.text());
        // Lowercased to match Adventure's lowercase name index. An unknown color falls back to
        // BLUE.
        BossBar.Color color = BossBar.Color.NAMES.valueOr(section.color().toLowerCase(Locale.ROOT), BossBar.Color.BLUE);
        // Bukkit's style names: SOLID is Adventure's PROGRESS and SEGMENTED_n is NOTCHED_n.
        String style = section.style().toLowerCase(Locale.ROOT).replace("solid", "progress").replace("segmented", "notched");
        // For example, "SEGMENTED_12" becomes "notched_12". A name still not found falls back to
        // PROGRESS.
        BossBar.Overlay overlay = BossBar.Overlay.NAMES.valueOr(style, BossBar.Overlay.PROGRESS);
        // The first render creates the bar and shows it once. Later renders mutate the same
        // BossBar, and Adventure passes those changes on to the viewer.
        if (bar == null) {
            session.setBossBar(BossBar.bossBar(name, section.progress(), color, overlay));
            player.showBossBar(session.bossBar());
        } else {
            bar.name(name).progress(section.progress()).color(color).overlay(overlay);
        }
    }

    public void renderActionBar(Player player, PlayerSession session, ResolvedLayout layout) {
        // Nothing is kept and nothing is sent when this part is off, so a bar already showing is
        // not cleared here; clearPlayer sends an empty one.
        if (enabled(GlobalConfig::actionbarEnabled) && layout.definition().actionbar().enabled()
                && DisplayRules.allows(layout.definition().actionbar().display(), player)) {
            player.sendActionBar(text(player, session, layout.definition().actionbar().text()));
        }
    }

    /**
     * One team per online player on the viewer's scoreboard, named after the target's group. A
     * target whose group values are unchanged is skipped; a target no longer online loses its team.
     */
    public void renderNametag(Player viewer, PlayerSession session, Collection<? extends Player> onlinePlayers) {
        if (!enabled(GlobalConfig::nametagEnabled)) {
            if (session.nametags() != null) {
                // The keys are copied first because dropTargets removes each target from the state
                // while it loops. The scoreboard itself stays, with any sidebar on it.
                dropTargets(session.nametags(), new ArrayList<>(session.nametags().teamNames().keySet()));
            }
            return;
        }
        NametagState state = nametags(viewer, session);
        Set<UUID> online = new HashSet<>();
        for (Player target : onlinePlayers) {
            UUID id = target.getUniqueId();
            online.add(id);
            ResolvedGroup group = groups.resolve(target);
            // This string is the change key: a target's team is rewritten only when it differs
            // from the one stored last time.
            String value = group.toString();
            if (value.equals(state.renderedValue(id))) {
                continue;
            }
            // For example, group admin and player Alice give "admin_Alice". When a target's group
            // changes, its old team is unregistered first.
            String teamName = group.id() + "_" + target.getName();
            if (state.teamName(id) != null && !state.teamName(id).equals(teamName)) {
                unregister(state, state.teamName(id));
            }
            Team team = state.scoreboard().getTeam(teamName);
            if (team == null) {
                team = state.scoreboard().registerNewTeam(teamName);
            }
            team.prefix(components.render(group.prefix()));
            team.suffix(components.render(group.suffix()));
            team.color(NamedTextColor.NAMES.valueOr(group.color().toLowerCase(Locale.ROOT), NamedTextColor.WHITE));
            // Uses enum valueOf on the uppercased text, so a name that is not a Team.OptionStatus
            // constant throws IllegalArgumentException out of this call.
            team.setOption(Team.Option.NAME_TAG_VISIBILITY, Team.OptionStatus.valueOf(group.nametagVisibility().toUpperCase(Locale.ROOT)));
            team.setOption(Team.Option.COLLISION_RULE, group.collision() ? Team.OptionStatus.ALWAYS : Team.OptionStatus.NEVER);
            team.addEntry(target.getName());
            state.putTeamName(id, teamName);
            // Stored only after the team is fully set up, so if anything above throws, the value
            // is not recorded and the target is tried again on the next call.
            state.putRenderedValue(id, value);
        }
        // Targets that hold a team but are not in onlinePlayers this call.
        List<UUID> gone = new ArrayList<>(state.teamNames().keySet());
        gone.removeAll(online);
        dropTargets(state, gone);
    }

    /**
     * Undoes every part for the player: tab list, listing, scoreboard and boss bar.
     */
    public void clearPlayer(Player player, PlayerSession session) {
        clearTabList(player, session);
        // Putting the player back on the main scoreboard detaches the per-player one. The null
        // below makes the next sidebar or nametag render build a new one.
        player.setScoreboard(plugin.getServer().getScoreboardManager().getMainScoreboard());
        // An empty action bar replaces whatever is showing.
        player.sendActionBar(Component.empty());
        hideBossBar(player, session);
        session.setNametags(null);
    }

    /**
     * Empty header and footer, default list name and order, every player listed, and nothing
     * remembered as sent, so the next render sends every part afresh.
     */
    private void clearTabList(Player player, PlayerSession session) {
        player.sendPlayerListHeaderAndFooter(Component.empty(), Component.empty());
        player.playerListName(null);
        player.setPlayerListOrder(0);
        for (Player target : plugin.getServer().getOnlinePlayers()) {
            player.listPlayer(target);
        }
        session.setLastHeader(null);
        session.setLastFooter(null);
        session.setLastListName(null);
        // -1 matches the session's starting value for the list order.
        session.setLastListOrder(-1);
    }

    private void hideBossBar(Player player, PlayerSession session) {
        if (session.bossBar() != null) {
            player.hideBossBar(session.bossBar());
            session.setBossBar(null);
        }
    }

    private void dropTargets(NametagState state, List<UUID> targets) {
        for (UUID id : targets) {
            unregister(state, state.teamName(id));
            state.removeTarget(id);
        }
    }

    /**
     * False until the first snapshot, so nothing renders before it.
     */
    private boolean enabled(Predicate<GlobalConfig> feature) {
        ConfigSnapshot current = snapshot;
        return current != null && feature.test(current.global());
    }

    private NametagState nametags(Player player, PlayerSession session) {
        if (session.nametags() == null) {
            Scoreboard scoreboard = plugin.getServer().getScoreboardManager().getNewScoreboard();
            // The player is switched onto the new scoreboard only when it is created.
            player.setScoreboard(scoreboard);
            session.setNametags(new NametagState(scoreboard));
        }
        return session.nametags();
    }

    private void unregister(NametagState state, String teamName) {
        Team team = state.scoreboard().getTeam(teamName);
        if (team != null) {
            team.unregister();
        }
    }

    private Component text(Player player, PlayerSession session, String text) {
        // Placeholders are resolved before parsing, so the cache key is the resolved text and not
        // the template.
        return components.render(placeholders.resolveText(player, session, text));
    }
}
