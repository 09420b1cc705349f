/*
 * Drives the claim menu by clicking its slots and checks the messages, the saved progress and the
 * menu layout. Slot 5 is the claim button and the day icons start at slot 10, so click Steve 12
 * means day 3. player(name) gives the players.<uuid> path, which the tests read back or move back
 * in time through edit.
 */
package net.MiveTra.itzDaily;

import static net.MiveTra.itzDaily.ServerRun.HOUR;
import static net.MiveTra.itzDaily.ServerRun.assertPrinted;
import static net.MiveTra.itzDaily.ServerRun.player;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The claim, streak, click and layout rules that the menu rests on. */
class ClaimRulesTest {
    @TempDir
    Path folder;

    @Test
    void claimNeedsInventorySpaceButCountsRoomInSimilarStacks() throws Exception {
        ServerRun server = new ServerRun(folder);
        // 2304 stone is 36 stacks of 64, which the test expects to leave no free slot for the day
        // 1 reward.
        server.run("join Steve", "give Steve stone 2304", "as Steve daily");
        assertPrinted(server.run("click Steve 5"), "You don't have enough inventory space!", "Need 1 slots, have 0 slots free.");
        assertFalse(server.run("inv Steve").contains("DIAMOND"));
        // A refused claim must not move the day on.
        assertEquals(1, server.config().getInt(player("Steve") + ".day", 1));

        // Now there are 35 stacks of stone and 63 diamonds, so no slot is empty. The diamond stack
        // still has room for one more, so the claim goes through and the stack ends as DIAMOND
        // x64.
        server.run("clear Steve", "give Steve diamond 63", "give Steve stone 2240", "close Steve", "as Steve daily");
        assertPrinted(server.run("click Steve 5"), "You successfully claimed Day 1 reward!");
        assertPrinted(server.run("inv Steve"), "  0: DIAMOND x64");
    }

    @Test
    void lastDayWrapsToDayOneAndKeepsTheHighestDay() throws Exception {
        ServerRun server = new ServerRun(folder);
        server.run("join Steve");
        server.edit("mode", "7days", player("Steve") + ".day", 7);
        assertPrinted(server.run("as Steve daily", "click Steve 5"), "You have completed all 7 days! Progress reset to day 1!");
        FileConfiguration config = server.config();
        assertEquals(1, config.getInt(player("Steve") + ".day", 0));
        // The day wraps to 1 while highestDay keeps 7.
        assertEquals(7, config.getInt(player("Steve") + ".highestDay", 0));
    }

    @Test
    void claimRefusesOnceTheStreakWindowPassedWhileTheMenuWasOpen() throws Exception {
        ServerRun server = new ServerRun(folder);
        server.run("join Steve");
        String path = player("Steve");
        long now = System.currentTimeMillis();
        server.edit("reset-streak-on-miss", true, "streak-timeout.hours", 1, path + ".day", 3, path + ".dayUnlock", now);
        server.run("as Steve daily");
        // Moving dayUnlock back two hours after the menu opened means the one hour window is
        // already over when the click is handled.
        server.edit(path + ".dayUnlock", now - 2 * HOUR);
        assertPrinted(server.run("click Steve 12"),
                "You missed the 1 hour window! Your streak has been reset to Day 1!", "You cannot claim this reward yet!");
    }

    @Test
    void streakResetsOnOpenAfterTheWindowAndWarnsWithinIt() throws Exception {
        ServerRun server = new ServerRun(folder);
        server.run("join Steve");
        String path = player("Steve");
        long now = System.currentTimeMillis();
        // Day 3 unlocked two hours ago with a one hour window, so opening the menu resets the
        // streak to day 1.
        server.edit("reset-streak-on-miss", true, "streak-timeout.hours", 1, path + ".day", 3, path + ".dayUnlock", now - 2 * HOUR);
        assertPrinted(server.run("as Steve daily", "view Steve"),
                "You missed the 1 hour window! Your streak has been reset to Day 1!", "[Day: 1/30, Mode: 30days]");

        // Day 2 unlocks when the 24 hour cooldown after the claim ends; a minute later it is still in its window.
        server.run("click Steve 5", "wait 6");
        FileConfiguration config = server.config();
        // Moving both lastClaim and dayUnlock back by 24 hours and one minute ends the 24 hour
        // cooldown and leaves 60 − 1 = 59 minutes of the window. The countdown shows that as
        // 00:58: once a few milliseconds have passed.
        long shift = 24 * HOUR + 60_000;
        server.edit(path + ".lastClaim", config.getLong(path + ".lastClaim", 0) - shift, path + ".dayUnlock", config.getLong(path + ".dayUnlock", 0) - shift);
        assertPrinted(server.run("as Steve daily", "view Steve"), "  11: LIME_DYE x1 \"Day 2 ✦ READY! ✦\"", "⚠ Claim within: 00:58:");

        // Half an hour into the one hour window, so 00:29: remains.
        server.edit(path + ".day", 3, path + ".dayUnlock", now - HOUR / 2);
        assertPrinted(server.run("as Steve daily", "view Steve"), "  12: LIME_DYE x1 \"Day 3 ✦ READY! ✦\"",
                "⚠ Claim within: 00:29:", "Or you will lose your streak!");
    }

    @Test
    void clicksOnDaysFollowTheirStateThePermissionAndTheDelay() throws Exception {
        ServerRun server = new ServerRun(folder);
        server.run("join Steve", "as Steve daily");
        assertPrinted(server.run("click Steve 11"), "You cannot claim this reward yet!");
        // A second click right away prints nothing. Each later click comes after wait 11, which is
        // 550 ms at 50 ms a tick, and is answered.
        assertEquals("", server.run("click Steve 11"));
        assertPrinted(server.run("wait 11", "perm Steve itzdaily.claim false", "click Steve 10"),
                "You don't have permission to claim rewards!");
        assertPrinted(server.run("wait 11", "perm Steve itzdaily.claim true", "click Steve 10"), "You successfully claimed Day 1 reward!");
        // wait 6 lets the menu reopen after the claim, and day 1 is then already claimed.
        assertPrinted(server.run("wait 6", "click Steve 10"), "This reward was already claimed!");
        assertPrinted(server.run("wait 11", "click Steve 11"), "You cannot claim this reward yet!");
        // Slot 5 after a claim, and slot 55 past the 54 slots, both give no output at all.
        assertEquals("", server.run("wait 11", "click Steve 5"));
        assertEquals("", server.run("wait 11", "click Steve 55"));
    }

    @Test
    void menuRowsFollowTheModeAndDays29And30SitInTheBottomRow() throws Exception {
        ServerRun server = new ServerRun(folder);
        server.run("join Steve");
        server.edit("mode", "7days");
        // Day 7 sits at slot 16 of 27, and after the switch to 14days, day 14 sits at slot 25 of
        // 36.
        assertPrinted(server.run("as Steve daily", "view Steve"), "(27 slots)", "  16: RED_DYE x1 \"Day 7 (Locked)\"");
        server.edit("mode", "14days");
        assertPrinted(server.run("as Steve daily", "view Steve"), "(36 slots)", "  25: RED_DYE x1 \"Day 14 (Locked)\"");
        server.edit("mode", "30days", player("Steve") + ".day", 29);
        // In 30days the menu has 54 slots, and days 29 and 30 sit at 48 and 50, in the bottom row
        // of slots 45 to 53.
        assertPrinted(server.run("as Steve daily", "view Steve"), "(54 slots)",
                "  48: LIME_DYE x1 \"Day 29 ✦ READY! ✦\"", "  50: RED_DYE x1 \"Day 30 (Locked)\"");
        assertPrinted(server.run("click Steve 48"), "You successfully claimed Day 29 reward!");
    }
}
