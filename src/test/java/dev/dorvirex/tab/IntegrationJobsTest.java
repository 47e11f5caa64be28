/*
 * Checks how the plugin reacts to integration plugins that are added at run time with plugin lines
 * and picked up by a console reload. The doctor report lists each integration as missing or
 * enabled, LuckPerms groups, prefixes and suffixes reach the layout and teams, a Vault balance is
 * formatted only once Vault is present, and PlaceholderAPI tokens expand only after that plugin
 * appears.
 */
package dev.dorvirex.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * LuckPerms, Vault, PlaceholderAPI and the plugins that are only detected, as stand-in plugins.
 */
class IntegrationJobsTest extends ServerTest {
    /**
     * The name line as written in layouts/default.yml, which edit swaps for a test line.
     */
    private static final String NAME_LINE = "'<gray>Name: <white>{player}'";

    @Test
    void doctorListsEachIntegrationOncePresentAndReloaded() {
        run("console: /dorvirex doctor");
        for (String name : List.of("LuckPerms", "Vault", "PlaceholderAPI", "ProtocolLib", "Geyser-Spigot", "floodgate")) {
            run("plugin " + name);
        }
        run("console: /dorvirex reload", "console: /dorvirex doctor", "console: /dorvirex debug");
        List<String> integrations = List.of("LuckPerms: ", "PlaceholderAPI: ", "Vault: ", "ProtocolLib: ", "Geyser: ", "Floodgate: ");
        // Console messages 5 to 10 are the first doctor's integration lines, all missing; 17 to 22
        // come from the doctor after the reload, all enabled, in the same order and listing Geyser
        // and Floodgate rather than their plugin names.
        assertEquals(integrations.stream().map(name -> name + "missing").toList(), server.consoleMessages.subList(5, 11));
        assertEquals(integrations.stream().map(name -> name + "enabled").toList(), server.consoleMessages.subList(17, 23));
        assertTrue(server.consoleMessages.contains("PlaceholderAPI hook: true"));
    }

    @Test
    void luckPermsGroupPrefixAndSuffixForAnUnconfiguredPlayer() throws IOException {
        run("join Alice", "plugin LuckPerms", "lp Alice builder <blue>[B]_ _<gray>! 40");
        edit("layouts/default.yml", NAME_LINE, "'{luckperms_group} {luckperms_prefix} {luckperms_suffix}'");
        run("tick 40");
        // Color tags are gone from the plain text, and builder, a group absent from groups.yml,
        // takes its prefix and suffix from LuckPerms.
        assertShows("Alice", "list name: [B]_Alice", "3 | builder [B]_ _!", "2 | Group: builder",
                "team builder_Alice [Alice] prefix \"[B]_\" suffix \"_!\" color gray");
    }

    @Test
    void vaultBalanceIsFormattedAndNotAvailableWithoutVault() throws IOException {
        run("join Bob survival", "money Bob 1234.5", "tick 40");
        assertShows("Bob", "1 | Balance: n/a");
        run("plugin Vault", "console: /dorvirex reload", "join Carol survival", "money Carol 1234.5", "tick 20");
        // Carol's balance of 1234.5 shows as $1,234.50 once Vault is present and reloaded.
        assertShows("Carol", "1 | Balance: $1,234.50");
    }

    @Test
    void placeholderApiExpandsOnlyWhenPresent() throws IOException {
        edit("layouts/default.yml", NAME_LINE, "'%player_name% in %player_world%'");
        run("join Alice", "tick 40");
        assertShows("Alice", "3 | %player_name% in %player_world%");
        run("plugin PlaceholderAPI", "console: /dorvirex reload", "tick 20");
        assertShows("Alice", "3 | Alice in world");
    }
}
