package org.bukkit.inventory.meta;

import net.kyori.adventure.text.Component;

/**
 * Stand-in for Paper's ItemMeta: only the display name.
 */
public class ItemMeta {
    private Component displayName;

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }
}
