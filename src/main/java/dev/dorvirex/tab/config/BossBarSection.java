/*
 * A layout's boss bar settings; progress is clamped to 0..1 on load.
 */
package dev.dorvirex.tab.config;

public record BossBarSection(
        boolean enabled,
        String text,
        String color,
        String style,
        float progress,
        DisplayRule display
) {
}
