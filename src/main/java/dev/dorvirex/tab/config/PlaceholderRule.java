/*
 * Tick interval, at least 1, configured for one placeholder id.
 */
package dev.dorvirex.tab.config;

public record PlaceholderRule(String id, int intervalTicks) {
}
