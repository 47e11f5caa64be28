/*
 * Settings read from config.yml: debug flag, per-feature switches, per-feature update ticks (each
 * at least 1), slow-placeholder threshold, layout order, tab sorting and visibility.
 */
package dev.dorvirex.tab.config;

import java.util.List;

public record GlobalConfig(
        boolean debug,
        boolean tablistEnabled,
        boolean scoreboardEnabled,
        boolean bossbarEnabled,
        boolean actionbarEnabled,
        boolean nametagEnabled,
        int tablistTicks,
        int scoreboardTicks,
        int bossbarTicks,
        int actionbarTicks,
        int nametagTicks,
        int slowPlaceholderWarningMillis,
        List<String> layoutPriority,
        TabSortConfig tabSort,
        VisibilityRule visibility
) {
}
