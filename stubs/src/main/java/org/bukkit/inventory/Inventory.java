// Stand-in for Paper's API: only what Acc calls.
package org.bukkit.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.Server;

public class Inventory {

    private final ItemStack[] items;
    private final Component title;

    public Inventory(int size, Component title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    public ItemStack[] getContents() {
        return items.clone();
    }

    // Like Paper's, it puts copies of the items in.
    public void setContents(ItemStack[] contents) {
        // A shorter array throws here, where Paper empties the slots past it.
        for (int slot = 0; slot < items.length; slot++) {
            items[slot] = contents[slot] == null ? null : contents[slot].clone();
        }
    }

    // The title, then a row of item names for every 9 slots, each row headed by its first slot.
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(Server.plain(title));
        for (int slot = 0; slot < items.length; slot++) {
            text.append(slot % 9 == 0 ? "\n  " + slot + ":" : "").append(' ').append(items[slot]);
        }
        return text.toString();
    }
}
