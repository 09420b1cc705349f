// Stand-in for the Bukkit API (not the real thing): a stack of one material, with an optional display name and lore.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() { return type; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public int getMaxStackSize() { return type.getMaxStackSize(); }
    public boolean hasItemMeta() { return !metaMap().isEmpty(); }
    public void setItemMeta(ItemMeta meta) { this.meta = meta; }

    /** null for AIR; a player head has a SkullMeta. */
    public ItemMeta getItemMeta() {
        if (meta == null && !type.isAir()) meta = type == Material.PLAYER_HEAD ? new SkullMeta() : new ItemMeta();
        return meta;
    }

    /** Same material and same name and lore; the amounts may differ. */
    public boolean isSimilar(ItemStack other) {
        return other != null && other.type == type && Objects.equals(other.metaMap(), metaMap());
    }

    @Override
    public ItemStack clone() {
        return deserialize(serialize());
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        if (amount != 1) map.put("amount", amount);
        if (hasItemMeta()) map.put("meta", metaMap());
        return map;
    }

    /** Takes what serialize gave, or the same read back from a config file, where meta is a section. */
    public static ItemStack deserialize(Map<String, Object> map) {
        Material type = Material.getMaterial(String.valueOf(map.get("type")));
        if (type == null) throw new IllegalArgumentException("Unknown item type: " + map.get("type"));
        ItemStack item = new ItemStack(type, map.get("amount") instanceof Number number ? number.intValue() : 1);
        ConfigurationSection holder = new ConfigurationSection();
        holder.set("meta", map.get("meta"));
        ConfigurationSection stored = holder.getConfigurationSection("meta");
        if (stored != null) {
            ItemMeta meta = item.getItemMeta();
            meta.setDisplayName(stored.getString("display-name"));
            if (stored.isList("lore")) meta.setLore(stored.getStringList("lore"));
        }
        return item;
    }

    private Map<String, Object> metaMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        if (meta != null && meta.hasDisplayName()) map.put("display-name", meta.getDisplayName());
        if (meta != null && meta.hasLore()) map.put("lore", new ArrayList<>(meta.getLore()));
        return map;
    }
}
