/*
 * Breaks one config file at a time with edit, which triggers a reload, then checks the reason on
 * the console's last line and writes the original back. The other tests cover sort keys, preset
 * saves, restoring defaults and update timing, all driven through the same scripted run steps and
 * file helpers.
 */
package dev.dorvirex.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Config loading, preset saves, restoring defaults and update intervals.
 */
class ConfigRulesTest extends ServerTest {

    /**
     * Each reload's result lands last on the console, so this reads the latest outcome.
     */
    private String lastConsoleMessage() {
        return messages("console").get(messages("console").size() - 1);
    }

    @Test
    void eachInvalidFileFailsTheReloadWithItsReason() throws IOException {
        // Sixteen extra lines, one more than the 15-line limit.
        String lines = "lines:\n" + "    - 'line'\n".repeat(16);
        // Each row gives the file, the text to find, its replacement and the expected start of the
        // reason.
        String[][] cases = {
                {"layouts/survival.yml", "inherits: default", "inherits: events", "Layout inheritance is too deep at "},
                {"layouts/default.yml", "lines:\n", lines, "Layout default has more than 15 scoreboard lines"},
                {"placeholders.yml", "interval-ticks: 40", "interval-ticks: -1", "ping.interval-ticks must be >= 1 tick"},
                {"layouts/default.yml", "id: default", "id: lobby", "layouts/default.yml must define layout id 'default'"},
                {"layouts/events.yml", "scoreboard:", "scoreboard: [", "Could not load layouts/events.yml: while parsing"},
        };
        for (String[] broken : cases) {
            String original = Files.readString(data(broken[0]));
            edit(broken[0], broken[1], broken[2]);
            assertTrue(lastConsoleMessage().startsWith("Reload failed, the old config stays: " + broken[3]), lastConsoleMessage());
            // Restoring does not reload by itself; the reload at the end proves that every file is
            // valid again.
            Files.writeString(data(broken[0]), original);
        }
        run("console: /dorvirex reload");
        assertEquals("Dorvirex TAB reloaded.", lastConsoleMessage());
    }

    @Test
    void unknownSortKeysAreSkippedAndAllUnknownSortsByName() throws IOException {
        // "ping" is accepted in lowercase as PING, and "bogus" is dropped.
        edit("config.yml", "keys: [GROUP, WORLD, NAME]", "keys: [ping, bogus]");
        run("console: /dorvirex debug");
        assertTrue(messages("console").contains("Tab sort: [PING]"));
        edit("config.yml", "keys: [ping, bogus]", "keys: [bogus]");
        run("console: /dorvirex debug");
        // With no known key, the sort falls back to NAME. It is the second-to-last line of the
        // debug output.
        assertEquals("Tab sort: [NAME]", messages("console").get(messages("console").size() - 2));
    }

    @Test
    void presetSaveBacksUpAndRefusesALayoutWithoutItsFile() throws IOException {
        String before = Files.readString(data("layouts/default.yml"));
        // Slot 13 followed by a tick saves the preset. The backup must hold the file as it was
        // before the save.
        run("join Alice", "op Alice", "Alice: /dorvirex layout default", "Alice: /dorvirex editor", "click Alice 13", "tick");
        try (Stream<Path> backups = Files.list(data("backups"))) {
            assertEquals(before, Files.readString(backups.findFirst().orElseThrow()));
        }
        // The layout is now called arena, but there is no layouts/arena.yml to save it into.
        edit("layouts/survival.yml", "id: survival", "id: arena");
        run("Alice: /dorvirex layout arena", "Alice: /dorvirex editor", "click Alice 11", "tick");
        assertEquals("Could not save the preset; see the console.", messages("Alice").get(messages("Alice").size() - 1));
    }

    @Test
    void restoringDefaultsBacksUpAndRemovesLegacyLayouts() throws IOException {
        // An extra layout file; the reload loads it before defaults removes it.
        Files.writeString(data("layouts/smp.yml"), "id: smp\npriority: 5\n");
        run("console: /dorvirex reload", "console: /dorvirex defaults", "tick", "console: /dorvirex doctor");
        assertFalse(Files.exists(data("layouts/smp.yml")));
        try (Stream<Path> backups = Files.list(data("backups"))) {
            // The removed file is kept in backups under a name starting "smp.yml.".
            assertTrue(backups.anyMatch(path -> path.getFileName().toString().startsWith("smp.yml.")));
        }
        assertTrue(messages("console").contains("Layouts: [default, events, survival]"));
    }

    @Test
    void updateIntervalsFollowTheConfiguredTicks() throws IOException {
        edit("config.yml", "tablist-ticks: 20", "tablist-ticks: 40");
        run("join Alice", "tick 49");
        // With a 40-tick interval, no header has been sent after 49 ticks, yet the sidebar
        // objective already exists.
        assertNull(player("Alice").header);
        assertFalse(player("Alice").scoreboard.objectives.isEmpty());
        // The 50th tick brings the header.
        run("tick");
        assertShows("Alice", "header: Dorvirex");
    }
}
