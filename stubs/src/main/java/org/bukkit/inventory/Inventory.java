// Stand-in for the Bukkit API (not the real thing): numbered slots, each empty (null) or holding a stack.
package org.bukkit.inventory;

import java.util.Arrays;

public class Inventory {
    private final ItemStack[] slots;
    private final String title;

    public Inventory(int size, String title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() { return slots.length; }
    public String getTitle() { return title; }
    public ItemStack getItem(int slot) { return slots[slot]; }
    public void setItem(int slot, ItemStack item) { slots[slot] = item; }
    public void clear() { Arrays.fill(slots, null); }
}
