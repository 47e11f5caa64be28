/*
 * Holds one layout's targeting lists and display sections, and mergeParent overlays the layout on
 * its already resolved parent. For lists and strings, an empty or blank child value falls back to
 * the parent's value, whereas id, priority and inherits always stay the child's. Lists are
 * replaced whole, never combined.
 */
package dev.dorvirex.tab.config;

import java.util.List;

public record LayoutDefinition(
        String id,
        int priority,
        String inherits,
        List<String> worlds,
        List<String> permissions,
        List<String> groups,
        TabListSection tablist,
        ScoreboardSection scoreboard,
        BossBarSection bossbar,
        ActionBarSection actionbar
) {

    /**
     * A null parent returns this unchanged. With child worlds [] and parent worlds [world_nether]
     * the result is [world_nether], while a child with [world] keeps [world].
     */
    public LayoutDefinition mergeParent(final LayoutDefinition parent) {
        if (parent == null) {
            return this;
        }
        return new LayoutDefinition(
                this.id,
                this.priority,
                this.inherits,
                this.worlds.isEmpty() ? parent.worlds() : this.worlds,
                this.permissions.isEmpty() ? parent.permissions() : this.permissions,
                this.groups.isEmpty() ? parent.groups() : this.groups,
                mergeTabList(parent.tablist(), this.tablist),
                mergeScoreboard(parent.scoreboard(), this.scoreboard),
                mergeBossBar(parent.bossbar(), this.bossbar),
                mergeActionBar(parent.actionbar(), this.actionbar)
        );
    }

    private static TabListSection mergeTabList(final TabListSection parent, final TabListSection child) {
        return new TabListSection(
                child.header().isEmpty() ? parent.header() : child.header(),
                child.footer().isEmpty() ? parent.footer() : child.footer(),
                child.playerFormat().isBlank() ? parent.playerFormat() : child.playerFormat()
        );
    }

    private static ScoreboardSection mergeScoreboard(final ScoreboardSection parent, final ScoreboardSection child) {
        return new ScoreboardSection(
                child.title().isBlank() ? parent.title() : child.title(),
                child.lines().isEmpty() ? parent.lines() : child.lines()
        );
    }

    /**
     * enabled and progress always come from the child, since a boolean or float has no unset state
     * here, so a child that omits bossbar.enabled turns the bar off even when its parent enables
     * it. display is taken whole from the child when it restricts anything, and otherwise from the
     * parent.
     */
    private static BossBarSection mergeBossBar(final BossBarSection parent, final BossBarSection child) {
        return new BossBarSection(
                child.enabled(),
                child.text().isBlank() ? parent.text() : child.text(),
                child.color().isBlank() ? parent.color() : child.color(),
                child.style().isBlank() ? parent.style() : child.style(),
                child.progress(),
                child.display().restricted() ? child.display() : parent.display()
        );
    }

    /**
     * Follows the same rules as the boss bar: enabled is the child's, while text and display fall
     * back to the parent's.
     */
    private static ActionBarSection mergeActionBar(final ActionBarSection parent, final ActionBarSection child) {
        return new ActionBarSection(
                child.enabled(),
                child.text().isBlank() ? parent.text() : child.text(),
                child.display().restricted() ? child.display() : parent.display()
        );
    }
}
