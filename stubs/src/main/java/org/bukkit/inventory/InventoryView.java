// Stand-in for Paper's API: only what Acc calls.
package org.bukkit.inventory;

public interface InventoryView {
    Inventory getTopInventory();
}
