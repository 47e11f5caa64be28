package org.bukkit.scoreboard;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.Component;

/**
 * Stand-in for Paper's Objective: a display name, a slot and a score per entry.
 */
public class Objective {
    private final Scoreboard scoreboard;
    private final String name;
    public Component displayName;
    public DisplaySlot displaySlot;
    public final Map<String, Score> scores = new LinkedHashMap<>();

    Objective(Scoreboard scoreboard, String name, Component displayName) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public void setDisplaySlot(DisplaySlot slot) {
        this.displaySlot = slot;
    }

    public Score getScore(String entry) {
        return scores.computeIfAbsent(entry, key -> new Score());
    }

    /**
     * The objective keeps working afterwards here, where Paper throws IllegalStateException on an
     * unregistered objective.
     */
    public void unregister() {
        scoreboard.objectives.remove(name);
    }
}
