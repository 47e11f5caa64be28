package org.bukkit.inventory;

import net.kyori.adventure.text.Component;

/**
 * Stand-in for Paper's Inventory: a holder, a title and a row of item slots.
 */
public class Inventory {
    private final InventoryHolder holder;
    public final Component title;
    public final ItemStack[] items;

    public Inventory(InventoryHolder holder, int size, Component title) {
        this.holder = holder;
        this.title = title;
        this.items = new ItemStack[size];
    }

    public InventoryHolder getHolder(boolean useSnapshot) {
        return holder;
    }

    public void setItem(int index, ItemStack item) {
        items[index] = item;
    }
}
