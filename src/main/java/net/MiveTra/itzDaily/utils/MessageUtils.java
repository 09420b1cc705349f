/*
 * Formats chat text by translating '§' color codes with ChatColor and putting a fixed colored tag
 * in front.
 */
package net.MiveTra.itzDaily.utils;

import net.md_5.bungee.api.ChatColor;

public class MessageUtils {
    /**
     * Translated once when the class loads.
     */
    private static final String PREFIX = colorize("§f[§6I§etz§6D§eaily§f]");

    public static String colorize(String message) {
        return ChatColor.translateAlternateColorCodes('§', message);
    }

    public static String getPrefix() {
        return PREFIX;
    }

    public static String formatMessage(String message) {
        // Callers pass untranslated text.
        return PREFIX + " " + colorize(message);
    }
}
