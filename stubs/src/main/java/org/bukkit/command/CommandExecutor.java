// Stand-in for the Bukkit API (not the real thing).
package org.bukkit.command;

public interface CommandExecutor {
    /** Returning false makes the server show the command's usage. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
