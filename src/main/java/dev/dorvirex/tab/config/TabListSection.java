/*
 * A layout's tab list header lines, footer lines and per-player format.
 */
package dev.dorvirex.tab.config;

import java.util.List;

public record TabListSection(List<String> header, List<String> footer, String playerFormat) {
}
