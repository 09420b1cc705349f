/*
 * Keeps each player's daily-reward progress in in-memory maps mirrored to the plugin config's
 * players section, and builds the per-day rewards from its rewards section. The constructor runs
 * loadConfig, which reads mode, cooldown and streak settings and then reloads player data; the
 * reward map stays empty until loadRewards is called, which should come after loadConfig because
 * default rewards are generated up to maxDays. claim checks streak timeout, day, cooldown and
 * inventory space before running commands and adding items, then advances the day and writes all
 * players back. The admin editors change the config, save it and call loadRewards to rebuild the
 * reward map.
 */
package net.MiveTra.itzDaily.managers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.MiveTra.itzDaily.ItzDaily;
import net.MiveTra.itzDaily.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class RewardManager {

    // ==================== INSTANCE VARIABLES ====================
    
    private final ItzDaily plugin;
    /**
     * Reward definitions keyed by day number, rebuilt from config by loadRewards; a day with no
     * entry cannot be claimed.
     */
    private final Map<Integer, DailyReward> rewards = new HashMap<>();
    /**
     * Next claimable day per player; a player with no entry counts as day 1 wherever this map is
     * read.
     */
    private final Map<UUID, Integer> days = new HashMap<>();
    /**
     * Epoch milliseconds of each player's last successful claim; 0 or absent means never claimed,
     * which skips the cooldown check.
     */
    private final Map<UUID, Long> lastClaims = new HashMap<>();
    /**
     * Epoch milliseconds from which the streak timeout is measured; claim sets it to claim time
     * plus cooldown, and resets set it to the reset time.
     */
    private final Map<UUID, Long> unlockTimes = new HashMap<>();
    private final Map<UUID, String> names = new HashMap<>();
    /**
     * Highest day each player has claimed; claim only raises it, and only wipePlayer or a reload
     * from config removes it.
     */
    private final Map<UUID, Integer> bestDays = new HashMap<>();
    
    /**
     * loadConfig normalizes this to 7days, 14days or 30days, whatever spelling the config used.
     */
    private String currentMode = "30days";
    private int maxDays = 30;
    /**
     * These defaults hold only until loadConfig runs from the constructor.
     */
    private long cooldownMs = 24 * 60 * 60 * 1000L;
    private boolean useCustomMats = false;
    private boolean loseStreak = false;
    private long streakTimeoutMs = 24 * 60 * 60 * 1000L;
    
    // ==================== CONSTRUCTOR ====================
    
    public RewardManager(ItzDaily plugin) {
        this.plugin = plugin;
        loadConfig();
    }
    
    // ==================== CONFIG LOADING ====================
    
    public void loadConfig() {
        FileConfiguration cfg = plugin.getConfig();
        
        currentMode = cfg.getString("mode", "30days");
        // Matching ignores case and accepts the short forms; any other value, such as 21days,
        // falls back to 30 days.
        String low = currentMode.toLowerCase();
        
        if (low.equals("7days") || low.equals("7d")) {
            maxDays = 7;
            currentMode = "7days";
        } else if (low.equals("14days") || low.equals("14d")) {
            maxDays = 14;
            currentMode = "14days";
        } else {
            maxDays = 30;
            currentMode = "30days";
        }
        
        int hours = cfg.getInt("cooldown.hours", 24);
        int mins = cfg.getInt("cooldown.minutes", 0);
        // Example: hours 1 and minutes 30 give 3,600,000 + 1,800,000 = 5,400,000 ms; the 60L makes
        // the arithmetic long, so large hour counts do not overflow int.
        cooldownMs = (hours * 60L * 60 * 1000) + (mins * 60L * 1000);
        // A zero or negative total, such as hours 0 and minutes 0, falls back to 24 hours rather
        // than disabling the cooldown.
        if (cooldownMs <= 0) cooldownMs = 24L * 60 * 60 * 1000;
        
        useCustomMats = cfg.getBoolean("use-custom-materials", false);
        loseStreak = cfg.getBoolean("reset-streak-on-miss", false);
        
        int sh = cfg.getInt("streak-timeout.hours", 24);
        int sm = cfg.getInt("streak-timeout.minutes", 0);
        // Same conversion as the cooldown, but this window is measured from the unlock time, not
        // from the last claim.
        streakTimeoutMs = (sh * 60L * 60 * 1000) + (sm * 60L * 1000);
        if (streakTimeoutMs <= 0) streakTimeoutMs = 24L * 60 * 60 * 1000;
        
        // Every config reload also clears the in-memory player progress and rereads it from the
        // players section.
        loadPlayerData();
    }
    
    public void loadRewards() {
        // Clearing first means days removed from the config also disappear from the map after a
        // reload.
        rewards.clear();
        FileConfiguration cfg = plugin.getConfig();
        
        ConfigurationSection sec = cfg.getConfigurationSection("rewards");
        // With no rewards section at all, defaults for days 1 to maxDays are written and saved,
        // and the section is then read again from the updated config.
        if (sec == null) {
            makeDefaultRewards();
            plugin.saveConfig();
            sec = plugin.getConfig().getConfigurationSection("rewards");
        }
        
        // Each key must be a day number; any other key is logged and skipped without stopping the
        // loop.
        for (String key : sec.getKeys(false)) {
            try {
                int day = Integer.parseInt(key);
                
                List<String> cmdList = new ArrayList<>();
                // Commands may be a list, a single string, or the single-string key command; the
                // first form found wins, and if none is present the list is empty.
                if (sec.isList(key + ".commands")) {
                    cmdList = sec.getStringList(key + ".commands");
                } else if (sec.isString(key + ".commands")) {
                    cmdList.add(sec.getString(key + ".commands"));
                } else if (sec.isString(key + ".command")) {
                    cmdList.add(sec.getString(key + ".command"));
                }
                
                List<String> descList = new ArrayList<>();
                if (sec.isList(key + ".custom-description")) {
                    descList = sec.getStringList(key + ".custom-description");
                } else if (sec.isString(key + ".custom-description")) {
                    String raw = sec.getString(key + ".custom-description");
                    // A single string containing pipes becomes several lines, e.g. a|b gives the
                    // two lines a and b, the same convention setDesc writes with.
                    if (raw.contains("|")) {
                        descList.addAll(Arrays.asList(raw.split("\\|")));
                    } else {
                        descList.add(raw);
                    }
                } else {
                    // Without custom-description the plain description key is used, defaulting to
                    // one generic line.
                    descList.add(sec.getString(key + ".description", "Daily reward"));
                }
                
                // Material names must match the enum name exactly, e.g. DIAMOND; unknown names
                // fall back to CHEST.
                Material mat = Material.getMaterial(sec.getString(key + ".material", "CHEST"));
                if (mat == null) mat = Material.CHEST;
                
                List<ItemStack> items = new ArrayList<>();
                // The items section holds item1, item2 and so on; item-data is the older
                // single-item form and is read only when items is absent.
                if (sec.contains(key + ".items")) {
                    ConfigurationSection itemSec = sec.getConfigurationSection(key + ".items");
                    if (itemSec != null) {
                        for (String ik : itemSec.getKeys(false)) {
                            ItemStack it = loadItem(itemSec.getConfigurationSection(ik));
                            // Entries that fail to deserialize or are air are dropped, so a day
                            // can end up with fewer items than keys.
                            if (it != null && it.getType() != Material.AIR) items.add(it);
                        }
                    }
                } else if (sec.contains(key + ".item-data")) {
                    ItemStack it = loadItem(sec.getConfigurationSection(key + ".item-data"));
                    if (it != null && it.getType() != Material.AIR) items.add(it);
                }
                
                // A later key that parses to the same day, such as 07 after 7, replaces the
                // earlier entry.
                rewards.put(day, new DailyReward(day, cmdList, descList, mat, items));
                
            } catch (NumberFormatException e) {
                plugin.getLogger().warning("Bad day number: " + key);
            }
        }
        
        plugin.getLogger().info("Loaded " + rewards.size() + " rewards");
    }
    
    /**
     * Defaults are written only for days missing from the config, so existing days keep their
     * settings; days 1, 7, 14 and 30 get special rewards and every other day gets one iron ingot,
     * and in 7- or 14-day mode day 30 is never written.
     */
    private void makeDefaultRewards() {
        FileConfiguration cfg = plugin.getConfig();
        for (int d = 1; d <= maxDays; d++) {
            String path = "rewards." + d;
            if (cfg.contains(path)) continue;
            
            if (d == 1) {
                cfg.set(path + ".commands", Arrays.asList("give %player% diamond 1", "xp add %player% 100"));
                cfg.set(path + ".custom-description", Arrays.asList("§7Get §e1 Diamond §7and §e100 XP", "§7to start your journey!", "§7Thanks for joining!"));
                cfg.set(path + ".material", "DIAMOND");
            } else if (d == 7) {
                cfg.set(path + ".commands", Arrays.asList("give %player% emerald 5", "give %player% diamond 2"));
                cfg.set(path + ".custom-description", Arrays.asList("§7§lWEEK 1 COMPLETE!", "§7Get §e5 Emeralds §7and §e2 Diamonds", "§7Great job!"));
                cfg.set(path + ".material", "EMERALD");
            } else if (d == 14) {
                cfg.set(path + ".commands", Arrays.asList("give %player% netherite_ingot 1", "give %player% diamond 5"));
                cfg.set(path + ".custom-description", Arrays.asList("§7§lWEEK 2 COMPLETE!", "§7Get §e1 Netherite Ingot §7and §e5 Diamonds", "§72 weeks done!"));
                cfg.set(path + ".material", "NETHERITE_INGOT");
            } else if (d == 30) {
                cfg.set(path + ".commands", Arrays.asList("give %player% diamond_block 1", "give %player% netherite_ingot 3", "xp add %player% 1000"));
                cfg.set(path + ".custom-description", Arrays.asList("§7§l★ MONTH COMPLETE! ★", "§7Get §e1 Diamond Block§7, §e3 Netherite§7, §e1000 XP", "§7Thanks!"));
                cfg.set(path + ".material", "DIAMOND_BLOCK");
            } else {
                cfg.set(path + ".commands", Arrays.asList("give %player% iron_ingot 1"));
                cfg.set(path + ".custom-description", Arrays.asList("§7Get §e1 Iron Ingot", "§7Day " + d + " of " + maxDays));
                cfg.set(path + ".material", "IRON_INGOT");
            }
        }
        plugin.saveConfig();
    }
    
    // ==================== DATA MANAGEMENT ====================
    
    private void loadPlayerData() {
        FileConfiguration cfg = plugin.getConfig();
        // All five maps are cleared before reading, so players removed from the file do not linger
        // in memory.
        days.clear();
        lastClaims.clear();
        unlockTimes.clear();
        names.clear();
        bestDays.clear();
        
        // A missing section is created and saved, leaving every map empty.
        if (!cfg.contains("players")) {
            cfg.createSection("players");
            plugin.saveConfig();
            plugin.getLogger().info("Created players section");
            return;
        }
        
        ConfigurationSection ps = cfg.getConfigurationSection("players");
        if (ps != null) {
            for (String uid : ps.getKeys(false)) {
                try {
                    UUID uuid = UUID.fromString(uid);
                    // Missing fields default to day 1, never claimed, name Unknown and best day 1.
                    days.put(uuid, ps.getInt(uid + ".day", 1));
                    lastClaims.put(uuid, ps.getLong(uid + ".lastClaim", 0));
                    // dayUnlock falls back to the lastClaim stored one line earlier, so entries
                    // without dayUnlock measure the streak from their last claim.
                    unlockTimes.put(uuid, ps.getLong(uid + ".dayUnlock", lastClaims.getOrDefault(uuid, 0L)));
                    names.put(uuid, ps.getString(uid + ".name", "Unknown"));
                    bestDays.put(uuid, ps.getInt(uid + ".highestDay", 1));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Bad UUID: " + uid);
                }
            }
        }
        plugin.getLogger().info("Loaded " + days.size() + " players");
    }
    
    private void savePlayerData() {
        FileConfiguration cfg = plugin.getConfig();
        // The whole players section is replaced, so only players with an entry in days are
        // written.
        cfg.set("players", null);
        ConfigurationSection ps = cfg.createSection("players");
        for (Map.Entry<UUID, Integer> e : days.entrySet()) {
            UUID id = e.getKey();
            String uid = id.toString();
            ps.set(uid + ".day", e.getValue());
            ps.set(uid + ".lastClaim", lastClaims.getOrDefault(id, 0L));
            ps.set(uid + ".dayUnlock", unlockTimes.getOrDefault(id, 0L));
            // getName runs for every player even when a name is cached, because getOrDefault
            // evaluates its argument first.
            ps.set(uid + ".name", names.getOrDefault(id, getName(id)));
            // When no best day is stored, the current day value is written in its place.
            ps.set(uid + ".highestDay", bestDays.getOrDefault(id, e.getValue()));
        }
        // This saves the whole plugin config, not only the player data.
        plugin.saveConfig();
    }
    
    private String getName(UUID id) {
        // Online players give their live name; otherwise the offline-player lookup is used.
        Player p = Bukkit.getPlayer(id);
        if (p != null && p.isOnline()) {
            return p.getName();
        }
        return Bukkit.getOfflinePlayer(id).getName();
    }
    
    public void updatePlayerName(UUID id) {
        String fresh = getName(id);
        // Writes to disk only when the name actually changed; a null lookup leaves the stored name
        // alone.
        if (fresh != null && !fresh.equals(names.get(id))) {
            names.put(id, fresh);
            savePlayerData();
        }
    }
    
    // ==================== CLAIMING LOGIC ====================
    
    public boolean claim(Player player, int day) {
        UUID id = player.getUniqueId();
        // Snapshots of stored state; a player with no record starts at day 1 with no claim and no
        // unlock time.
        int cur = days.getOrDefault(id, 1);
        long last = lastClaims.getOrDefault(id, 0L);
        long unlocked = unlockTimes.getOrDefault(id, 0L);
        long now = System.currentTimeMillis();
        
        // Streak timeout check
        if (loseStreak && cur > 1 && unlocked > 0L) {
            long passed = now - unlocked;
            // Example: with a 24 h timeout and unlock at time T, a claim at T plus 25 h gives 25 h
            // passed, over the limit, so the day goes back to 1.
            if (passed > streakTimeoutMs) {
                days.put(id, 1);
                unlockTimes.put(id, now);
                // Hours are shown by integer division, so a 90-minute timeout is shown as 1 hour.
                player.sendMessage(MessageUtils.getPrefix() + " §cYou missed the " + (streakTimeoutMs / 3600000) + " hour window! Your streak has been reset to Day 1!");
                player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.4f, 0.8f);
                plugin.getLogger().info(player.getName() + " missed day " + cur + " after " + (passed / 3600000) + " hours");
                // Continuing with day 1 lets this same request succeed if the player asked for day
                // 1; if a later check fails, the reset stays in memory until the next save.
                cur = 1;
            }
        }
        
        // Day check
        if (day != cur) {
            player.sendMessage(MessageUtils.getPrefix() + " §cYou cannot claim this reward yet!");
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.4f, 0.8f);
            return false;
        }
        
        // Cooldown check
        if (last > 0 && (now - last) < cooldownMs) {
            player.sendMessage(MessageUtils.getPrefix() + " §cYou cannot claim this reward yet!");
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.4f, 0.8f);
            return false;
        }
        
        DailyReward r = rewards.get(day);
        // A day with no configured reward returns false without any message, even after the
        // earlier checks passed.
        if (r == null) return false;
        
        // ==================== INVENTORY SPACE CHECK ====================
        // Collect all items from both commands and custom-items
        List<ItemStack> allItems = new ArrayList<>();
        
        // Add custom-items
        for (ItemStack it : r.getCustomItems()) {
            if (it != null && it.getType() != Material.AIR) {
                // Clones are collected so the reward's stored stacks are not passed to the
                // inventory themselves.
                allItems.add(it.clone());
            }
        }
        
        // Parse "give" commands to get items
        for (String cmd : r.getCommands()) {
            String lower = cmd.toLowerCase();
            // Give commands are not dispatched later; instead they are turned into stacks here,
            // e.g. give %player% diamond 5 becomes 5 diamonds.
            if (lower.startsWith("give ")) {
                String[] parts = cmd.split(" ");
                if (parts.length >= 3) {
                    String itemName = parts[2];
                    int amount = 1;
                    if (parts.length >= 4) {
                        // A missing or non-numeric amount leaves the amount at 1.
                        try { amount = Integer.parseInt(parts[3]); } catch (NumberFormatException e) {}
                    }
                    Material mat = Material.getMaterial(itemName.toUpperCase());
                    // Namespaced names such as minecraft:emerald are retried with the part after
                    // the colon.
                    if (mat == null && itemName.contains(":")) {
                        String[] itemParts = itemName.split(":");
                        mat = Material.getMaterial(itemParts[1].toUpperCase());
                    }
                    // Only give commands whose item resolves to a non-air material add a stack.
                    if (mat != null && mat != Material.AIR) {
                        allItems.add(new ItemStack(mat, amount));
                    }
                }
            }
        }
        
        // Simulate adding items to calculate needed slots
        int neededSlots = 0;
        for (ItemStack it : allItems) {
            if (it != null && it.getType() != Material.AIR) {
                // Room left in matching stacks among the 36 storage slots is used up first; only
                // the remainder needs new slots.
                int remaining = it.getAmount();
                // Check how many can fit in existing stacks
                for (int i = 0; i < 36; i++) {
                    ItemStack invItem = player.getInventory().getItem(i);
                    if (invItem != null && invItem.isSimilar(it)) {
                        int space = invItem.getMaxStackSize() - invItem.getAmount();
                        if (space > 0) {
                            remaining -= space;
                            if (remaining <= 0) break;
                        }
                    }
                }
                if (remaining > 0) {
                    // Example: for 70 diamonds with a stack of 60 already held, 4 fit there, 66
                    // remain, and ceil(66 / 64) = 2 slots are needed.
                    int slotsNeeded = (int) Math.ceil((double) remaining / it.getMaxStackSize());
                    neededSlots += slotsNeeded;
                }
            }
        }
        
        // Count empty slots
        int emptySlots = 0;
        // Only slots 0 to 35, the hotbar and main storage, are counted; armor and offhand slots
        // are not.
        for (int i = 0; i < 36; i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (item == null || item.getType() == Material.AIR) {
                emptySlots++;
            }
        }
        
        // Nothing has been given or saved before this point, so a refusal leaves at most the
        // in-memory streak reset.
        if (neededSlots > emptySlots) {
            player.sendMessage(MessageUtils.getPrefix() + " §cYou don't have enough inventory space!");
            player.sendMessage(MessageUtils.getPrefix() + " §7Need §e" + neededSlots + " §7slots, have §e" + emptySlots + " §7slots free.");
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.4f, 0.8f);
            return false;
        }
        
        // ==================== NOW GIVE REWARDS ====================
        // Run commands (non-give)
        for (String cmd : r.getCommands()) {
            String lower = cmd.toLowerCase();
            if (lower.startsWith("give ")) continue;
            
            // %player% is the only placeholder replaced, and the command runs as the console.
            String parsed = cmd.replace("%player%", player.getName());
            try {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), parsed);
            } catch (Exception e) {
                plugin.getLogger().warning("Command failed: " + parsed);
            }
        }
        
        // Give all collected items
        for (ItemStack it : allItems) {
            if (it != null && it.getType() != Material.AIR) {
                // Each stack is added and announced on its own.
                player.getInventory().addItem(it);
                player.sendMessage(MessageUtils.getPrefix() + " §aYou received " + it.getAmount() + "x " + it.getType().toString());
            }
        }
        
        // Claim successful!
        int next = (cur >= maxDays) ? 1 : cur + 1;
        if (cur >= maxDays) {
            player.sendMessage(MessageUtils.getPrefix() + " §aYou have completed all " + maxDays + " days! Progress reset to day 1!");
        }
        
        int best = bestDays.getOrDefault(id, 1);
        // The best day is compared with the claimed day, not with the next one.
        if (cur > best) {
            bestDays.put(id, cur);
            plugin.getLogger().info(player.getName() + " reached new highest day: " + cur);
        }
        
        days.put(id, next);
        // The next day unlocks when the cooldown ends, and the streak window starts from then.
        lastClaims.put(id, now);
        // Example: a claim at T with a 24 h cooldown sets unlock to T plus 24 h, so with a 24 h
        // timeout the streak is lost after T plus 48 h.
        unlockTimes.put(id, now + cooldownMs);
        names.put(id, player.getName());
        // This save also writes any streak reset made at the start of this call.
        savePlayerData();
        
        player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 0.5f, 1.2f);
        player.sendMessage(MessageUtils.getPrefix() + " §aYou successfully claimed Day " + day + " reward!");
        return true;
    }
    
    // ==================== ADMIN METHODS ====================
    
    public void addItem(int day, ItemStack item) {
        FileConfiguration cfg = plugin.getConfig();
        String path = "rewards." + day;
        
        // New items are numbered one past the current key count, e.g. with item1 and item2 present
        // the new item becomes item3.
        int count = 1;
        if (cfg.contains(path + ".items")) {
            ConfigurationSection sec = cfg.getConfigurationSection(path + ".items");
            if (sec != null) count = sec.getKeys(false).size() + 1;
        } else if (cfg.contains(path + ".item-data")) {
            // The legacy entry becomes item1, so the new item goes in as item2.
            count = 2;
            copySec(cfg.getConfigurationSection(path + ".item-data"), cfg.createSection(path + ".items.item1"));
        }
        
        String itemPath = path + ".items.item" + count;
        ConfigurationSection sec = cfg.createSection(itemPath);
        // The stack is stored in ItemStack.serialize form so that loadItem can rebuild it with
        // deserialize.
        saveItem(item, sec);
        
        // Material, commands and description are filled in only when absent, so an existing day
        // keeps its own settings.
        if (!cfg.contains(path + ".material")) {
            cfg.set(path + ".material", item.getType().toString());
        }
        
        if (!cfg.contains(path + ".commands")) {
            cfg.set(path + ".commands", new ArrayList<String>());
        }
        
        if (!cfg.contains(path + ".custom-description")) {
            cfg.set(path + ".custom-description", Arrays.asList("§7Get " + item.getAmount() + "x " + item.getType().toString(), "§7Day " + day + " reward!"));
        }
        
        // item-data is removed only after its content was copied to item1, so from now on
        // loadRewards reads the items section.
        if (cfg.contains(path + ".item-data")) {
            cfg.set(path + ".item-data", null);
        }
        
        plugin.saveConfig();
        // Reloading rebuilds every day's reward, so the change can be claimed at once; the other
        // editors below do the same.
        loadRewards();
        plugin.getLogger().info("Added " + item.getType() + " to day " + day);
    }
    
    public void removeItem(int day, int idx) {
        FileConfiguration cfg = plugin.getConfig();
        String path = "rewards." + day;
        
        // Days without an items section, including those that have only item-data, are left
        // untouched.
        if (!cfg.contains(path + ".items")) return;
        
        // idx is the 1-based number in the key name, as showReward lists the items.
        cfg.set(path + ".items.item" + idx, null);
        
        ConfigurationSection sec = cfg.getConfigurationSection(path + ".items");
        if (sec != null) {
            // The keys are copied into a list because the section is changed below.
            List<String> keys = new ArrayList<>(sec.getKeys(false));
            List<ConfigurationSection> kept = new ArrayList<>();
            for (String k : keys) {
                if (!k.equals("item" + idx)) {
                    ConfigurationSection old = sec.getConfigurationSection(k);
                    if (old != null) kept.add(old);
                }
            }
            // Clear the old keys first so the renumbered entries are not removed afterwards
            for (String k : keys) {
                cfg.set(path + ".items." + k, null);
            }
            // Survivors are renumbered from 1 in their previous order, e.g. removing item2 of
            // three turns item3 into item2.
            int newIdx = 1;
            for (ConfigurationSection old : kept) {
                ConfigurationSection copy = cfg.createSection(path + ".items.item" + newIdx);
                copySec(old, copy);
                newIdx++;
            }
        }
        
        plugin.saveConfig();
        loadRewards();
        plugin.getLogger().info("Removed item " + idx + " from day " + day);
    }
    
    public void showReward(CommandSender sender, int day) {
        // Reads the loaded map, so config edits show up here only after loadRewards.
        DailyReward r = rewards.get(day);
        sender.sendMessage(MessageUtils.colorize("§6§l=== Day " + day + " ==="));
        
        if (r == null) {
            sender.sendMessage(MessageUtils.colorize("§cNot configured"));
            return;
        }
        
        sender.sendMessage(MessageUtils.colorize("§7Material: §f" + r.getMaterial()));
        
        if (!r.getCustomItems().isEmpty()) {
            sender.sendMessage(MessageUtils.colorize("§7Items: §f" + r.getCustomItems().size()));
            for (int i = 0; i < r.getCustomItems().size(); i++) {
                ItemStack it = r.getCustomItems().get(i);
                // Items are numbered from 1, matching the item index removeItem takes.
                sender.sendMessage(MessageUtils.colorize("  §7[" + (i + 1) + "] §f" + it.getAmount() + "x " + it.getType()));
                if (it.hasItemMeta() && it.getItemMeta().hasDisplayName()) {
                    sender.sendMessage(MessageUtils.colorize("     §7Name: §f" + it.getItemMeta().getDisplayName()));
                }
            }
        } else {
            sender.sendMessage(MessageUtils.colorize("§7Items: §cNone"));
        }
        
        if (!r.getCommands().isEmpty()) {
            sender.sendMessage(MessageUtils.colorize("§7Commands: §f" + r.getCommands().size()));
            for (int i = 0; i < r.getCommands().size(); i++) {
                // Commands are numbered from 0, matching the index removeCmd takes.
                sender.sendMessage(MessageUtils.colorize("  §7[" + i + "] §f" + r.getCommands().get(i)));
            }
        } else {
            sender.sendMessage(MessageUtils.colorize("§7Commands: §cNone"));
        }
        
        sender.sendMessage(MessageUtils.colorize("§7Description:"));
        for (String line : r.getDescription()) {
            sender.sendMessage(MessageUtils.colorize("  §7" + line));
        }
    }
    
    public void setDesc(int day, String text) {
        FileConfiguration cfg = plugin.getConfig();
        // Pipes split the text into lines, e.g. Hello|World gives two lines.
        cfg.set("rewards." + day + ".custom-description", Arrays.asList(text.split("\\|")));
        plugin.saveConfig();
        loadRewards();
        plugin.getLogger().info("Set description for day " + day);
    }
    
    public void setMat(int day, Material mat) {
        FileConfiguration cfg = plugin.getConfig();
        cfg.set("rewards." + day + ".material", mat.toString());
        plugin.saveConfig();
        loadRewards();
        plugin.getLogger().info("Set material for day " + day + " to " + mat);
    }
    
    public void addCmd(int day, String cmd) {
        FileConfiguration cfg = plugin.getConfig();
        String path = "rewards." + day;
        // An empty list comes back when the day has no commands yet, so the first command creates
        // the list.
        List<String> list = cfg.getStringList(path + ".commands");
        list.add(cmd);
        cfg.set(path + ".commands", list);
        plugin.saveConfig();
        loadRewards();
        plugin.getLogger().info("Added command to day " + day);
    }
    
    public void removeCmd(int day, int idx) {
        FileConfiguration cfg = plugin.getConfig();
        String path = "rewards." + day;
        List<String> list = cfg.getStringList(path + ".commands");
        // An out-of-range index does nothing: no save and no reload.
        if (idx >= 0 && idx < list.size()) {
            list.remove(idx);
            cfg.set(path + ".commands", list);
            plugin.saveConfig();
            loadRewards();
            plugin.getLogger().info("Removed command " + idx + " from day " + day);
        }
    }
    
    /**
     * Copies recursively, creating a nested section in the target for each nested section in the
     * source.
     */
    private void copySec(ConfigurationSection src, ConfigurationSection dst) {
        for (String k : src.getKeys(false)) {
            if (src.isConfigurationSection(k)) {
                copySec(src.getConfigurationSection(k), dst.createSection(k));
            } else {
                dst.set(k, src.get(k));
            }
        }
    }
    
    private void saveItem(ItemStack item, ConfigurationSection sec) {
        // Each serialized entry becomes a key in the section, which loadItem later reads back into
        // a map.
        Map<String, Object> data = item.serialize();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            sec.set(e.getKey(), e.getValue());
        }
    }
    
    private ItemStack loadItem(ConfigurationSection sec) {
        // Any failure, including a null section, is logged and gives null, which the callers in
        // loadRewards drop.
        try {
            Map<String, Object> data = new HashMap<>();
            for (String k : sec.getKeys(false)) {
                data.put(k, sec.get(k));
            }
            return ItemStack.deserialize(data);
        } catch (Exception e) {
            plugin.getLogger().warning("Failed to load item: " + e.getMessage());
            return null;
        }
    }
    
    // ==================== GETTERS ====================
    
    public int getDay(UUID id) { return days.getOrDefault(id, 1); }
    public int getBest(UUID id) { return bestDays.getOrDefault(id, 1); }
    /**
     * 0 means no unlock time is recorded.
     */
    public long getUnlock(UUID id) { return unlockTimes.getOrDefault(id, 0L); }
    
    public void resetStreak(UUID id) {
        days.put(id, 1);
        // The reset is written to disk at once, unlike the reset inside claim.
        unlockTimes.put(id, System.currentTimeMillis());
        savePlayerData();
        plugin.getLogger().info("Reset streak for " + getName(id));
    }
    
    public boolean claimedToday(UUID id) {
        long last = lastClaims.getOrDefault(id, 0L);
        // This follows the cooldown, not the calendar day: with a 24 h cooldown, a claim at 23:00
        // still counts at 10:00 the next day; a player who never claimed gives false.
        return System.currentTimeMillis() - last < cooldownMs;
    }
    
    public long timeUntilNext(UUID id) {
        long last = lastClaims.getOrDefault(id, 0L);
        long elapsed = System.currentTimeMillis() - last;
        // Example: with a 24 h cooldown and 20 h elapsed, 4 h remain; the result is 0 once the
        // cooldown is over or if the player never claimed.
        if (elapsed >= cooldownMs) return 0;
        return cooldownMs - elapsed;
    }
    
    public long timeUntilStreakLoss(UUID id) {
        // Returns -1 when no streak can be lost, meaning the option is off, the player is on day 1
        // or has no unlock time; 0 means the window has already passed.
        if (!loseStreak) return -1;
        int cur = days.getOrDefault(id, 1);
        if (cur <= 1) return -1;
        long unlocked = unlockTimes.getOrDefault(id, 0L);
        if (unlocked == 0) return -1;
        long elapsed = System.currentTimeMillis() - unlocked;
        if (elapsed >= streakTimeoutMs) return 0;
        return streakTimeoutMs - elapsed;
    }
    
    public DailyReward getReward(int day) { return rewards.get(day); }
    public int getMax() { return maxDays; }
    public String getMode() { return currentMode; }
    public boolean useCustom() { return useCustomMats; }
    public boolean shouldResetStreak() { return loseStreak; }
    public long getStreakTimeout() { return streakTimeoutMs; }
    
    public Map<UUID, String> getAllNames() {
        // Returns a copy, so callers cannot change the stored names.
        return new HashMap<>(names);
    }
    
    public void wipePlayer(UUID id) {
        // Removing the player from days keeps savePlayerData from writing them, so they leave the
        // file entirely.
        days.remove(id);
        lastClaims.remove(id);
        unlockTimes.remove(id);
        names.remove(id);
        bestDays.remove(id);
        savePlayerData();
        // The name is looked up after removal, so it comes from the server, not the cache.
        plugin.getLogger().info("Wiped all data for " + getName(id));
    }
    
    // ==================== DATA CLASS ====================
    
    public static class DailyReward {
        private final int day;
        private final List<String> commands;
        private final List<String> description;
        private final Material material;
        private final List<ItemStack> items;
        
        /**
         * Keeps the given lists themselves, so the getters return the same objects loadRewards
         * built, not copies.
         */
        public DailyReward(int day, List<String> cmds, List<String> desc, Material mat, List<ItemStack> its) {
            this.day = day;
            this.commands = cmds;
            this.description = desc;
            this.material = mat;
            this.items = its;
        }
        
        public int getDay() { return day; }
        public List<String> getCommands() { return commands; }
        public List<String> getDescription() { return description; }
        public Material getMaterial() { return material; }
        public List<ItemStack> getCustomItems() { return items; }
    }
}
