// Stand-in for the Bukkit API (not the real thing): the sounds that ItzDaily plays.
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO, BLOCK_NOTE_BLOCK_PLING, BLOCK_CHEST_OPEN, BLOCK_CHEST_CLOSE
}
