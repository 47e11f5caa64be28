/*
 * Checks how the plugin decides what each player sees: which layout applies, which group a player
 * falls in, how placeholder tokens expand and how long their values are cached, animation frames,
 * tab list order, and command permissions and completion. Tests set players up with console lines,
 * reload through edit, and read the results from Player state, messages or show.
 */
package dev.dorvirex.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/**
 * Layout, group and placeholder resolution, the tab list order and the permission checks.
 */
class ResolutionRulesTest extends ServerTest {
    private static final String NAME_LINE = "'<gray>Name: <white>{player}'";

    /**
     * Grants the layout permission so the command is allowed, then returns the last message, which
     * is its answer; the permission stays granted afterwards.
     */
    private String current(String name) {
        run("perm " + name + " dorvirex.layout", name + ": /dorvirex layout current");
        return messages(name).get(messages(name).size() - 1);
    }

    @Test
    void layoutsMatchByWorldPermissionOrGroupHighestPriorityFirst() {
        run("join Alice", "perm Alice dorvirex.group.vip", "join Bob survival", "join Carol", "join Dan survival", "perm Dan dorvirex.events");
        // Alice's vip group and Dan's events permission both give the events layout, Dan's winning
        // over his survival world; Bob gets survival by his world and Carol the default.
        assertEquals(List.of("Layout: events", "Layout: survival", "Layout: default", "Layout: events"),
                List.of(current("Alice"), current("Bob"), current("Carol"), current("Dan")));
        run("Carol: /dorvirex layout survival", "world Carol events");
        assertEquals("Layout: survival", current("Carol"));
    }

    @Test
    void groupsResolveByWeightThenLuckPermsThenDefault() throws IOException {
        edit("groups.yml", "  default:", "  fallback:");
        run("join Alice", "perm Alice dorvirex.group.vip", "perm Alice dorvirex.group.admin", "join Bob", "join Carol", "tick 40");
        assertEquals(Set.of("admin_Alice", "default_Bob", "default_Carol"), player("Carol").scoreboard.teams.keySet());
        run("plugin LuckPerms", "lp Bob vip _ _ 0", "lp Carol builder <blue>B _ 7", "console: /dorvirex reload", "tick 20");
        // With LuckPerms, Bob and Carol take their LuckPerms groups while Alice keeps admin, the
        // higher of her two permission groups; vip still shows its groups.yml prefix.
        assertEquals(Set.of("admin_Alice", "vip_Bob", "builder_Carol"), player("Carol").scoreboard.teams.keySet());
        assertShows("Carol", "team vip_Bob [Bob] prefix \"[VIP] \"", "team builder_Carol [Carol] prefix \"B\" suffix \"_\" color white");
    }

    @Test
    void placeholderTokensUnknownIdsAndUnclosedBraces() throws IOException {
        edit("layouts/default.yml", NAME_LINE, "'{player} {nope} {a{b} {open'");
        run("join Alice", "kills Alice 3", "tick 40");
        // {player} gives Alice, the unknown {nope} and the malformed {a{b} give nothing, and the
        // unclosed {open stays as written, so the three separating spaces remain.
        assertShows("Alice", "3 | Alice   {open\n");
    }

    @Test
    void placeholderValuesAreCachedForTheirInterval() {
        run("join Alice", "tick 40", "ping Alice 120", "tick 20");
        // The ping set at tick 40 is not shown 20 ticks later, since the cached 0 is still in use,
        // but is shown after 40 more.
        assertShows("Alice", "footer: Online: 1 | Ping: 0ms");
        run("tick 40");
        assertShows("Alice", "footer: Online: 1 | Ping: 120ms");
    }

    @Test
    void animationFramesFollowTheClock() throws IOException {
        edit("animations.yml", "'<aqua>Dorvirex'\n      - '<white>Dorvirex'", "'A'\n      - 'B'");
        run("join Alice", "op Alice");
        Set<String> frames = new HashSet<>();
        for (int preview = 0; preview < 6; preview++) {
            run("Alice: /dorvirex preview", "tick 10");
            frames.add(Player.plain(player("Alice").header).split("\n")[0]);
        }
        assertEquals(Set.of("A", "B"), frames);
    }

    @Test
    void tabListOrderFollowsTheSortKeysAndIsResentOnlyOnChange() throws IOException {
        edit("config.yml", "keys: [GROUP, WORLD, NAME]", "keys: [PERMISSION, PING]");
        edit("config.yml", "permission-order: []", "permission-order: [first, second]");
        run("join Alice", "ping Alice 250", "perm Alice second", "tick 40");
        assertShows("Alice", "list order: 125\n");
        // Clearing the recorded name shows whether it is sent again: after the ping change only
        // the order moves and the name stays null.
        player("Alice").listName = null;
        run("ping Alice 1500", "tick 60");
        assertShows("Alice", "list order: 199\n");
        assertNull(player("Alice").listName);
        edit("config.yml", "keys: [PERMISSION, PING]", "keys: [GROUP, WORLD, PERMISSION, NAME, PING]");
        run("tick 20");
        assertShows("Alice", "list order: 99360154\n");
    }

    @Test
    void adminGrantsEverySubcommandAndLaterWordsCompleteFromTheSubcommand() {
        run("join Bob", "perm Bob dorvirex.admin", "Bob: /dorvirex doctor");
        assertEquals("Plugin: enabled", messages("Bob").get(1));
        var command = server.server.commands.get("dorvirex");
        // CommandSourceStack has a single method, so a lambda returning Bob serves as the source;
        // the word after preview completes to layout names, and an unknown subcommand gives
        // nothing.
        assertEquals(List.of("default", "events", "survival"), List.copyOf(command.suggest(() -> player("Bob"), new String[] {"preview", ""})));
        assertEquals(List.of(), List.copyOf(command.suggest(() -> player("Bob"), new String[] {"nope", ""})));
        assertEquals(10, command.suggest(() -> player("Bob"), new String[] {""}).size());
    }
}
