/*
 * Base class for the plugin tests: each test gets a new Console over its own temporary folder,
 * feeds it console lines with run, reads recorded player state and messages, and stops it
 * afterwards. edit rewrites a file under plugins/DorvirexTab and reloads at once, so later lines
 * see the change.
 */
package dev.dorvirex.tab;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Console;

/**
 * Loads the plugin into the stand-in server in a fresh folder and drives it by console lines.
 */
abstract class ServerTest {
    @TempDir
    Path folder;
    Console server;

    @BeforeEach
    void start() throws ReflectiveOperationException {
        server = new Console(folder.toFile());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    void run(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
    }

    Player player(String name) {
        return server.player(name);
    }

    List<String> messages(String name) {
        // The name console reads the console's messages instead of a player's.
        return name.equals("console") ? server.consoleMessages : player(name).messages;
    }

    String show(String name) {
        return Console.show(player(name));
    }

    /**
     * Each part only has to appear somewhere in show's text, so tests check fragments in any
     * order.
     */
    void assertShows(String name, String... parts) {
        String shown = show(name);
        for (String part : parts) {
            assertTrue(shown.contains(part), () -> "expected '" + part + "' in\n" + shown);
        }
    }

    Path data(String file) {
        return folder.resolve("plugins/DorvirexTab/" + file);
    }

    /**
     * Replaces text in a file of the data folder, then reloads as the console.
     */
    void edit(String file, String from, String to) throws IOException {
        String text = Files.readString(data(file));
        // Fails when the text to replace is absent, so an edit that would change nothing cannot
        // pass silently.
        assertTrue(text.contains(from), from);
        Files.writeString(data(file), text.replace(from, to));
        run("console: /dorvirex reload");
    }
}
