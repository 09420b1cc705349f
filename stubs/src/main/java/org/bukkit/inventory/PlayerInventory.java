// Stand-in for the Bukkit API (not the real thing): a player's 36 storage slots; slot 0 is the main hand.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {

    public PlayerInventory() {
        super(36, "Inventory");
    }

    /** An AIR stack when the hand is empty. */
    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(0);
        return held != null ? held : new ItemStack(Material.AIR);
    }

    /** Tops up similar stacks to their max stack size, then fills empty slots; what does not fit is lost. */
    public void addItem(ItemStack... stacks) {
        for (ItemStack stack : stacks) {
            int left = stack.getAmount();
            for (int i = 0; i < getSize() && left > 0; i++) {
                ItemStack slot = getItem(i);
                if (slot != null && slot.isSimilar(stack)) {
                    int moved = Math.max(0, Math.min(left, slot.getMaxStackSize() - slot.getAmount()));
                    slot.setAmount(slot.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int i = 0; i < getSize() && left > 0; i++) {
                if (getItem(i) == null || getItem(i).getType().isAir()) {
                    ItemStack put = stack.clone();
                    put.setAmount(Math.min(left, stack.getMaxStackSize()));
                    setItem(i, put);
                    left -= put.getAmount();
                }
            }
        }
    }
}
