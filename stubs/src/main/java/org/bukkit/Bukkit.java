// Stand-in for Paper's API: only what Acc calls.
package org.bukkit;

import net.kyori.adventure.text.Component;
import org.bukkit.inventory.Inventory;

public final class Bukkit {

    public static Inventory createInventory(Object owner, int size, Component title) {
        return new Inventory(size, title);
    }
}
