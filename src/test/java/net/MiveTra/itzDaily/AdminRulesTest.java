/*
 * Each test builds a fresh ServerRun in its own temporary folder and changes config.yml through
 * edit, which saves the file and then types /daily reload. It types console or player lines
 * through run and checks the printed text, or config.yml as read back. run clears the captured
 * output first, so each assertion sees only the lines it typed.
 */
package net.MiveTra.itzDaily;

import static net.MiveTra.itzDaily.ServerRun.assertPrinted;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** How rewards are read from config.yml, and the admin subcommands' error paths. */
class AdminRulesTest {
    @TempDir
    Path folder;

    @Test
    void loadRewardsReadsEachFormOfAnEntry() throws Exception {
        ServerRun server = new ServerRun(folder);
        // Setting rewards.3.commands to null drops that list, so only the single command key is
        // left on day 3. Day 6 gets both an items section and an item-data entry.
        String reload = server.edit("rewards.2.commands", "say single",
                "rewards.3.commands", null, "rewards.3.command", "say legacy",
                "rewards.4.custom-description", "Line one|Line two",
                "rewards.5.material", "NO_SUCH_THING",
                "rewards.6.items.item1", Map.of("type", "EMERALD"), "rewards.6.item-data", Map.of("type", "DIAMOND"),
                "rewards.week.material", "DIAMOND");
        // week is not a day number, so it is warned about and not counted, and the count stays at
        // the thirty days already in the file.
        assertPrinted(reload, "[ItzDaily] WARNING: Bad day number: week", "[ItzDaily] Loaded 30 rewards");
        assertPrinted(server.run("daily listrewards 2"), "[0] say single");
        assertPrinted(server.run("daily listrewards 3"), "[0] say legacy");
        assertPrinted(server.run("daily listrewards 4"), "Description:\n  Line one\n  Line two\n");
        // An unknown material name is listed as CHEST.
        assertPrinted(server.run("daily listrewards 5"), "Material: CHEST");
        String day6 = server.run("daily listrewards 6");
        assertPrinted(day6, "Items: 1", "[1] 1x EMERALD");
        // With both forms present only the items section is listed, so the DIAMOND from item-data
        // must not appear.
        assertFalse(day6.contains("DIAMOND"));
    }

    @Test
    void addrewardKeepsALegacyItemDataEntryAsItem1() throws Exception {
        ServerRun server = new ServerRun(folder);
        server.edit("rewards.8.item-data", Map.of("type", "DIAMOND"), "rewards.8.commands", null);
        server.run("join Alex", "op Alex", "give Alex emerald 3", "as Alex daily addreward 8 hand");
        FileConfiguration config = server.config();
        // The item-data entry becomes item1 and the held emeralds become item2, after which the
        // item-data key is gone.
        assertEquals("DIAMOND", config.getString("rewards.8.items.item1.type"));
        assertEquals("EMERALD", config.getString("rewards.8.items.item2.type"));
        assertFalse(config.contains("rewards.8.item-data"));
        assertPrinted(server.run("daily listrewards 8"), "[1] 1x DIAMOND", "[2] 3x EMERALD", "Commands: None");
        server.run("daily removeitem 8 1");
        // Removing index 1 renumbers what is left, so the emeralds move down to item1 and item2 is
        // empty.
        assertEquals("EMERALD", server.config().getString("rewards.8.items.item1.type"));
        assertNull(server.config().get("rewards.8.items.item2"));
    }

    @Test
    void adminCommandsRefuseBadInput() throws Exception {
        ServerRun server = new ServerRun(folder);
        server.run("join Alex", "op Alex", "join Steve");
        assertPrinted(server.run("as Alex daily addreward x hand"), "Day must be a number!");
        assertPrinted(server.run("daily removeitem 1"), "/removeitem <day> <index>");
        // Steve is not op, and the [to Steve] prefix shows that the refusal went to the player
        // rather than the console.
        assertPrinted(server.run("as Steve daily addcommand 1 say hi"), "[to Steve] [ItzDaily] No permission!");
        assertPrinted(server.run("as Alex daily setmaterial 1"), "Hold an item!");
        assertPrinted(server.run("daily frobnicate"), "Unknown subcommand. Try /daily");

        Path config = folder.resolve("plugins/ItzDaily/config.yml");
        String before = Files.readString(config);
        // Comparing the whole file text catches any rewrite of config.yml, not just a changed
        // value.
        server.run("daily removecommand 1 5");
        assertEquals(before, Files.readString(config));
    }
}
