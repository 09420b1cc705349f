/*
 * Builds and handles a chest-style menu that shows a player's daily reward progress and lets them
 * claim the current day. openRewardsMenu may first reset an expired streak, then reads day, claim,
 * cooldown and streak state from the RewardManager, sizes the inventory from the number of days,
 * and lays out filler panes, corners, a head, info items and one item per day. onClick recognises
 * the menu by its title matching the message prefix and cancels every click in it. It throttles
 * each player to one accepted click per 500 ms and maps the clicked slot back to a day with the
 * same grid arithmetic. On a successful claim it closes the menu and reopens it 5 ticks later, and
 * onClose drops the player's throttle entry, so slot layout changes must be made in both methods
 * together.
 */
package net.MiveTra.itzDaily.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.MiveTra.itzDaily.ItzDaily;
import net.MiveTra.itzDaily.managers.RewardManager;
import net.MiveTra.itzDaily.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class DailyRewardGUI implements Listener {
    
    private final ItzDaily plugin;
    /**
     * Holds the time of each player's last accepted click in the menu; onClick reads and writes it
     * and onClose removes the entry.
     */
    private final Map<UUID, Long> clickDelay = new ConcurrentHashMap<>();
    
    public DailyRewardGUI(ItzDaily p) {
        this.plugin = p;
        // Registering here means that constructing the object is enough for onClick and onClose to
        // start receiving events.
        p.getServer().getPluginManager().registerEvents(this, p);
    }
    
    public void openRewardsMenu(Player p) {
        RewardManager rm = plugin.getRewardManager();
        
        // A streak is reset only when resets are enabled, the player is past day 1, an unlock time
        // is recorded (> 0) and more than the timeout has passed since it. This runs before the
        // state reads below so the menu already shows Day 1.
        if (rm.shouldResetStreak()) {
            UUID id = p.getUniqueId();
            int cur = rm.getDay(id);
            long unlocked = rm.getUnlock(id);
            long now = System.currentTimeMillis();
            
            if (cur > 1 && unlocked > 0 && (now - unlocked) > rm.getStreakTimeout()) {
                rm.resetStreak(id);
                // Dividing by 3,600,000 turns the millisecond timeout into whole hours, so
                // 86,400,000 prints as 24 and any partial hour is dropped.
                p.sendMessage(MessageUtils.getPrefix() + " §cYou missed the " + (rm.getStreakTimeout() / (60 * 60 * 1000)) + " hour window! Your streak has been reset to Day 1!");
                p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.6f, 0.8f);
            }
        }
        
        int curDay = rm.getDay(p.getUniqueId());
        boolean claimedToday = rm.claimedToday(p.getUniqueId());
        long timeLeft = rm.timeUntilNext(p.getUniqueId());
        int max = rm.getMax();
        String mode = rm.getMode();
        boolean customMats = rm.useCustom();
        boolean streakEnabled = rm.shouldResetStreak();
        long streakLeft = rm.timeUntilStreakLoss(p.getUniqueId());
        
        // Up to 7 days gives 3 rows (27 slots), 8 to 14 gives 4 rows and more than 14 gives 6
        // rows. The top and bottom rows are border, which leaves rows - 2 rows for rewards.
        int rows = 3;
        if (max > 14) {
            rows = 6;
        } else if (max > 7) {
            rows = 4;
        }
        
        Inventory gui = Bukkit.createInventory(null, rows * 9, MessageUtils.getPrefix());
        
        ItemStack black = makeGlass(Material.BLACK_STAINED_GLASS_PANE, " ");
        for (int i = 0; i < rows * 9; i++) {
            gui.setItem(i, black);
        }
        
        ItemStack yellow = makeGlass(Material.YELLOW_STAINED_GLASS_PANE, " ");
        // The four corners are slots 0 and 8 plus the first and last slot of the bottom row, for
        // example 45 and 53 in a 6-row menu.
        gui.setItem(0, yellow);
        gui.setItem(8, yellow);
        gui.setItem(rows * 9 - 9, yellow);
        gui.setItem(rows * 9 - 1, yellow);
        
        gui.setItem(4, getHead(p));
        
        gui.setItem(3, makeInfo(
            "§6§lCurrent Progress",
            "§7Day: §e" + curDay + "§7/§e" + max,
            "§7Mode: §e" + mode
        ));
        
        String timeStr = formatTime(timeLeft);
        if (claimedToday) {
            gui.setItem(5, makeInfo(
                "§6§lNext Reward",
                "§7Time remaining: §e" + timeStr,
                "§7Claim your next reward after this time"
            ));
        } else {
            // Slot 5 holds either this claim button or the countdown paper, and onClick handles
            // slot 5 before any day lookup.
            gui.setItem(5, makeClaimButton(curDay));
        }
        
        int perRow = 7;
        int startRow = 1;
        int startCol = 1;
        
        // For max = 20 this gives ceil(20 / 7) = 3 rows. For max = 30 it gives 5, which is capped
        // to 4 in the 6-row menu, so the grid ends at day 28.
        int rewardRows = (int) Math.ceil((double) max / perRow);
        if (rewardRows > rows - 2) {
            rewardRows = rows - 2;
        }
        
        for (int row = 0; row < rewardRows; row++) {
            // base is the column-1 slot of inventory row startRow + row, so row 0 starts at 10 and
            // row 1 at 19, and columns 0 and 8 stay border. Day 18 (row 2, col 3) lands in slot 28
            // + 3 = 31.
            int base = (startRow + row) * 9 + startCol;
            for (int col = 0; col < perRow; col++) {
                int day = row * perRow + col + 1;
                if (day > max) break;
                
                RewardManager.DailyReward r = rm.getReward(day);
                // A day with no configured reward keeps the black filler pane in its slot.
                if (r != null) {
                    gui.setItem(base + col, makeRewardItem(r, day, curDay, claimedToday, customMats, streakEnabled, streakLeft));
                }
            }
        }
        
        // Days 29 and 30 don't fit in the four reward rows and go into the bottom row
        if (max == 30) {
            // Slot 46 is the second slot of the bottom row, which exists only because max == 30
            // always yields 6 rows. Days 29 and 30 go to 48 and 50, either side of the centre slot
            // 49.
            int bottom = 46;
            RewardManager.DailyReward r29 = rm.getReward(29);
            RewardManager.DailyReward r30 = rm.getReward(30);
            if (r29 != null) gui.setItem(bottom + 2, makeRewardItem(r29, 29, curDay, claimedToday, customMats, streakEnabled, streakLeft));
            if (r30 != null) gui.setItem(bottom + 4, makeRewardItem(r30, 30, curDay, claimedToday, customMats, streakEnabled, streakLeft));
        }
        
        // rows * 9 - 5 is the centre of the bottom row (22 for 3 rows, 49 for 6 rows). It is set
        // after the rewards, so in the 30-day layout it sits between days 29 and 30.
        gui.setItem(rows * 9 - 5, yellow);
        
        p.playSound(p.getLocation(), Sound.BLOCK_CHEST_OPEN, 0.6f, 1.0f);
        p.openInventory(gui);
    }
    
    private ItemStack makeClaimButton(int day) {
        ItemStack it = new ItemStack(Material.GOLD_BLOCK);
        ItemMeta meta = it.getItemMeta();
        meta.setDisplayName(MessageUtils.colorize("§a§l✦ READY TO CLAIM! ✦"));
        
        List<String> lore = new ArrayList<>();
        lore.add(MessageUtils.colorize("§7You can claim your next reward now!"));
        lore.add(MessageUtils.colorize("§7Current day: §eDay " + day));
        lore.add("");
        lore.add(MessageUtils.colorize("§e§lCLICK HERE TO CLAIM YOUR REWARD!"));
        meta.setLore(lore);
        
        it.setItemMeta(meta);
        return it;
    }
    
    private ItemStack makeGlass(Material mat, String name) {
        ItemStack it = new ItemStack(mat);
        ItemMeta meta = it.getItemMeta();
        meta.setDisplayName(MessageUtils.colorize(name));
        it.setItemMeta(meta);
        return it;
    }
    
    private ItemStack getHead(Player p) {
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        meta.setOwningPlayer(p);
        meta.setDisplayName(MessageUtils.colorize("§6§l" + p.getName()));
        
        List<String> lore = new ArrayList<>();
        lore.add(MessageUtils.colorize("§7Your daily rewards progress"));
        lore.add(MessageUtils.colorize("§7Claim rewards every day!"));
        meta.setLore(lore);
        
        head.setItemMeta(meta);
        return head;
    }
    
    private ItemStack makeInfo(String name, String... lines) {
        ItemStack it = new ItemStack(Material.PAPER);
        ItemMeta meta = it.getItemMeta();
        meta.setDisplayName(MessageUtils.colorize(name));
        
        List<String> lore = new ArrayList<>();
        for (String l : lines) {
            lore.add(MessageUtils.colorize(l));
        }
        meta.setLore(lore);
        it.setItemMeta(meta);
        return it;
    }
    
    private ItemStack makeRewardItem(RewardManager.DailyReward r, int day, int curDay, boolean claimedToday, boolean customMats, boolean streakEnabled, long streakLeft) {
        // Days below curDay count as claimed and the day equal to curDay is current. Anything
        // above is locked, and the current day is split again into ready or waiting by
        // claimedToday.
        boolean isClaimed = curDay > day;
        boolean isCurrent = curDay == day;
        
        Material mat;
        
        // With custom materials each reward shows its own material whatever its status. Otherwise
        // the dye colour encodes the status: gray claimed, lime ready, yellow waiting, red locked.
        if (customMats) {
            mat = r.getMaterial();
        } else {
            if (isClaimed) {
                mat = Material.LIGHT_GRAY_DYE;
            } else if (!claimedToday && isCurrent) {
                mat = Material.LIME_DYE;
            } else if (claimedToday && isCurrent) {
                mat = Material.YELLOW_DYE;
            } else {
                mat = Material.RED_DYE;
            }
        }
        
        ItemStack it = new ItemStack(mat);
        ItemMeta meta = it.getItemMeta();
        List<String> lore = new ArrayList<>();
        
        if (isClaimed) {
            meta.setDisplayName(MessageUtils.colorize("§aDay " + day + " §7(Claimed)"));
            lore.add(MessageUtils.colorize("§7Status: §a✓ Claimed"));
            lore.add("");
            lore.add(MessageUtils.colorize("§7Reward:"));
            for (String line : r.getDescription()) {
                lore.add(MessageUtils.colorize("§7" + line));
            }
            lore.add("");
            lore.add(MessageUtils.colorize("§7This reward was already claimed!"));
            
        } else if (!claimedToday && isCurrent) {
            meta.setDisplayName(MessageUtils.colorize("§eDay " + day + " §6§l✦ READY! ✦"));
            lore.add(MessageUtils.colorize("§7Status: §aReady to claim!"));
            
            // The countdown warning is shown only with streak resets enabled, time left above zero
            // and a day past 1, since a streak on day 1 has nothing to lose.
            if (streakEnabled && streakLeft > 0 && curDay > 1) {
                lore.add(MessageUtils.colorize("§c⚠ Claim within: §e" + formatTime(streakLeft) + " §c⚠"));
                lore.add(MessageUtils.colorize("§cOr you will lose your streak!"));
            }
            
            lore.add("");
            lore.add(MessageUtils.colorize("§6§lReward:"));
            for (String line : r.getDescription()) {
                lore.add(MessageUtils.colorize("§7" + line));
            }
            lore.add("");
            lore.add(MessageUtils.colorize("§eClick to claim this reward!"));
            
        } else if (claimedToday && isCurrent) {
            meta.setDisplayName(MessageUtils.colorize("§eDay " + day + " §7(Waiting)"));
            lore.add(MessageUtils.colorize("§7Status: §e⏳ On Cooldown"));
            lore.add("");
            lore.add(MessageUtils.colorize("§7Reward:"));
            for (String line : r.getDescription()) {
                lore.add(MessageUtils.colorize("§7" + line));
            }
            lore.add("");
            lore.add(MessageUtils.colorize("§7Come back when cooldown ends!"));
            
        } else {
            meta.setDisplayName(MessageUtils.colorize("§7Day " + day + " §8(Locked)"));
            lore.add(MessageUtils.colorize("§7Status: §c🔒 Locked"));
            lore.add("");
            lore.add(MessageUtils.colorize("§7Reward Preview:"));
            for (String line : r.getDescription()) {
                lore.add(MessageUtils.colorize("§7" + line));
            }
            lore.add("");
            lore.add(MessageUtils.colorize("§7Complete previous days first!"));
        }
        
        meta.setLore(lore);
        it.setItemMeta(meta);
        return it;
    }
    
    private String formatTime(long ms) {
        // Hours are not wrapped at 24, so 90,061,000 ms gives 25 h, 1 m and 1 s and formats as
        // "25:01:01". Zero or negative input shows "Ready!" instead.
        if (ms <= 0) return "Ready!";
        
        long h = ms / (1000 * 60 * 60);
        long m = (ms % (1000 * 60 * 60)) / (1000 * 60);
        long s = (ms % (1000 * 60)) / 1000;
        
        return String.format("%02d:%02d:%02d", h, m, s);
    }
    
    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        // Any open view whose title equals the prefix is treated as this menu.
        if (!e.getView().getTitle().equals(MessageUtils.getPrefix())) return;
        
        // Cancelling before the throttle and slot checks keeps items from being moved even when
        // the click is ignored or hits a filler pane.
        e.setCancelled(true);
        Player p = (Player) e.getWhoClicked();
        int slot = e.getRawSlot();
        UUID id = p.getUniqueId();
        
        // A click within 500 ms of the last accepted one returns without updating the stored time,
        // so the window always counts from the last accepted click.
        if (clickDelay.containsKey(id)) {
            long last = clickDelay.get(id);
            if (System.currentTimeMillis() - last < 500) {
                return;
            }
        }
        clickDelay.put(id, System.currentTimeMillis());
        
        // Raw slots below the menu size index the menu itself, so clicks in the player's own
        // inventory never match slot 5 or a reward slot.
        if (slot == 5) {
            RewardManager rm = plugin.getRewardManager();
            int cur = rm.getDay(id);
            boolean claimed = rm.claimedToday(id);
            
            // When today is already claimed, slot 5 is the countdown paper and the click does
            // nothing.
            if (!claimed) {
                if (!p.hasPermission("itzdaily.claim")) {
                    p.sendMessage(MessageUtils.getPrefix() + " §cYou don't have permission to claim rewards!");
                    p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.6f, 1.0f);
                    return;
                }
                
                // The reopen is scheduled 5 ticks later instead of being done inside the click
                // event, and it rebuilds the menu from the updated claim state.
                if (rm.claim(p, cur)) {
                    p.closeInventory();
                    Bukkit.getScheduler().runTaskLater(plugin, () -> openRewardsMenu(p), 5L);
                }
            }
            return;
        }
        
        int max = plugin.getRewardManager().getMax();
        int perRow = 7;
        int startRow = 1;
        int startCol = 1;
        
        int day = -1;
        int totalRows;
        
        // These counts follow the rows that openRewardsMenu fills. For more than 14 days four rows
        // are scanned, and the d > max break stops at the first day past max.
        if (max <= 7) {
            totalRows = 1;
        } else if (max <= 14) {
            totalRows = 2;
        } else {
            totalRows = 4;
        }
        
        for (int row = 0; row < totalRows; row++) {
            int base = (startRow + row) * 9 + startCol;
            for (int col = 0; col < perRow; col++) {
                int d = row * perRow + col + 1;
                if (d > max) break;
                
                if (base + col == slot) {
                    day = d;
                    break;
                }
            }
            if (day != -1) break;
        }
        
        // These are the same bottom-row slots, 48 and 50, that openRewardsMenu uses for days 29
        // and 30.
        if (day == -1 && max == 30) {
            int bottom = 46;
            if (slot == bottom + 2) {
                day = 29;
            } else if (slot == bottom + 4) {
                day = 30;
            }
        }
        
        // Border, head and info slots map to no day and end here.
        if (day == -1) return;
        
        int curDay = plugin.getRewardManager().getDay(id);
        
        // The checks run in a fixed order: already claimed, then not yet due (a future day, or the
        // current day already claimed today), then permission. Only day == curDay with no claim
        // today reaches claim.
        if (curDay > day) {
            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.4f, 0.8f);
            p.sendMessage(MessageUtils.getPrefix() + " §cThis reward was already claimed!");
            return;
        }
        
        if (curDay < day || (curDay == day && plugin.getRewardManager().claimedToday(id))) {
            p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_PLING, 0.4f, 0.8f);
            p.sendMessage(MessageUtils.getPrefix() + " §cYou cannot claim this reward yet!");
            return;
        }
        
        if (!p.hasPermission("itzdaily.claim")) {
            p.playSound(p.getLocation(), Sound.ENTITY_VILLAGER_NO, 0.6f, 1.0f);
            p.sendMessage(MessageUtils.getPrefix() + " §cYou don't have permission to claim rewards!");
            return;
        }
        
        if (plugin.getRewardManager().claim(p, day)) {
            p.closeInventory();
            Bukkit.getScheduler().runTaskLater(plugin, () -> openRewardsMenu(p), 5L);
        }
    }
    
    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        // Removing the throttle entry on close means the next opening of the menu starts with no
        // click delay.
        if (e.getView().getTitle().equals(MessageUtils.getPrefix())) {
            clickDelay.remove(e.getPlayer().getUniqueId());
            if (e.getPlayer() instanceof Player) {
                Player p = (Player) e.getPlayer();
                p.playSound(p.getLocation(), Sound.BLOCK_CHEST_CLOSE, 0.6f, 1.0f);
            }
        }
    }
}
