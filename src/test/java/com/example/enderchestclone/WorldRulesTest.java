/*
 * Drives scripted game sessions through Play.play against a throwaway world directory and checks
 * the text each script step prints, read back with after, which takes the output following the
 * n-th occurrence of a step (1-based), or with Play.after, which takes the first. Some tests also
 * read the saved world after a "stop" step through the WorldJobsTest helpers. Each test builds its
 * own script, so no state is shared between them. The only exception is inside the rank test,
 * where a second session reopens the same world.
 */
package com.example.enderchestclone;

import static com.example.enderchestclone.WorldJobsTest.after;
import static com.example.enderchestclone.WorldJobsTest.lines;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Arrays;
import net.minecraft.nbt.ListTag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules, branches and error paths the world jobs rest on, related cases grouped. */
class WorldRulesTest {
    /**
     * JUnit injects a new empty directory into this instance field for each test method, so every
     * script starts from a fresh world.
     */
    @TempDir
    Path world;

    @Test
    void aSpawnerSpawnsOnlyPoweredWithAPlayerInRangeWhenItsConditionsHoldAndUpToItsCap() throws IOException {
        // Thirteen identical egg uses: together with the earlier stick use, they make the
        // spawner's "use 3 64 3" occurrences 2 through 14.
        String[] eggs = new String[13];
        Arrays.fill(eggs, "use 3 64 3");
        // The lever at 4 64 3 sits next to the spawner and powers it. Teleporting to 30 64 30
        // moves the player out of range. The "scroll 1 -10" steps and "click 20" steps change the
        // screen between the three "screen" snapshots.
        String out = Play.play(world, lines(lines(new String[] {"place enderchestclone:custom_spawner 3 64 3", "give minecraft:stick", "use 3 64 3",
                "give minecraft:zombie_spawn_egg 13"}, eggs), "place minecraft:lever 4 64 3", "give enderchestclone:spawner_wand", "use 3 64 3",
                "click 6", "click 6", "click 6", "click 6", "click 6", "close", "tick 30", "tp 30 64 30", "use 4 64 3", "tick 30", "tp 0 64 0",
                "use 3 64 3", "click 20", "click 20", "screen", "close", "tick 30", "use 3 64 3", "click 20", "scroll 1 -10", "screen", "close", "tick 30",
                "use 3 64 3", "scroll 1 -10", "screen", "close", "stop"));
        // Occurrence 1 is the stick, which is no spawn egg, so the spawner prints nothing.
        assertEquals("", after(out, "use 3 64 3", 1), "an item that is no egg keeps its normal use");
        // Occurrence 13 is the twelfth egg, which is still added. This shows the mob list holds
        // twelve entries, duplicates included.
        assertEquals("Spawner set to spawn minecraft:zombie (added to its mob list).\n", after(out, "use 3 64 3", 13));
        // Occurrence 14 is the thirteenth egg, which finds the twelve-entry list full but still
        // sets the mob.
        assertEquals("Spawner set to spawn minecraft:zombie (mob list is already full).\n", after(out, "use 3 64 3", 14));
        String settings = after(out, "screen", 1);
        assertTrue(settings.contains("Status: ON (powered)") && settings.contains("Max Nearby\n  | 1\n") && settings.contains("Spawn Time: Night Only"), settings);
        String paused = after(out, "screen", 2);
        assertTrue(paused.contains("Tracked mobs: 0/1"), "unpowered, with no player in range, and by day for a night spawner nothing spawned: " + paused);
        // The third run spawns at most one mob, because "Tracked mobs" counts against the Max
        // Nearby value of 1 shown in the first snapshot.
        assertTrue(after(out, "screen", 3).contains("Tracked mobs: 1/1"), "a wave of 2 stops at the cap of 1: " + out);

        // Reads the entities saved after "stop". Exactly one zombie confirms that the cap held
        // across the whole run.
        ListTag entities = WorldJobsTest.entities(world);
        assertEquals(1, entities.size(), entities.toString());
        assertEquals("minecraft:zombie", entities.m_128728_(0).m_128461_("id"));
    }

    @Test
    void aSequentialSpawnerStartsWithItsFirstMob() throws IOException {
        // Two eggs give the spawner a zombie and then a skeleton. Powering it and waiting 3 ticks
        // lets the first spawn happen.
        Play.play(world, "place enderchestclone:custom_spawner 3 64 3", "give minecraft:zombie_spawn_egg", "use 3 64 3",
                "give minecraft:skeleton_spawn_egg", "use 3 64 3", "place minecraft:lever 4 64 3", "use 4 64 3", "tick 3", "stop");
        ListTag entities = WorldJobsTest.entities(world);
        // The first saved entity must be the first mob added, the zombie.
        assertEquals("minecraft:zombie", entities.m_128728_(0).m_128461_("id"), entities.toString());
    }

    @Test
    void killZoneCornersAlternateTheTimerIsBoundedAndOnlyAPlayerOutsideACompleteZoneDies() throws IOException {
        // The "use 0 60 0" steps alternate between sneaking, which opens the tool's screen, and
        // not sneaking, which arms or sets corners. That is why the assertions index them by
        // occurrence.
        String out = Play.play(world, "give enderchestclone:kill_zone_tool", "use", "use 0 60 0", "sneak on", "use 0 60 0", "click 3", "click 3",
                "click 3", "screen", "close", "sneak off", "use 0 60 0", "tp 20 64 20", "tick 20", "use 10 70 10", "use 1 60 1", "tp 5 64 5",
                "tick 20", "tp 20 64 20", "tick 20", "give enderchestclone:kill_zone_tool", "tp 5 64 5", "sneak on", "use 0 60 0", "click 8",
                "sneak off", "use 0 60 0", "inv", "stop");
        assertEquals("", Play.after(out, "use"), "a plain air click does nothing");
        // Occurrence 1 of "use 0 60 0" comes before any zone exists, so the unarmed tool only
        // explains itself.
        assertEquals("The Kill Zone Tool isn't armed to any zone yet - shift-right-click a block first.\n", after(out, "use 0 60 0", 1));
        // Three "click 3" presses lower the timer in 5 s steps. The value stays at the 1 s floor
        // instead of going to zero or below.
        assertTrue(Play.after(out, "screen").contains("Timer Duration: 1s"), "5 s steps stop at 1 s: " + out);
        // Occurrence 1 of "tick 20" runs with only corner 1 set, so nothing happens to the player
        // standing outside.
        assertEquals("", after(out, "tick 20", 1), "a zone with one corner is not armed");
        // The third corner click, after 0 60 0 and 10 70 10, begins a new corner 1 rather than
        // extending the zone.
        assertEquals("Set \"killzone1\" corner 1 to 1, 60, 1. Right-click another block for corner 2.\n", Play.after(out, "use 1 60 1"),
                "the third click starts over at corner 1");
        assertEquals("", after(out, "tick 20", 2), "inside the zone");
        // Twenty ticks outside are well short of the timer, yet the player dies at once.
        assertEquals("You died and respawned.\n", after(out, "tick 20", 3), "insta kill ignores the timer");
        // Button 8 closes the screen. The next occurrence then shows that the zone is gone.
        assertEquals("Screen closed.\n", Play.after(out, "click 8"));
        assertEquals("That zone no longer exists - the Kill Zone Tool has been disarmed.\n", after(out, "use 0 60 0", 5));
        // Type 10 is the NBT compound tag id, so this counts the zone compounds left in the saved
        // kill-zone data.
        assertEquals(0, WorldJobsTest.data(world, "enderchestclone_kill_zones").m_128437_("zones", 10).size());
    }

    @Test
    void aKillZoneTimerCountsDownOutsideAndStopsInside() {
        // The zone runs from 0 60 0 to 10 70 10. The player at 20 64 20 is outside it, and at 5 64
        // 5 is inside.
        String out = Play.play(world, "give enderchestclone:kill_zone_tool", "sneak on", "use 0 60 0", "click 1", "close", "sneak off",
                "use 0 60 0", "use 10 70 10", "tp 20 64 20", "tick 40", "hud", "tp 5 64 5", "tick 20", "hud", "tp 20 64 20", "tick 20", "hud");
        // At 20 ticks a second, 40 ticks are 2 s. A reading of 8s therefore fits a 10 s countdown.
        assertTrue(after(out, "hud", 1).contains("OUT OF BOUNDS - RETURN IN 8s"), out);
        assertEquals("", after(out, "hud", 2), "back inside, the warning is gone");
        // A fresh exit plus 20 ticks (1 s) reads 9s, not a continuation from the earlier 8s.
        assertTrue(after(out, "hud", 3).contains("OUT OF BOUNDS - RETURN IN 9s"), "leaving again starts over: " + out);
    }

    @Test
    void aMobOutsideAnArmedZoneDiesWhenItsTimerRunsOut() throws IOException {
        // Two pigs are placed: one at 20 64 20, outside the zone, and one at 6 64 6, inside it.
        // 120 ticks give the outside pig's timer time to run out.
        Play.play(world, "give enderchestclone:kill_zone_tool", "sneak on", "use 0 60 0", "click 1", "click 3", "close", "sneak off",
                "use 0 60 0", "use 10 70 10", "tp 5 64 5", "summon minecraft:pig 20 64 20", "summon minecraft:pig 6 64 6", "tick 120", "stop");
        ListTag entities = WorldJobsTest.entities(world);
        assertEquals(1, entities.size(), entities.toString());
        // The "X" of the single saved entity identifies the survivor as the pig summoned at x 6.
        assertEquals(6.0, entities.m_128728_(0).m_128459_("X"), "the pig inside the zone lives");
    }

    @Test
    void pveObjectivesUnlockByOrderAndOnlyMatchingKillsInTheZoneCount() {
        // Objective a needs one pig kill in z1. Objective b has order 1, so it unlocks after a and
        // needs two kills in z1. Objective "side" is optional and also has order 1. The script
        // then runs a second round with a timer of 30 to reach defeat.
        String out = Play.play(world, lines(WorldJobsTest.PVE_MAP, "/core start cave", "/core pve add nope a hardpoint", "/core pve add cave a kill_in_zone",
                "/core pve add cave a hardpoint", "/core pve remove cave b", "/core pve zone bind cave z2 nope", "/core pve setzone cave a z1",
                "/core pve settarget cave a minecraft:pig", "/core pve setkills cave a 1", "/core pve add cave b kill_in_zone",
                "/core pve setorder cave b 1", "/core pve setkills cave b 2", "/core pve setzone cave b z1", "/core pve add cave side capture_hold",
                "/core pve setrequired cave side false", "/core pve setorder cave side 1", "/core join cave heroes", "/core start cave",
                "summon minecraft:zombie 2 64 2", "kill 1", "summon minecraft:pig 30 64 30", "kill 2", "summon minecraft:pig 2 64 2", "kill 3",
                "tick 20", "hud", "summon minecraft:zombie 2 64 2", "kill 4", "summon minecraft:zombie 2 64 2", "kill 5", "tick",
                "/core settimer cave 30", "/core join cave heroes", "/core start cave", "tick 600"));
        // The first "/core start cave" comes before any objective is added, so starting is
        // refused.
        assertEquals("\"cave\" has no PvE objectives set - add some with /core pve add first.\n", Play.after(out, "/core start cave"));
        assertEquals("No such map: nope\n", Play.after(out, "/core pve add nope a hardpoint"));
        assertEquals("A PvE objective called \"a\" already exists on \"cave\".\n", Play.after(out, "/core pve add cave a hardpoint"));
        assertEquals("No such PvE objective.\n", Play.after(out, "/core pve remove cave b"));
        assertTrue(Play.after(out, "/core pve zone bind cave z2 nope").startsWith("No such instance \"nope\""), out);
        // The zombie killed first matches only b, which is still locked behind a.
        assertEquals("", Play.after(out, "kill 1"), "an objective of a later tier counts nothing");
        // The pig at 30 64 30 matches a's target but lies outside z1.
        assertEquals("", Play.after(out, "kill 2"), "a kill outside the zone counts nothing");
        // Completing a unlocks every objective of the next order, both b and side.
        assertEquals("Objective complete: a!\nNew objective: b\nNew objective: side\n", Play.after(out, "kill 3"));
        assertTrue(Play.after(out, "hud").contains("  | b: 0/2\n  | side (side): 0/10s\n"), out);
        assertEquals("", Play.after(out, "kill 4"), "b needs two kills");
        assertEquals("Objective complete: b!\n", Play.after(out, "kill 5"));
        // Once the required b is done, the run is won even though side stays at 0/10s.
        assertEquals("Victory! Every objective on cave is complete.\n", Play.after(out, "tick"), "an optional objective does not hold the run open");
        // 600 ticks are 30 s at 20 ticks a second, enough for the 30 timer set just before to end
        // the second run.
        assertTrue(Play.after(out, "tick 600").contains("Defeat - time ran out on cave."), out);
    }

    @Test
    void triggerRoomsRunTheirCommandsOnEntryAndTheLevelGateHoldsLowLevelsOut() {
        // The arena round exists only so that Player kills Bob and Cat, which earns the two kills
        // behind the level-gate checks. The "tick 10" steps alternate between inside (15 64 15)
        // and outside (0 64 0) the room.
        String out = Play.play(world, "/core create arena", "/core addteam arena red", "/core addteam arena blue", "/core setspawn arena red",
                "/core setspawn arena blue", "login Bob", "login Cat", "/core join arena red", "as Bob /core join arena blue",
                "as Cat /core join arena blue", "/core start arena", "tick 20", "kill Bob", "kill Cat", "/core stop arena", "logout Bob", "logout Cat",
                "give enderchestclone:room_tool", "use 10 60 10", "/core room add vault", "/core room add vault", "/core room select nope",
                "/core room select vault", "use 10 60 10", "use 20 70 20", "/core room addcommand vault say %player% entered %room%",
                "/core room removecommand vault 3", "tp 15 64 15", "tick 10", "tick 10", "tp 0 64 0", "tick 10", "tp 15 64 15", "tick 10",
                "tp 0 64 0", "/core room togglelevelgate vault", "/core room setrequiredlevel vault 3", "tick 10", "tp 15 64 15", "tick 10",
                "/core room setrequiredlevel vault 2", "tp 15 64 15", "tick 10", "sneak on", "use 10 60 10", "/core room list", "inv");
        // Occurrence 1 of "use 10 60 10" comes before any room is selected.
        assertEquals("Select a room first: /core room select <id> (see /core room add/list).\n", after(out, "use 10 60 10", 1));
        assertEquals("A room called \"vault\" already exists.\n", after(out, "/core room add vault", 2));
        assertEquals("No such room: nope\n", Play.after(out, "/core room select nope"));
        // Command numbers are checked against the room's list. #3 fails while only one command
        // exists, so that command remains.
        assertEquals("No command #3 on \"vault\" (has 1).\n", Play.after(out, "/core room removecommand vault 3"));
        // %player% and %room% are replaced before the command runs, so "say" prints Player's name
        // and the room id.
        assertEquals("[Player] Player entered vault\n", after(out, "tick 10", 1));
        // Commands fire on entering, not on every tick spent inside.
        assertEquals("", after(out, "tick 10", 2), "staying inside runs nothing");
        assertEquals("[Player] Player entered vault\n", after(out, "tick 10", 4), "entering again runs the commands again");
        // Occurrence 6 is the first entry attempt after the gate is raised to 3, while Player is
        // level 2.
        assertEquals("You need a higher level to enter this area.\n", after(out, "tick 10", 6), "two kills made level 2, below the gate's 3");
        assertEquals("[Player] Player entered vault\n", after(out, "tick 10", 7), "level 2 passes a gate of 2");
        // A sneaking use with the tool clears the selected room's zone rather than setting a
        // corner.
        assertEquals("Cleared \"vault\"'s zone.\n", after(out, "use 10 60 10", 3));
        assertEquals(" - vault [no zone] 1 command(s) [level gate: 2]\n", Play.after(out, "/core room list"));
    }

    @Test
    void ranksFollowTheEloThresholdsAndTheBronzeSetting() {
        // The "click 10" presses on the rank wand screen lower the loss setting nine times. The
        // later assertion checks that it never goes below 0.
        String out = Play.play(world, "/core player setelo Player 1149", "/core player setelo Player 1150", "/core player setelo Player 3300",
                "/core player setelo Player 0", "/core player setelo Player -1", "/core player setrank Player gold_nova_master",
                "/core player setrank Player X9", "give enderchestclone:rank_wand", "use", "click 4", "tick", "/core player setelo Player 499",
                "/core player rank Player", "click 10", "click 10", "click 10", "click 10", "click 10", "click 10", "click 10", "click 10", "click 10",
                "tick", "screen");
        assertEquals("Player set to 1149 ELO (Silver Elite Master).\n", Play.after(out, "/core player setelo Player 1149"));
        // 1149 and 1150 straddle the boundary: 1150 is the lowest ELO that reads Gold Nova I.
        assertEquals("Player set to 1150 ELO (Gold Nova I).\n", Play.after(out, "/core player setelo Player 1150"));
        assertEquals("Player set to 3300 ELO (Global Elite).\n", Play.after(out, "/core player setelo Player 3300"));
        // With bronze off, 0 falls back to the lowest listed rank instead of to no rank.
        assertEquals("Player set to 0 ELO (Silver I).\n", Play.after(out, "/core player setelo Player 0"), "below every rank without bronze");
        // The ELO argument has a minimum of 0, so -1 is rejected while the command is parsed,
        // before it runs.
        assertTrue(Play.after(out, "/core player setelo Player -1").startsWith("Integer must not be less than 0"), out);
        // Setting a rank by id writes that rank's ELO, 1600 here, and also tells the affected
        // player.
        assertEquals("Player set to Gold Nova Master (1600 ELO).\nYour rank was set to Gold Nova Master.\n",
                Play.after(out, "/core player setrank Player gold_nova_master"));
        assertEquals("Unknown rank \"X9\".\n", Play.after(out, "/core player setrank Player X9"));
        // After the wand's "click 4" and a tick, 499 maps to a bronze rank, unlike 0 earlier.
        assertEquals("Player set to 499 ELO (Bronze VI).\n", Play.after(out, "/core player setelo Player 499"));
        assertEquals("Player: Bronze VI (499 ELO).\n", Play.after(out, "/core player rank Player"));
        assertTrue(Play.after(out, "screen").contains("Loss: 0 (inactive)"), "the loss ELO stops at 0: " + out);

        // A second session on the same world directory checks that the wand's settings were saved
        // with the world.
        String again = Play.play(world, "use", "screen");
        assertTrue(Play.after(again, "screen").contains("Bronze Ranks: ON"), "the wand shows the server's saved settings: " + again);
    }

    @Test
    void aConfiguredNpcAttacksOnlyWhenAggro() {
        // The zombie is made an NPC through the tool's screen. Aggro stays off for the first 200
        // ticks, and "click 1" is pressed before the second 200 ticks.
        String out = Play.play(world, "summon minecraft:zombie 4 64 0", "give enderchestclone:npc_tool", "sneak on", "use entity 1", "click 2",
                "click 9", "click 9", "click 9", "click 9", "close", "sneak off", "tick 200", "sneak on", "use entity 1", "click 1", "close", "tick 200");
        // The first 200-tick wait prints nothing, so the player was never reached.
        assertEquals("", Play.after(out, "tick 200"), "fake melee without aggro does not chase the player");
        assertTrue(after(out, "tick 200", 2).startsWith("You died and respawned."), out);
    }

    @Test
    void theNpcToolsScrollArrowsScrollInsteadOfChangingARow() {
        // Button 12 and button 14 are pressed, each followed by a tick, before the screen is read.
        String out = Play.play(world, "summon minecraft:zombie 2 64 0", "give enderchestclone:npc_tool", "sneak on", "use entity 1",
                "click 12", "tick", "click 14", "tick", "screen");
        String screen = Play.after(out, "screen");
        // Rows 9 and 12 still show their starting values, so neither press changed a setting row.
        assertTrue(screen.contains("9. ThemedButton Respawn Delay: Instant (inactive)\n") && screen.contains("12. ThemedButton Passive (Never Hostile): OFF\n"), screen);
    }

    @Test
    void onlyOperatorsUseTheWorldToolsAndCommands() {
        // Bob logs in alongside the default Player. Every tool and command attempt is made "as
        // Bob", and each message comes back addressed to him.
        String out = Play.play(world, "login Bob", "summon minecraft:zombie 3 64 3", "place enderchestclone:custom_spawner 5 64 5",
                "as Bob give enderchestclone:kill_zone_tool", "as Bob sneak on", "as Bob use", "as Bob give enderchestclone:npc_tool",
                "as Bob use entity 1", "as Bob sneak off", "as Bob give enderchestclone:spawner_wand", "as Bob use 5 64 5",
                "as Bob give enderchestclone:spawner_path_tool", "as Bob use 5 64 5", "as Bob give enderchestclone:boundary_tool",
                "as Bob use 5 64 5", "as Bob give enderchestclone:room_tool", "as Bob use 5 64 5", "as Bob give enderchestclone:rank_wand",
                "as Bob use", "as Bob /core pve list cave", "as Bob /core room list", "as Bob /core player rank Bob");
        assertEquals("[to Bob] You don't have permission to use the Kill Zone Tool.\n", Play.after(out, "as Bob use"));
        assertEquals("[to Bob] You don't have permission to use the Advanced NPC Tool.\n", Play.after(out, "as Bob use entity 1"));
        // The four "as Bob use 5 64 5" occurrences go in order to the spawner wand, path tool,
        // boundary tool and room tool.
        assertEquals("[to Bob] You don't have permission to use the Spawner Wand.\n", after(out, "as Bob use 5 64 5", 1));
        assertEquals("[to Bob] You don't have permission to use the Spawner Path Tool.\n", after(out, "as Bob use 5 64 5", 2));
        assertEquals("[to Bob] You don't have permission to use the Boundary Tool.\n", after(out, "as Bob use 5 64 5", 3));
        assertEquals("[to Bob] You don't have permission to use the Room Tool.\n", after(out, "as Bob use 5 64 5", 4));
        // Occurrence 1 of "as Bob use" was the kill zone tool, so occurrence 2 is the rank wand.
        assertEquals("[to Bob] You don't have permission to use the Rank Wand.\n", after(out, "as Bob use", 2));
        // Each of these subcommands fails to parse for Bob, so he gets the parser's argument error
        // rather than a permission message.
        for (String command : new String[] {"as Bob /core pve list cave", "as Bob /core room list", "as Bob /core player rank Bob"})
            assertTrue(Play.after(out, command).startsWith("[to Bob] Incorrect argument for command"), out);
    }
}
