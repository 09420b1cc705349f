// Stand-in for the Bukkit API (not the real thing): a player of the stand-in server; what it is sent prints as a line to that player.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;

public class Player extends OfflinePlayer implements CommandSender, HumanEntity {
    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView openView;

    public Player(UUID id, String name) {
        super(id, name);
    }

    public boolean isOnline() { return Bukkit.getPlayer(getUniqueId()) == this; }
    public boolean hasPermission(String node) { return Bukkit.getServer().hasPermission(getUniqueId(), node); }
    public void sendMessage(String message) { Bukkit.getServer().print("[to " + getName() + "] " + message); }
    public Location getLocation() { return new Location(); }
    public PlayerInventory getInventory() { return inventory; }

    /**
     * Bukkit plays the sound at that location with that volume and pitch; this stub ignores all
     * three and only prints the sound's name.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        Bukkit.getServer().print("[sound " + getName() + "] " + sound);
    }

    /** The open menu, or null. */
    public InventoryView getOpenInventory() { return openView; }

    public InventoryView openInventory(Inventory menu) {
        closeInventory();
        openView = new InventoryView(menu);
        return openView;
    }

    public void closeInventory() {
        if (openView == null) return;
        InventoryView closed = openView;
        openView = null;
        Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(closed, this));
    }
}
