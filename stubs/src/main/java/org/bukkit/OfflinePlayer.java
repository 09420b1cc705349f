// Stand-in for the Bukkit API (not the real thing): a player the server knows by UUID, online or not.
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {
    private final UUID id;
    private final String name;

    /** name is null for a UUID that never joined. */
    public OfflinePlayer(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getUniqueId() { return id; }
    public String getName() { return name; }
}
