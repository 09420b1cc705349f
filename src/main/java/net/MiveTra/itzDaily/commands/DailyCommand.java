/*
 * Handles /daily and its tab completion. With no arguments, a player holding itzdaily.open gets
 * the rewards menu. Otherwise the lowercased first argument picks one of nine subcommands; each
 * checks a permission, then the argument count, then parses any numbers and passes the result to
 * the plugin's reward manager before replying with a prefixed message. Tab completion offers the
 * same names filtered by permission and, for later arguments, day numbers, indices, player names
 * or fixed sample text read from the reward manager. Every path returns true, so the server never
 * prints the command's usage line.
 */
package net.MiveTra.itzDaily.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.MiveTra.itzDaily.ItzDaily;
import net.MiveTra.itzDaily.managers.RewardManager;
import net.MiveTra.itzDaily.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class DailyCommand implements CommandExecutor, TabCompleter {

    private final ItzDaily plugin;
    /**
     * Names offered by tab completion only; onCommand matches its own string literals, so a new
     * subcommand has to be added in both places.
     */
    private final List<String> commands = Arrays.asList(
            "reload", "addreward", "removeitem", "listrewards",
            "setdescription", "setmaterial", "addcommand", "removecommand",
            "removeplayerdata"
    );

    public DailyCommand(ItzDaily plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

        // No arguments means opening the menu, which needs a Player, so console is turned away
        // first.
        if (args.length == 0) {
            if (!(sender instanceof Player p)) {
                sender.sendMessage(MessageUtils.colorize("§cConsole cannot open menu!"));
                return true;
            }
            if (p.hasPermission("itzdaily.open"))
                plugin.getDailyRewardGUI().openRewardsMenu(p);
            else
                p.sendMessage(MessageUtils.getPrefix() + " §cNo permission!");
            return true;
        }

        // Lowercased so subcommands match in any case, e.g. "ReLoad" reaches the reload branch;
        // the later arguments keep their case as typed.
        String sub = args[0].toLowerCase();

        // Reload command
        if (sub.equals("reload")) {
            // Reload has its own permission; every other subcommand checks itzdaily.admin.
            if (!sender.hasPermission("itzdaily.reload")) {
                sender.sendMessage(MessageUtils.getPrefix() + " §cNo permission!");
                return true;
            }
            plugin.reload();
            sender.sendMessage(MessageUtils.getPrefix() + " §aReloaded!");
            return true;
        }

        // Add Reward command
        if (sub.equals("addreward")) {
            if (!sender.hasPermission("itzdaily.admin")) {
                sender.sendMessage(MessageUtils.getPrefix() + " §cNo permission!");
                return true;
            }
            // Checked after the permission, so a console sender without admin gets the permission
            // reply rather than this one.
            if (!(sender instanceof Player)) {
                sender.sendMessage("§cMust be a player!");
                return true;
            }

            // At least three arguments are required, but only args[1] is read; the third is the
            // word the usage line asks for.
            if (args.length < 3) {
                sender.sendMessage(MessageUtils.getPrefix() + " §c/addreward <day> hand");
                return true;
            }

            Player p = (Player) sender;
            try {
                // A non-numeric day jumps to the catch below; zero or negative days parse fine and
                // are passed on unchanged.
                int day = Integer.parseInt(args[1]);
                ItemStack item = p.getInventory().getItemInMainHand();

                // An empty hand reads as air, and nothing is stored.
                if (item.getType().isAir()) {
                    p.sendMessage(MessageUtils.getPrefix() + " §cHold an item!");
                    return true;
                }

                // A clone is stored so that later changes to the stack in the player's hand don't
                // alter the saved reward.
                plugin.getRewardManager().addItem(day, item.clone());
                p.sendMessage(MessageUtils.getPrefix() + " §aAdded " + item.getType() + " to day " + day);
            } catch (NumberFormatException e) {
                p.sendMessage(MessageUtils.getPrefix() + " §cDay must be a number!");
            }
            return true;
        }

        // Remove Item command
        if (sub.equals("removeitem")) {
            if (!sender.hasPermission("itzdaily.admin")) {
                sender.sendMessage(MessageUtils.getPrefix() + " §cNo permission!");
                return true;
            }
            // Works from console too. Both numbers must parse, and a failure in either gives the
            // same "Numbers only" reply. The index goes to the manager as typed, while tab
            // completion offers 1-based item positions.
            if (args.length < 3) {
                sender.sendMessage(MessageUtils.getPrefix() + " §c/removeitem <day> <index>");
                return true;
            }

            try {
                int day = Integer.parseInt(args[1]);
                int idx = Integer.parseInt(args[2]);
                plugin.getRewardManager().removeItem(day, idx);
                sender.sendMessage(MessageUtils.getPrefix() + " §aRemoved item " + idx + " from day " + day);
            } catch (NumberFormatException e) {
                sender.sendMessage(MessageUtils.getPrefix() + " §cNumbers only!");
            }
            return true;
        }

        // List Rewards command
        if (sub.equals("listrewards")) {
            if (!sender.hasPermission("itzdaily.admin")) {
                sender.sendMessage(MessageUtils.getPrefix() + " §cNo permission!");
                return true;
            }
            // Only the day is needed; showReward writes the listing straight to the sender.
            if (args.length < 2) {
                sender.sendMessage(MessageUtils.getPrefix() + " §c/listrewards <day>");
                return true;
            }

            try {
                int day = Integer.parseInt(args[1]);
                plugin.getRewardManager().showReward(sender, day);
            } catch (NumberFormatException e) {
                sender.sendMessage(MessageUtils.getPrefix() + " §cNumber pls");
            }
            return true;
        }

        // Set Description command
        if (sub.equals("setdescription")) {
            if (!sender.hasPermission("itzdaily.admin")) {
                sender.sendMessage(MessageUtils.getPrefix() + " §cNo permission!");
                return true;
            }
            if (args.length < 3) {
                sender.sendMessage(MessageUtils.getPrefix() + " §c/setdescription <day> <text> (use | for new line)");
                return true;
            }

            try {
                int day = Integer.parseInt(args[1]);
                // Joins every argument after the day with single spaces, e.g. "/daily
                // setdescription 2 Get|a bonus" gives "Get|a bonus"; the | marks are kept as
                // typed.
                StringBuilder desc = new StringBuilder();
                for (int i = 2; i < args.length; i++) {
                    if (i > 2) desc.append(" ");
                    desc.append(args[i]);
                }
                plugin.getRewardManager().setDesc(day, desc.toString());
                sender.sendMessage(MessageUtils.getPrefix() + " §aDesc set for day " + day);
            } catch (NumberFormatException e) {
                sender.sendMessage(MessageUtils.getPrefix() + " §cDay must be number!");
            }
            return true;
        }

        // Set Material command
        if (sub.equals("setmaterial")) {
            if (!sender.hasPermission("itzdaily.admin")) {
                sender.sendMessage(MessageUtils.getPrefix() + " §cNo permission!");
                return true;
            }
            // Needs a player because the material is taken from the main hand.
            if (!(sender instanceof Player)) {
                sender.sendMessage("§cPlayers only!");
                return true;
            }
            if (args.length < 2) {
                sender.sendMessage(MessageUtils.getPrefix() + " §c/setmaterial <day>");
                return true;
            }

            Player p = (Player) sender;
            try {
                int day = Integer.parseInt(args[1]);
                ItemStack item = p.getInventory().getItemInMainHand();

                if (item.getType().isAir()) {
                    p.sendMessage(MessageUtils.getPrefix() + " §cHold an item!");
                    return true;
                }

                // Only the held item's type is stored, not its amount or other data.
                plugin.getRewardManager().setMat(day, item.getType());
                p.sendMessage(MessageUtils.getPrefix() + " §aSet material to " + item.getType());
            } catch (NumberFormatException e) {
                p.sendMessage(MessageUtils.getPrefix() + " §cNumber pls");
            }
            return true;
        }

        // Add Command command
        if (sub.equals("addcommand")) {
            if (!sender.hasPermission("itzdaily.admin")) {
                sender.sendMessage(MessageUtils.getPrefix() + " §cNo permission!");
                return true;
            }
            if (args.length < 3) {
                sender.sendMessage(MessageUtils.getPrefix() + " §c/addcommand <day> <command>");
                return true;
            }

            try {
                int day = Integer.parseInt(args[1]);
                // Joined the same way as the description, so "/daily addcommand 1 give %player%
                // diamond 1" stores "give %player% diamond 1" with the placeholder left literal.
                StringBuilder cmdBuilder = new StringBuilder();
                for (int i = 2; i < args.length; i++) {
                    if (i > 2) cmdBuilder.append(" ");
                    cmdBuilder.append(args[i]);
                }
                plugin.getRewardManager().addCmd(day, cmdBuilder.toString());
                sender.sendMessage(MessageUtils.getPrefix() + " §aCommand added to day " + day);
            } catch (NumberFormatException e) {
                sender.sendMessage(MessageUtils.getPrefix() + " §cDay must be number!");
            }
            return true;
        }

        // Remove Command command
        if (sub.equals("removecommand")) {
            if (!sender.hasPermission("itzdaily.admin")) {
                sender.sendMessage(MessageUtils.getPrefix() + " §cNo permission!");
                return true;
            }
            if (args.length < 3) {
                sender.sendMessage(MessageUtils.getPrefix() + " §c/removecommand <day> <index>");
                return true;
            }

            try {
                int day = Integer.parseInt(args[1]);
                // The index is passed as typed; tab completion offers 0-based command positions
                // here, unlike removeitem.
                int idx = Integer.parseInt(args[2]);
                plugin.getRewardManager().removeCmd(day, idx);
                sender.sendMessage(MessageUtils.getPrefix() + " §aRemoved command " + idx + " from day " + day);
            } catch (NumberFormatException e) {
                sender.sendMessage(MessageUtils.getPrefix() + " §cNumbers only!");
            }
            return true;
        }

        // Remove Player Data command
        if (sub.equals("removeplayerdata")) {
            if (!sender.hasPermission("itzdaily.admin")) {
                sender.sendMessage(MessageUtils.getPrefix() + " §cNo permission!");
                return true;
            }

            // Needs a player name and a mode; the mode is lowercased, the name is not.
            if (args.length < 3) {
                sender.sendMessage(MessageUtils.getPrefix() + " §c/removeplayerdata <player> <currentstreak/full>");
                return true;
            }

            String targetName = args[1];
            String type = args[2].toLowerCase();
            UUID targetId = null;
            String realName = null;

            // An online player is tried first. Otherwise the manager's stored names are compared
            // case-insensitively, the first match wins, and realName keeps the stored spelling for
            // the reply.
            Player online = Bukkit.getPlayer(targetName);
            if (online != null) {
                targetId = online.getUniqueId();
                realName = online.getName();
            } else {
                // look up the name among the stored players
                for (Map.Entry<UUID, String> entry : plugin.getRewardManager().getAllNames().entrySet()) {
                    if (entry.getValue().equalsIgnoreCase(targetName)) {
                        targetId = entry.getKey();
                        realName = entry.getValue();
                        break;
                    }
                }
            }

            // Covers both a failed online lookup and no stored name matching.
            if (targetId == null) {
                sender.sendMessage(MessageUtils.getPrefix() + " §cPlayer not found: " + targetName);
                return true;
            }

            // The player is found before the mode is checked, so an unknown player is reported
            // even when the mode is also invalid.
            if (type.equals("currentstreak")) {
                plugin.getRewardManager().resetStreak(targetId);
                sender.sendMessage(MessageUtils.getPrefix() + " §aReset " + realName + " to day 1");
            }
            else if (type.equals("full")) {
                plugin.getRewardManager().wipePlayer(targetId);
                sender.sendMessage(MessageUtils.getPrefix() + " §aWiped all data for " + realName);
            }
            else {
                sender.sendMessage(MessageUtils.getPrefix() + " §cUse 'currentstreak' or 'full'");
            }
            return true;
        }

        // default if nothing matches
        sender.sendMessage(MessageUtils.getPrefix() + " §cUnknown subcommand. Try /daily");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command cmd, String alias, String[] args) {

        List<String> result = new ArrayList<>();

        // While the first word is being typed, only subcommands starting with that prefix and
        // allowed for the sender are offered; a sender with only itzdaily.reload sees just
        // "reload".
        if (args.length == 1) {
            String partial = args[0].toLowerCase();
            for (String c : commands) {
                if (c.startsWith(partial) && hasPerm(sender, c))
                    result.add(c);
            }
        }
        else if (args.length >= 2) {
            String sub = args[0].toLowerCase();

            // Each branch keys on the subcommand and on which argument is being typed; any other
            // combination, such as a fourth argument, leaves the list empty.
            if (sub.equals("addreward") && args.length == 2) {
                addDayNumbers(result, args[1]);
            }
            else if (sub.equals("addreward") && args.length == 3) {
                if ("hand".startsWith(args[2].toLowerCase()))
                    result.add("hand");
            }
            else if (sub.equals("removeitem") && args.length == 2) {
                addDayNumbers(result, args[1]);
            }
            else if (sub.equals("removeitem") && args.length == 3) {
                addItemIndices(result, args);
            }
            else if (sub.equals("listrewards") && args.length == 2) {
                addDayNumbers(result, args[1]);
            }
            else if (sub.equals("setdescription") && args.length == 2) {
                addDayNumbers(result, args[1]);
            }
            else if (sub.equals("setdescription") && args.length == 3) {
                // A fixed sample, added whatever has been typed so far.
                result.add("your|description|here");
            }
            else if (sub.equals("setmaterial") && args.length == 2) {
                addDayNumbers(result, args[1]);
            }
            else if (sub.equals("addcommand") && args.length == 2) {
                addDayNumbers(result, args[1]);
            }
            else if (sub.equals("addcommand") && args.length == 3) {
                // Fixed examples, offered without filtering by the typed text.
                result.add("give %player% diamond 1");
                result.add("xp add %player% 100");
                result.add("broadcast %player% claimed!");
            }
            else if (sub.equals("removecommand") && args.length == 2) {
                addDayNumbers(result, args[1]);
            }
            else if (sub.equals("removecommand") && args.length == 3) {
                addCommandIndices(result, args);
            }
            else if (sub.equals("removeplayerdata") && args.length == 2) {
                addPlayerNames(result, args[1]);
            }
            else if (sub.equals("removeplayerdata") && args.length == 3) {
                if ("currentstreak".startsWith(args[2].toLowerCase()))
                    result.add("currentstreak");
                if ("full".startsWith(args[2].toLowerCase()))
                    result.add("full");
            }
        }

        // Sorted as strings, so when the maximum day is above 9 the days come out as 1, 10, 11, 2
        // and so on.
        Collections.sort(result);
        return result;
    }

    /**
     * Mirrors the permission checks in onCommand, so completion hides subcommands the sender
     * couldn't run.
     */
    private boolean hasPerm(CommandSender sender, String cmd) {
        if (cmd.equals("reload"))
            return sender.hasPermission("itzdaily.reload");
        return sender.hasPermission("itzdaily.admin");
    }

    /**
     * Offers days 1 through getMax() whose decimal text starts with the typed prefix, e.g. a
     * maximum of 12 with prefix "1" gives 1, 10, 11 and 12. A maximum below 1 gives nothing.
     */
    private void addDayNumbers(List<String> list, String current) {
        int max = plugin.getRewardManager().getMax();
        for (int i = 1; i <= max; i++) {
            String day = String.valueOf(i);
            if (day.startsWith(current)) {
                list.add(day);
            }
        }
    }

    /**
     * Online names come first, then stored names; both are matched on a case-insensitive prefix.
     */
    private void addPlayerNames(List<String> list, String current) {
        // get online players
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.getName().toLowerCase().startsWith(current.toLowerCase()))
                list.add(p.getName());
        }

        // get offline names from cache
        for (String name : plugin.getRewardManager().getAllNames().values()) {
            // The duplicate check compares exact strings, so a stored name differing only in case
            // from an online one is listed twice.
            if (name.toLowerCase().startsWith(current.toLowerCase())) {
                // dont add duplicates
                if (!list.contains(name)) list.add(name);
            }
        }
    }

    /**
     * Offers 1-based positions, 1 up to the size of the day's custom items, filtered by the typed
     * prefix. A non-numeric day or a day with no reward gives nothing.
     */
    private void addItemIndices(List<String> list, String[] args) {
        try {
            int day = Integer.parseInt(args[1]);
            RewardManager rm = plugin.getRewardManager();
            RewardManager.DailyReward reward = rm.getReward(day);

            if (reward != null) {
                int count = reward.getCustomItems().size();
                for (int i = 1; i <= count; i++) {
                    String idx = String.valueOf(i);
                    if (idx.startsWith(args[2])) list.add(idx);
                }
            }
        } catch (NumberFormatException e) {
            // invalid day number, just ignore
        }
    }

    /**
     * Same as addItemIndices, but over the day's commands and counting from 0, e.g. three commands
     * give 0, 1 and 2.
     */
    private void addCommandIndices(List<String> list, String[] args) {
        try {
            int day = Integer.parseInt(args[1]);
            RewardManager rm = plugin.getRewardManager();
            RewardManager.DailyReward reward = rm.getReward(day);

            if (reward != null) {
                int count = reward.getCommands().size();
                for (int i = 0; i < count; i++) { // command indices start at 0
                    String idx = String.valueOf(i);
                    if (idx.startsWith(args[2])) list.add(idx);
                }
            }
        } catch (NumberFormatException e) {
        }
    }
}
