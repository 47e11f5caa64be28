package org.bukkit.scoreboard;

/**
 * Stand-in for Paper's Criteria: only the dummy criterion.
 */
public interface Criteria {
    Criteria DUMMY = new Criteria() {
    };
}
