/*
 * Holds a scoreboard together with two maps keyed by target player UUID: the team name assigned to
 * that target and the last value rendered for it.
 */
package dev.dorvirex.tab.nametag;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.scoreboard.Scoreboard;

public final class NametagState {
    private final Scoreboard scoreboard;
    private final Map<UUID, String> teamNames = new HashMap<>();
    private final Map<UUID, String> renderedValues = new HashMap<>();

    public NametagState(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    public Scoreboard scoreboard() {
        return scoreboard;
    }

    public String teamName(UUID targetId) {
        return teamNames.get(targetId);
    }

    public void putTeamName(UUID targetId, String teamName) {
        teamNames.put(targetId, teamName);
    }

    /**
     * Returns the live map, not a copy, so changes made through it alter this state.
     */
    public Map<UUID, String> teamNames() {
        return teamNames;
    }

    public String renderedValue(UUID targetId) {
        return renderedValues.get(targetId);
    }

    public void putRenderedValue(UUID targetId, String value) {
        renderedValues.put(targetId, value);
    }

    /**
     * Clears both maps for the target so neither keeps a stale entry.
     */
    public void removeTarget(UUID targetId) {
        teamNames.remove(targetId);
        renderedValues.remove(targetId);
    }
}
