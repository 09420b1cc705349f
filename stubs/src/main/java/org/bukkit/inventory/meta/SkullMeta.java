// Stand-in for the Bukkit API (not the real thing): a player head's meta.
package org.bukkit.inventory.meta;

import org.bukkit.OfflinePlayer;

public class SkullMeta extends ItemMeta {
    private OfflinePlayer owner;

    public boolean setOwningPlayer(OfflinePlayer player) {
        owner = player;
        return true;
    }
}
