/*
 * Checks each display the plugin renders: sidebar lines, boss bar, action bar, nametag teams and
 * who is listed in the tab list. Every test joins players and sets worlds or permissions through
 * console lines, runs ticks so the plugin renders, then reads what was recorded on each Player,
 * mostly through the text of show. A config edit reloads the plugin at once, so the ticks after it
 * render with the new settings.
 */
package dev.dorvirex.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Sidebar, boss bar, action bar, nametags and tab visibility, each by its own layout and group.
 */
class DisplayJobsTest extends ServerTest {

    @Test
    void sidebarFollowsTheLayoutTopToBottom() {
        run("join Carol", "tick 40");
        // Scores count down from 3, so the first layout line gets the highest score and sits at
        // the top.
        assertShows("Carol", "sidebar: Dorvirex\n    3 | Name: Carol\n    2 | Group: default\n    1 | World: world\n");
        // Moving Carol to the survival world switches her to the survival layout, whose lines
        // include Kills and a Balance that reads n/a while no Vault plugin is present.
        run("world Carol survival", "tick 20");
        assertShows("Carol", "2 | Kills: 0\n    1 | Balance: n/a\n");
    }

    @Test
    void bossBarShowsWhileTheLayoutAllowsIt() {
        run("join Bob survival", "tick 40");
        assertShows("Bob", "bossbar: Survival: survival (GREEN, NOTCHED_10, 0.75)");
        // The events permission takes Bob to the events layout, and the green survival bar gives
        // way to a yellow one naming him.
        run("perm Bob dorvirex.events", "tick 20");
        assertShows("Bob", "bossbar: Event live for Bob (YELLOW, NOTCHED_10, 1.0)");
        // With neither the permission nor the survival world, Bob is back on the default layout
        // and his boss bar list ends empty.
        run("unperm Bob dorvirex.events", "world Bob world", "tick 20");
        assertTrue(player("Bob").bossBars.isEmpty());
    }

    @Test
    void actionBarOnlyWhereItsDisplayRuleAllows() {
        run("join Alice", "perm Alice dorvirex.events", "join Dan survival", "perm Dan dorvirex.events", "tick 40");
        // Both hold the events permission, but only Alice, in the world named world, gets action
        // bar text; Dan in survival gets an empty action bar while his boss bar still shows.
        assertShows("Alice", "action bar: Event in world | 0ms");
        assertShows("Dan", "action bar: \n", "bossbar: Event live for Dan");
    }

    @Test
    void nametagTeamsFollowGroupsAndDropPlayersGone() {
        run("join Alice", "perm Alice dorvirex.group.vip", "join Bob", "join Carol", "tick 40");
        // Team names are group then player, and vip and default differ in prefix, color and both
        // team options.
        assertShows("Carol", "team vip_Alice [Alice] prefix \"[VIP] \" suffix \"\" color gold {NAME_TAG_VISIBILITY=FOR_OTHER_TEAMS, COLLISION_RULE=ALWAYS}",
                "team default_Bob [Bob] prefix \"\" suffix \"\" color gray {NAME_TAG_VISIBILITY=ALWAYS, COLLISION_RULE=NEVER}");
        // Bob's admin permission moves him to an admin team and Alice's quit drops her team, so
        // exactly two teams remain on Carol's board.
        run("perm Bob dorvirex.group.admin", "quit Alice", "tick 20");
        assertEquals(Set.of("admin_Bob", "default_Carol"), player("Carol").scoreboard.teams.keySet());
    }

    @Test
    void visibilitySettingsChangeWhoIsListed() throws IOException {
        run("join Alice", "perm Alice dorvirex.group.vip", "join Bob nether", "join Carol");
        edit("config.yml", "hide-self: false", "hide-self: true");
        run("tick 40");
        assertEquals(Set.of("Carol"), player("Carol").unlisted);
        edit("config.yml", "hidden-worlds: []", "hidden-worlds: [NETHER]");
        edit("config.yml", "hidden-groups: []", "hidden-groups: [vip]");
        run("tick 20");
        // Hiding NETHER drops Bob and hiding the vip group drops Alice, on top of Carol hiding
        // herself.
        assertEquals(Set.of("Alice", "Bob", "Carol"), player("Carol").unlisted);
        edit("config.yml", "hidden-groups: [vip]", "hidden-groups: []");
        edit("config.yml", "hidden-worlds: [NETHER]", "hidden-worlds: []");
        edit("config.yml", "same-world-only: false", "same-world-only: true");
        run("tick 20");
        // same-world-only keeps Bob, who is in the nether, hidden from Carol, while Alice shares
        // her world.
        assertEquals(Set.of("Bob", "Carol"), player("Carol").unlisted);
        edit("config.yml", "required-permission: ''", "required-permission: see.all");
        run("perm Alice see.all", "tick 20");
        // Once see.all is required and only Alice holds it, Carol's list loses Alice too, while
        // Alice's list keeps Carol and still hides Bob and herself.
        assertEquals(Set.of("Alice", "Bob", "Carol"), player("Carol").unlisted);
        assertEquals(Set.of("Alice", "Bob"), player("Alice").unlisted);
    }

    @Test
    void aSwitchedOffFeatureIsNotRendered() throws IOException {
        run("join Alice", "join Bob", "perm Alice dorvirex.events");
        edit("config.yml", "hide-self: false", "hide-self: true");
        run("tick 40");
        assertShows("Alice", "header: Dorvirex", "unlisted: [Alice]", "sidebar: Event", "bossbar: Event live", "team default_Bob");
        String shown = show("Alice");
        String[] features = {"tablist", "scoreboard", "bossbar", "actionbar", "nametag"};
        for (String feature : features) {
            // Each feature is switched off by rewriting its own 'name: true' line in config.yml.
            edit("config.yml", feature + ": true", feature + ": false");
        }
        run("ping Alice 50", "tick 40");
        // Header, footer, list name, order and unlisted set are cleared and the sidebar, boss bar
        // and team lines are gone, but the action bar keeps its earlier text, still 0ms though the
        // ping is now 50.
        assertEquals("Alice in world\n  header: \n  footer: \n  list name: \n  list order: 0\n  unlisted: []\n"
                + "  action bar: Event in world | 0ms\n", show("Alice"));
        for (String feature : features) {
            edit("config.yml", feature + ": false", feature + ": true");
        }
        // The ping goes back to 0 so the re-enabled output can match the snapshot taken before,
        // line for line.
        run("ping Alice 0", "tick 40");
        assertEquals(shown, show("Alice"));
    }

    @Test
    void stopClearsEveryPart() {
        run("join Alice", "perm Alice dorvirex.events", "join Bob", "tick 40");
        assertFalse(player("Alice").bossBars.isEmpty());
        server.stop();
        // Unlike switching features off, stopping also blanks the action bar.
        assertEquals("Alice in world\n  header: \n  footer: \n  list name: \n  list order: 0\n  unlisted: []\n  action bar: \n", show("Alice"));
    }
}
