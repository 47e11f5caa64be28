/*
 * A layout's scoreboard title and lines, at most 15 when loaded.
 */
package dev.dorvirex.tab.config;

import java.util.List;

public record ScoreboardSection(String title, List<String> lines) {
}
