// Stand-in for Paper's API: only what Acc calls.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.GameMode;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

import java.net.InetSocketAddress;

// Prints one line, headed by the player's name, for each thing done to them.
public class Player implements Entity, CommandSender {

    private final String name;
    private final InetSocketAddress address;
    private final Inventory ownInventory = new Inventory(36, Component.text("Inventory"));
    private Inventory open;
    private Component displayName;

    public Player(String name, InetSocketAddress address) {
        this.name = name;
        this.address = address;
        this.displayName = Component.text(name);
    }

    private void print(String what) {
        Server.current.out.println(name + ": " + what);
    }

    public String getName() {
        return name;
    }

    public void sendMessage(Component message) {
        print("message " + Server.plain(message));
    }

    public void playSound(Entity entity, Sound sound, float volume, float pitch) {
        print("sound " + sound);
    }

    public void setGameMode(GameMode mode) {
        print("game mode " + mode);
    }

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
        print("display name " + Server.plain(displayName));
    }

    public void kick(Component reason) {
        print("kicked " + Server.plain(reason));
        Server.current.quit(this);
    }

    public void openInventory(Inventory inventory) {
        open = inventory;
        print("opened " + inventory);
    }

    public void closeInventory() {
        open = null;
        print("closed inventory");
    }

    /**
     * With nothing open, the top inventory here is the player's own 36-slot inventory, whereas in
     * Bukkit it is the crafting grid.
     */
    public InventoryView getOpenInventory() {
        return () -> open == null ? ownInventory : open;
    }

    public Spigot spigot() {
        return () -> address;
    }

    public World getWorld() {
        return () -> "world";
    }

    public interface Spigot {
        InetSocketAddress getRawAddress();
    }
}
