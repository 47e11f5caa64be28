package org.bukkit.scoreboard;

import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

/**
 * Stand-in for Paper's Team. An entry is on at most one team of a scoreboard.
 */
public class Team {
    private final Scoreboard scoreboard;
    public final String name;
    public Component prefix = Component.empty();
    public Component suffix = Component.empty();
    public NamedTextColor color;
    public final Map<Option, OptionStatus> options = new EnumMap<>(Option.class);
    public final Set<String> entries = new LinkedHashSet<>();

    Team(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public void prefix(Component prefix) {
        this.prefix = prefix;
    }

    public void suffix(Component suffix) {
        this.suffix = suffix;
    }

    public void color(NamedTextColor color) {
        this.color = color;
    }

    public void setOption(Option option, OptionStatus status) {
        options.put(option, status);
    }

    public void addEntry(String entry) {
        scoreboard.teams.values().forEach(team -> team.entries.remove(entry));
        entries.add(entry);
    }

    /**
     * The team keeps working afterwards here, where Paper throws IllegalStateException on an
     * unregistered team.
     */
    public void unregister() {
        scoreboard.teams.remove(name);
    }

    public enum Option {
        NAME_TAG_VISIBILITY, COLLISION_RULE
    }

    public enum OptionStatus {
        ALWAYS, NEVER, FOR_OTHER_TEAMS, FOR_OWN_TEAM
    }
}
