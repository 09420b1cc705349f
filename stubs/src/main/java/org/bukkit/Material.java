// Stand-in for the Bukkit API (not the real thing): the materials that ItzDaily and its default rewards name, and a few ordinary items.
package org.bukkit;

public enum Material {
    AIR, STONE, DIRT, COBBLESTONE, OAK_LOG, BREAD, CHEST, PAPER, IRON_INGOT, GOLD_INGOT, DIAMOND, EMERALD,
    NETHERITE_INGOT, DIAMOND_BLOCK, GOLD_BLOCK, PLAYER_HEAD,
    BLACK_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE, LIGHT_GRAY_DYE, LIME_DYE, YELLOW_DYE, RED_DYE,
    ENDER_PEARL(16), EGG(16), DIAMOND_SWORD(1);

    private final int maxStackSize;

    Material() {
        this(64);
    }

    Material(int maxStackSize) {
        this.maxStackSize = maxStackSize;
    }

    public boolean isAir() { return this == AIR; }
    public int getMaxStackSize() { return maxStackSize; }

    /** The material of exactly that name, or null. */
    public static Material getMaterial(String name) {
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
