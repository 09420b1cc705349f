// Stand-in for the Bukkit API (not the real thing): who clicks or closes a menu.
package org.bukkit.entity;

import java.util.UUID;

public interface HumanEntity {
    UUID getUniqueId();
}
