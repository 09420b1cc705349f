/*
 * Runs each job of the plug-in end to end: enabling and the default config, storing names on join,
 * opening the menu, its slots before and after a claim, and what a claim gives and runs. It also
 * covers reloading, the admin subcommands, wiping player data, tab completion and shutdown. Each
 * test starts a new ServerRun in its own temporary folder, so the plug-in starts with no
 * config.yml of its own.
 */
package net.MiveTra.itzDaily;

import static net.MiveTra.itzDaily.ServerRun.assertPrinted;
import static net.MiveTra.itzDaily.ServerRun.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job, each through the plug-in as the stand-in server loads it. */
class JobsTest {
    @TempDir
    Path folder;

    @Test
    void enableWritesDefaultsAndThirtyRewards() throws Exception {
        ServerRun server = new ServerRun(folder);
        // startup holds what was printed while the plug-in loaded and enabled, before any line was
        // typed.
        assertPrinted(server.startup, "[ItzDaily] Loaded 30 rewards", "[ItzDaily] has been enabled!");
        FileConfiguration config = server.config();
        assertEquals("30days", config.getString("mode"));
        assertEquals(24, config.getInt("cooldown.hours", 0));
        assertEquals(30, config.getConfigurationSection("rewards").getKeys(false).size());
        // Days 1, 7, 14 and 30 have their own material, and every other day has IRON_INGOT.
        Map<Integer, String> special = Map.of(1, "DIAMOND", 7, "EMERALD", 14, "NETHERITE_INGOT", 30, "DIAMOND_BLOCK");
        for (int day = 1; day <= 30; day++) {
            assertEquals(special.getOrDefault(day, "IRON_INGOT"), config.getString("rewards." + day + ".material"));
        }
        // %player% is listed as written; only a claim puts the name in, as the claim test shows.
        assertPrinted(server.run("daily listrewards 1"), "Material: DIAMOND", "[1] xp add %player% 100");
    }

    @Test
    void joinStoresTheNameForTheUuid() throws Exception {
        ServerRun server = new ServerRun(folder);
        // Before Steve has ever joined, his name is unknown.
        assertPrinted(server.run("daily removeplayerdata Steve currentstreak"), "Player not found: Steve");
        server.run("join Steve", "quit Steve");
        // After join and quit the name is still found, even when typed in lower case.
        assertPrinted(server.run("daily removeplayerdata steve currentstreak"), "Reset Steve to day 1");
    }

    @Test
    void dailyOpensTheMenuForPlayersOnly() throws Exception {
        ServerRun server = new ServerRun(folder);
        // The default 30days mode gives a 54 slot menu titled [ItzDaily].
        assertPrinted(server.run("join Steve", "as Steve daily", "view Steve"), "Menu '[ItzDaily]' (54 slots)");
        // The console gets a refusal because it cannot hold a menu.
        assertPrinted(server.run("daily"), "Console cannot open menu!");
        // perm sets the node to false for Steve only, and the refusal goes to him.
        assertPrinted(server.run("close Steve", "perm Steve itzdaily.open false", "as Steve daily"), "[to Steve] [ItzDaily] No permission!");
    }

    @Test
    void menuShowsProgressClaimButtonAndDayStates() throws Exception {
        ServerRun server = new ServerRun(folder);
        // Slot 3 shows progress, slot 4 the player's head and slot 5 the claim button, and the day
        // icons start at slot 10.
        assertPrinted(server.run("join Steve", "as Steve daily", "view Steve"),
                "  3: PAPER x1 \"Current Progress\" [Day: 1/30, Mode: 30days]",
                "  4: PLAYER_HEAD x1 \"Steve\"",
                "  5: GOLD_BLOCK x1 \"✦ READY TO CLAIM! ✦\"",
                "  10: LIME_DYE x1 \"Day 1 ✦ READY! ✦\"",
                "  11: RED_DYE x1 \"Day 2 (Locked)\"");
        // After the claim, slot 5 becomes a countdown just under the 24 hour cooldown, and day 2
        // turns to waiting.
        assertPrinted(server.run("click Steve 5", "wait 6", "view Steve"),
                "  5: PAPER x1 \"Next Reward\" [Time remaining: 23:59:",
                "  10: LIGHT_GRAY_DYE x1 \"Day 1 (Claimed)\"",
                "  11: YELLOW_DYE x1 \"Day 2 (Waiting)\"");
    }

    @Test
    void claimGivesItemsRunsCommandsAndReopensTheMenu() throws Exception {
        ServerRun server = new ServerRun(folder);
        server.run("join Steve", "as Steve daily");
        // %player% becomes Steve and the command is sent as the console; the server prints it as a
        // game command.
        assertPrinted(server.run("click Steve 5"),
                "[Server] CONSOLE issued game command 'xp add Steve 100'",
                "[to Steve] [ItzDaily] You received 1x DIAMOND",
                "[to Steve] [ItzDaily] You successfully claimed Day 1 reward!");
        assertPrinted(server.run("inv Steve"), "  0: DIAMOND x1");
        assertEquals(2, server.config().getInt(player("Steve") + ".day", 0));
        // wait 6, which is 300 ms, gives the reopened menu with its chest sound, now on day 2.
        assertPrinted(server.run("wait 6", "view Steve"), "[sound Steve] BLOCK_CHEST_OPEN", "[Day: 2/30, Mode: 30days]");
    }

    @Test
    void reloadTakesTheEditedModeAndCooldown() throws Exception {
        ServerRun server = new ServerRun(folder);
        // edit types /daily reload last, so what it returns holds both the log line and the reply.
        assertPrinted(server.edit("mode", "7days", "cooldown.hours", 1), "[ItzDaily] has been reloaded!", "Reloaded!");
        assertPrinted(server.run("join Steve", "as Steve daily", "view Steve"), "(27 slots)", "[Day: 1/7, Mode: 7days]");
        // With a one hour cooldown the countdown starts at 00:59:.
        assertPrinted(server.run("click Steve 5", "wait 6", "view Steve"), "[Time remaining: 00:59:");
    }

    @Test
    void adminCommandsChangeTheConfigAndListrewards() throws Exception {
        ServerRun server = new ServerRun(folder);
        // The words after the amount become the item's display name.
        server.run("join Alex", "op Alex", "give Alex emerald 3 Shiny Gem");
        assertPrinted(server.run("as Alex daily addreward 2 hand"), "Added EMERALD to day 2");
        FileConfiguration config = server.config();
        assertEquals("EMERALD", config.getString("rewards.2.items.item1.type"));
        assertEquals(3, config.getInt("rewards.2.items.item1.amount", 0));
        assertEquals("Shiny Gem", config.getString("rewards.2.items.item1.meta.display-name"));
        assertPrinted(server.run("daily listrewards 2"), "Items: 1", "[1] 3x EMERALD", "Name: Shiny Gem");

        // setmaterial takes the emerald still in Alex's hand, and the description is split at the
        // | sign. Removing command 0 leaves only the added command, and removing item 1 empties
        // the items.
        server.run("as Alex daily setmaterial 2", "daily setdescription 2 First line|Second",
                "daily addcommand 2 say hi %player%", "daily removecommand 2 0", "daily removeitem 2 1");
        config = server.config();
        assertEquals("EMERALD", config.getString("rewards.2.material"));
        assertEquals(List.of("First line", "Second"), config.getStringList("rewards.2.custom-description"));
        assertEquals(List.of("say hi %player%"), config.getStringList("rewards.2.commands"));
        // The items section is kept, but empty.
        assertEquals(0, config.getConfigurationSection("rewards.2.items").getKeys(false).size());
        assertPrinted(server.run("daily listrewards 2"),
                "Material: EMERALD", "Items: None", "[0] say hi %player%", "  First line", "  Second");
    }

    @Test
    void removeplayerdataResetsTheStreakOrWipesThePlayer() throws Exception {
        ServerRun server = new ServerRun(folder);
        server.run("join Steve", "as Steve daily", "click Steve 5");
        String path = player("Steve");
        long lastClaim = server.config().getLong(path + ".lastClaim", 0);
        assertPrinted(server.run("daily removeplayerdata Steve currentstreak"), "Reset Steve to day 1");
        FileConfiguration config = server.config();
        assertEquals(1, config.getInt(path + ".day", 0));
        // currentstreak resets the day but leaves lastClaim as it was.
        assertEquals(lastClaim, config.getLong(path + ".lastClaim", 0));
        // The mode word is accepted in upper case, and FULL removes the player's whole section.
        assertPrinted(server.run("daily removeplayerdata Steve FULL"), "Wiped all data for Steve");
        assertFalse(server.config().contains(path));
    }

    @Test
    void tabCompletesSubcommandsByPermission() throws Exception {
        ServerRun server = new ServerRun(folder);
        server.run("join Alex", "op Alex", "join Steve");
        // An op is offered every subcommand in alphabetical order.
        assertPrinted(server.run("tab Alex daily "), "[tab] addcommand addreward listrewards reload removecommand "
                + "removeitem removeplayerdata setdescription setmaterial\n");
        // A player without admin permissions gets an empty list.
        assertPrinted(server.run("tab Steve daily "), "[tab] \n");
        // Granting only itzdaily.reload offers reload, which also matches the typed re.
        assertPrinted(server.run("perm Steve itzdaily.reload true", "tab Steve daily re"), "[tab] reload\n");
    }

    @Test
    void stopDisablesThePlugin() throws Exception {
        // stop calls onDisable on each loaded plug-in.
        assertPrinted(new ServerRun(folder).run("stop"), "[ItzDaily] has been disabled!");
    }
}
