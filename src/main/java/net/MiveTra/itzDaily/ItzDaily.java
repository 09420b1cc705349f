/*
 * Plugin entry point. On enable it stores a static instance, writes the default config, builds the
 * reward manager and the GUI, wires one DailyCommand object as both executor and tab completer for
 * "daily", registers itself for join events, and then has the manager load rewards. reload()
 * rereads the config before the manager reloads. Each join hands the player's UUID to the
 * manager's name update.
 */
package net.MiveTra.itzDaily;

import net.MiveTra.itzDaily.commands.DailyCommand;
import net.MiveTra.itzDaily.gui.DailyRewardGUI;
import net.MiveTra.itzDaily.managers.RewardManager;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ItzDaily extends JavaPlugin implements Listener {

    private static ItzDaily inst;
    private RewardManager rewards;
    private DailyRewardGUI gui;

    @Override
    public void onEnable() {
        // Set before anything else, so the static get() returns this instance from here on.
        inst = this;
        saveDefaultConfig();

        this.rewards = new RewardManager(this);
        this.gui = new DailyRewardGUI(this);

        DailyCommand cmd = new DailyCommand(this);
        getCommand("daily").setExecutor(cmd);
        getCommand("daily").setTabCompleter(cmd);

        getServer().getPluginManager().registerEvents(this, this);

        // Runs after the command and listener are wired, so rewards load last during startup.
        rewards.loadRewards();
        getLogger().info("has been enabled!");
    }

    @Override
    public void onDisable() {
        getLogger().info("has been disabled!");
    }

    public void reload() {
        reloadConfig();
        rewards.loadConfig();
        rewards.loadRewards();
        getLogger().info("has been reloaded!");
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        rewards.updatePlayerName(e.getPlayer().getUniqueId());
    }

    /**
     * Returns null until onEnable has run.
     */
    public static ItzDaily get() { return inst; }
    public RewardManager getRewards() { return rewards; }
    public RewardManager getRewardManager() { return rewards; }
    public DailyRewardGUI getGUI() { return gui; }
    public DailyRewardGUI getDailyRewardGUI() { return gui; }
}
