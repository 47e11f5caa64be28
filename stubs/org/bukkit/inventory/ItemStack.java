package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Stand-in for Paper's ItemStack: a material and its meta.
 */
public class ItemStack {
    public final Material material;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material material) {
        this.material = material;
    }

    /**
     * Gives back the stored meta object itself, where Paper returns a copy.
     */
    public ItemMeta getItemMeta() {
        return meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }
}
