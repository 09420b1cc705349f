// Stand-in for the Bukkit API (not the real thing).
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.InventoryView;

/**
 * No HandlerList here, unlike Bukkit's events.
 */
public class InventoryCloseEvent {
    private final InventoryView view;
    private final HumanEntity player;

    public InventoryCloseEvent(InventoryView view, HumanEntity player) {
        this.view = view;
        this.player = player;
    }

    public InventoryView getView() { return view; }
    public HumanEntity getPlayer() { return player; }
}
