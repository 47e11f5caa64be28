package org.bukkit.entity;

/**
 * Stand-in for Paper's HumanEntity, the type of who clicks an inventory.
 */
public interface HumanEntity {
    void closeInventory();
}
