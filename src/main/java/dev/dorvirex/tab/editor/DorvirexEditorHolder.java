/*
 * Marks an inventory as the editor menu so click handlers can recognise it by holder type; the
 * inventory is attached after creation, because creating it needs the holder first.
 */
package dev.dorvirex.tab.editor;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.jetbrains.annotations.NotNull;

public final class DorvirexEditorHolder implements InventoryHolder {
    private Inventory inventory;

    public void setInventory(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public @NotNull Inventory getInventory() {
        if (inventory == null) {
            throw new IllegalStateException("Inventory has not been assigned");
        }
        return inventory;
    }
}
