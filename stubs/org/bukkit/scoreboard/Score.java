package org.bukkit.scoreboard;

import net.kyori.adventure.text.Component;

/**
 * Stand-in for Paper's Score: a number and the custom name shown in its place.
 */
public class Score {
    public int score;
    public Component customName;

    public void setScore(int score) {
        this.score = score;
    }

    public void customName(Component customName) {
        this.customName = customName;
    }
}
