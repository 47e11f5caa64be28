package org.bukkit;

/**
 * Stand-in for Paper's World: only its name. The stand-in server keeps one World per name.
 */
public final class World {
    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
