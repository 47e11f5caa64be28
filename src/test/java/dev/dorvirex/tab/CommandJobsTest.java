/*
 * Runs the plugin through scripted steps passed to run: strings such as "join Alice", "op Alice",
 * "perm Alice dorvirex.layout", "tick 40", "click Alice 12" or "Alice: /dorvirex help". The tests
 * then check the messages collected per sender, or what a player was shown, through assertShows.
 * The helpers data and edit reach files in the plugin's data folder. Some commands only show their
 * "reloaded" line after a later tick step, so scripts add "tick" where a reload must finish.
 */
package dev.dorvirex.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Each /dorvirex subcommand and the start, as the stand-in server runs them.
 */
class CommandJobsTest extends ServerTest {

    @Test
    void startInstallsEveryBundledFileAndStopDisables() {
        // Eight bundled files. The defaults test below also expects eight backups.
        for (String file : List.of("config.yml", "messages.yml", "layouts/default.yml", "layouts/survival.yml",
                "layouts/events.yml", "animations.yml", "groups.yml", "placeholders.yml")) {
            assertTrue(Files.isRegularFile(data(file)), file);
        }
        assertTrue(server.enabled());
        // Stopping runs onDisable, after which the plugin reports itself disabled.
        server.stop();
        assertFalse(server.enabled());
    }

    @Test
    void tabListShowsTheDefaultLayoutResolved() {
        // "tick 40" lets the updates run before checking. The plain-name list entry expected in
        // the returning-player test, where Alice is not op, contrasts with the [Admin] name here.
        run("join Alice", "op Alice", "tick 40");
        assertShows("Alice", "header: Dorvirex / Welcome, Alice", "footer: Online: 1 | Ping: 0ms", "list name: [Admin] Alice",
                "list order: 3654");
    }

    @Test
    void helpAndAboutForPlayerAndConsole() {
        run("join Bob", "Bob: /dorvirex", "Bob: /dorvirex help", "console: /dorvirex about");
        // Two commands give 20 lines, and index 10 is the heading, the first line after the first
        // ten.
        assertEquals(20, messages("Bob").size());
        assertEquals("Dorvirex TAB", messages("Bob").get(10));
        assertEquals(List.of("Dorvirex TAB", "Tab list, sidebar, boss bar, action bar and nametags from YAML files."), messages("console"));
    }

    @Test
    void reloadAppliesAndABrokenFileKeepsTheOldConfig() throws IOException {
        edit("config.yml", "same-world-only: false", "same-world-only: true");
        // Each edit triggers a reload. The first succeeds and the second fails, so the console
        // gets both results in that order.
        edit("config.yml", "tablist-ticks: 20", "tablist-ticks: 0");
        run("console: /dorvirex debug");
        assertEquals(List.of("Dorvirex TAB reloaded.", "Reload failed, the old config stays: updates.tablist-ticks must be >= 1 tick"),
                messages("console").subList(0, 2));
        // The debug output still shows the first edit's value, proving the failed reload kept the
        // previous snapshot.
        assertTrue(messages("console").contains("Visibility same-world-only: true"));
    }

    @Test
    void defaultsBacksUpRestoresAndReloads() throws IOException {
        // Empties the groups, so the check below that "admin:" is back shows the file was
        // restored.
        Files.writeString(data("groups.yml"), "groups: {}");
        run("console: /dorvirex defaults", "tick");
        // The third line only comes from the "tick" step after the command.
        assertEquals(List.of("Restoring the bundled files...", "Bundled files restored; old files are in backups/.", "Dorvirex TAB reloaded."),
                messages("console"));
        assertTrue(Files.readString(data("groups.yml")).contains("admin:"));
        try (var backups = Files.list(data("backups"))) {
            assertEquals(8, backups.count());
        }
    }

    @Test
    void layoutSubcommands() {
        // "Survival" is accepted in mixed case and reported as survival. Setting a layout prints
        // two lines, and a bare "layout" prints its usage.
        run("join Alice", "perm Alice dorvirex.layout", "Alice: /dorvirex layout current", "Alice: /dorvirex layout list", "Alice: /dorvirex layout Survival",
                "Alice: /dorvirex layout current", "Alice: /dorvirex layout clear", "Alice: /dorvirex layout nope", "Alice: /dorvirex layout");
        assertEquals(List.of("Layout: default", "Layouts: default, events, survival", "Layout set to survival.", "Previewing layout survival.",
                "Layout: survival", "Layout: auto", "No layout named nope.", "/dorvirex layout"), messages("Alice").subList(0, 8));
    }

    @Test
    void previewRendersWithAndWithoutAnId() {
        run("join Alice", "op Alice", "Alice: /dorvirex preview", "Alice: /dorvirex preview default");
        // Without an id, preview only previews events. With an id, it sets the layout and then
        // previews it.
        assertEquals(List.of("Previewing layout events.", "Layout set to default.", "Previewing layout default."), messages("Alice"));
        assertShows("Alice", "header: Dorvirex / Welcome, Alice", "sidebar: Dorvirex");
    }

    @Test
    void editorButtons() throws IOException {
        run("join Alice", "op Alice", "Alice: /dorvirex editor");
        assertShows("Alice", "inventory: Dorvirex TAB Editor", "12 COMPASS Cycle layout override");
        // Slots 11 and 13 each save a preset, and their "reloaded" line appears only after the
        // tick that follows. Slot 14 reports "Layout: auto".
        run("click Alice 10", "click Alice 12", "click Alice 11", "tick", "click Alice 13", "tick", "click Alice 14");
        assertEquals(List.of("Editor opened.", "Previewing layout events.", "Layout set to default.", "Previewing layout default.",
                "Saving preset...", "Preset saved.", "Dorvirex TAB reloaded.", "Saving preset...", "Preset saved.", "Dorvirex TAB reloaded.",
                "Layout: auto"), messages("Alice"));
        String saved = Files.readString(data("layouts/default.yml"));
        // The save wrote the preset's text into layouts/default.yml.
        assertTrue(saved.contains("World: <white>{world}</white> <dark_gray>|</dark_gray> Ping") && saved.contains("Online:</gray>"), saved);
        assertNotNull(player("Alice").openInventory);
        // Slot 16 closes the editor.
        run("click Alice 16");
        assertNull(player("Alice").openInventory);
    }

    @Test
    void debugDoctorAndAnimation() {
        run("join Alice", "op Alice", "tick 40", "Alice: /dorvirex debug", "console: /dorvirex doctor", "console: /dorvirex animation");
        // containsAll checks a subset, leaving the order and any other debug lines free.
        assertTrue(messages("Alice").containsAll(List.of("Sessions: 1", "PlaceholderAPI hook: false", "Tab sort: [GROUP, WORLD, NAME]")));
        assertTrue(messages("console").containsAll(List.of("Layouts: [default, events, survival]", "Vault: missing", "Animations: [brand]")));
    }

    @Test
    void refusals() {
        // Bob is not op and lacks dorvirex.reload. The console is refused editor and "layout list"
        // as player-only.
        run("join Bob", "Bob: /dorvirex nope", "Bob: /dorvirex reload", "console: /dorvirex editor", "console: /dorvirex layout list");
        assertEquals(List.of("Unknown subcommand. Try /dorvirex help", "You need the permission dorvirex.reload."), messages("Bob"));
        assertEquals(List.of("Only a player can do that.", "Only a player can do that."), messages("console"));
    }

    @Test
    void completionIsFilteredByPermission() {
        run("join Bob", "perm Bob dorvirex.layout");
        // Calls the registered dorvirex command's suggester with Bob as the sender.
        BasicCompletion completion = args -> List.copyOf(server.server.commands.get("dorvirex").suggest(() -> player("Bob"), args));
        // Bob holds only dorvirex.layout, so among the permission-gated subcommands only layout is
        // offered, alongside help and about.
        assertEquals(List.of("help", "about", "layout"), completion.of(""));
        assertEquals(List.of("about"), completion.of("a"));
        // The fixed words come first, followed by the layout ids.
        assertEquals(List.of("current", "list", "clear", "default", "events", "survival"), completion.of("layout", ""));
    }

    @Test
    void aReturningPlayerGetsTheTabListAfresh() {
        // Quitting drops the session, so on rejoin nothing is remembered as sent and the tab list
        // is sent in full again.
        run("join Alice", "tick 40", "quit Alice", "join Alice", "tick 20");
        assertShows("Alice", "header: Dorvirex / Welcome, Alice", "list name: Alice");
    }

    /**
     * Lets a lambda supply complete while tests call it through the varargs of().
     */
    private interface BasicCompletion {
        List<String> complete(String[] args);

        default List<String> of(String... args) {
            return complete(args);
        }
    }
}
