/*
 * Checks refusals, edge cases and error messages behind the matchmaking jobs: rejected or adjusted
 * settings, unknown maps and teams, commands refused to a second player, join preconditions,
 * per-mode start requirements, round and kill rules, and items returned after leaving, logging out
 * or a map's deletion. It reuses TWO_TEAMS, lines, after and map from MatchmakingJobsTest, so
 * scripts and transcript lookups work the same way. Each test reads its transcript and, where
 * stored values matter, the saved maps file.
 */
package com.example.enderchestclone;

import static com.example.enderchestclone.MatchmakingJobsTest.TWO_TEAMS;
import static com.example.enderchestclone.MatchmakingJobsTest.after;
import static com.example.enderchestclone.MatchmakingJobsTest.lines;
import static com.example.enderchestclone.MatchmakingJobsTest.map;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import net.minecraft.nbt.CompoundTag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules, branches and error paths the matchmaking jobs rest on. */
class MatchmakingRulesTest {
    /**
     * Each test gets its own empty world, so map names reused across tests do not collide.
     */
    @TempDir
    Path world;

    /**
     * Sends out-of-range values to every bounded setter and nine team adds, then checks the
     * refusals and that the saved map kept the values it was created with.
     */
    @Test
    void settingsOutOfBoundsAreRefusedWithAMessageAndAmmoCountsAreClampedPerSlot() throws Exception {
        String out = Play.play(world, "/core create m", "/core setobj m 0", "/core settimer m 3601", "/core setminplayers m 65",
                "/core setmaxplayers m 0", "/core setinvincibility m 31", "/core setroundstowin m 51", "/core setmaxrounds m 100",
                "/core setcapturetime m 0", "/core sethardpointrotation m 14", "/core setpayloadspeed m 0.05", "/core setbuytime m 121",
                "/core setstartmoney m -1", "/core setteamswap m maybe", "/core setammocount m primary 30",
                "/core setammocount m explosive 10", "/core setammocount m knife 3",
                "/core addteam m a", "/core addteam m b", "/core addteam m c", "/core addteam m d", "/core addteam m e",
                "/core addteam m f", "/core addteam m g", "/core addteam m h", "/core addteam m i");
        // A refused value is reported and not stored, as the saved killLimit of 30 below shows.
        assertTrue(Play.after(out, "/core setobj m 0").startsWith("Integer must not be less than 1, found 0\n"), out);
        assertTrue(Play.after(out, "/core settimer m 3601").startsWith("Integer must not be more than 3600, found 3601\n"), out);
        assertTrue(Play.after(out, "/core setmaxplayers m 0").startsWith("Integer must not be less than 1, found 0\n"), out);
        assertTrue(Play.after(out, "/core setpayloadspeed m 0.05").startsWith("Double must not be less than 0.1, found 0.05\n"), out);
        assertTrue(Play.after(out, "/core setstartmoney m -1").startsWith("Integer must not be less than 0, found -1\n"), out);
        // setteamswap accepts only true or false.
        assertTrue(Play.after(out, "/core setteamswap m maybe").startsWith("Invalid boolean, expected 'true' or 'false' but found 'maybe'\n"), out);
        // Ammo counts are not refused but adjusted per slot: primary 30 is saved as 64 and
        // explosive 10 as 5.
        assertEquals("primary ammo count for \"m\" set to 64.\n", Play.after(out, "/core setammocount m primary 30"));
        assertEquals("Unknown ammo slot \"knife\" - use primary, secondary, or explosive.\n", Play.after(out, "/core setammocount m knife 3"));
        // Teams a to h are accepted and i, the ninth, is refused, so the limit is 8.
        assertTrue(Play.after(out, "/core addteam m i").startsWith("\"m\" already has the maximum of 8 teams.\n"), out);

        CompoundTag m = map(world, "m");
        // Each refused setter leaves its field as created: kill limit 30, timer 300 s, players 2
        // to 64, 3 s invincibility, 4 wins of 7 rounds, 8 s capture, 90 s hardpoint rotation, 0.5
        // blocks/s payload, 30 s buy time, 800 money and no team swap.
        assertEquals("30 300 2 64 3 4 7 8 90 0.5 30 800 false", m.m_128451_("killLimit") + " " + m.m_128451_("timerSeconds") + " "
                + m.m_128451_("minPlayers") + " " + m.m_128451_("maxPlayers") + " " + m.m_128451_("respawnInvincibilitySeconds") + " "
                + m.m_128451_("roundsToWin") + " " + m.m_128451_("maxRounds") + " " + m.m_128451_("captureSeconds") + " "
                + m.m_128451_("hardpointRotationSeconds") + " " + m.m_128459_("payloadSpeed") + " " + m.m_128451_("buyTimeSeconds") + " "
                + m.m_128451_("startMoney") + " " + m.m_128471_("allowTeamSwapDuringMatch"));
        assertEquals(64, m.m_128451_("ammoCountPrimary"));
        assertEquals(5, m.m_128451_("ammoCountExplosive"));
        assertEquals(8, m.m_128437_("teams", 10).size());
    }

    /**
     * Gives each command a map or team that does not exist and checks that the message names what
     * is missing.
     */
    @Test
    void unknownMapsAndTeamsAreNamedInTheAnswer() {
        String out = Play.play(world, lines(TWO_TEAMS, "/core create other", "/core setobj x 5", "/core bombsite add x",
                "/core payload clear x", "/core setammocount x primary 64", "/core delete x", "/core start x", "/core start",
                "/core join x", "/core join d zzz", "/core switchteam d red", "/core removeteam d zzz", "/core renameteam d zzz y",
                "/core renameteam d red blue", "/core setspawn d zzz", "/core loadout create x k", "/core loadout setitem d k 0",
                "/core test plant"));
        // Every map-taking command answers an unknown map with the same single line and nothing
        // more.
        for (String command : new String[] {"/core setobj x 5", "/core bombsite add x", "/core payload clear x",
                "/core setammocount x primary 64", "/core delete x", "/core start x", "/core join x", "/core loadout create x k"}) {
            assertEquals("No such map: x\n", Play.after(out, command), command);
        }
        // /core start with no map argument asks for one when the player is in no match.
        assertEquals("Specify a map: /core start <map>\n", Play.after(out, "/core start"));
        assertEquals("No such team \"zzz\" on \"d\".\n", Play.after(out, "/core join d zzz"));
        assertEquals("You're not in that match.\n", Play.after(out, "/core switchteam d red"));
        assertEquals("No such team \"zzz\" on \"d\".\n", Play.after(out, "/core removeteam d zzz"));
        // Unknown-team wording differs by command: join and removeteam say "No such team", while
        // renameteam and setspawn say the map "has no team".
        assertEquals("\"d\" has no team named \"zzz\".\n", Play.after(out, "/core renameteam d zzz y"));
        // Renaming onto an existing team name is refused rather than merging the teams.
        assertEquals("\"d\" already has a team named \"blue\".\n", Play.after(out, "/core renameteam d red blue"));
        assertEquals("\"d\" has no team named \"zzz\" - add it first.\n", Play.after(out, "/core setspawn d zzz"));
        // k was never created on d, because the loadout create targeted the missing map x.
        assertEquals("\"d\" has no loadout named \"k\" - create it first with /core loadout create.\n", Play.after(out, "/core loadout setitem d k 0"));
        // Without a map, test plant needs a running match to act on.
        assertTrue(Play.after(out, "/core test plant").startsWith("Not in a running match - specify a map, e.g. /core test plant <map>"), out);
    }

    /**
     * Checks that bob is refused every configuration and test command but can still join and
     * switch teams.
     */
    @Test
    void onlyOperatorsConfigureMapsWhileAnyoneJoinsAndSwitchesTeams() {
        String out = Play.play(world, lines(TWO_TEAMS, "/core setminplayers d 3", "login bob", "as bob /core create x",
                "as bob /core setobj d 5", "as bob /core start d", "as bob /core loadout create d k", "as bob /core test plant d",
                "as bob /core join d", "as bob /core switchteam d blue"));
        for (String command : new String[] {"as bob /core create x", "as bob /core setobj d 5", "as bob /core start d",
                "as bob /core loadout create d k", "as bob /core test plant d"}) {
            // Each refused command answers bob with a generic "Incorrect argument" line rather
            // than a permission message.
            assertTrue(Play.after(out, command).startsWith("[to bob] Incorrect argument for command\n"), command + ":\n" + out);
        }
        // Min players 3 keeps bob's lone join from starting a match, so the later switch happens
        // before any match runs; joining without a team puts bob on red.
        assertTrue(Play.after(out, "as bob /core join d").startsWith("[to bob] Joined d on team \"red\".\n"), out);
        assertEquals("[to bob] Switched to team \"blue\".\nWorld saved.\n", Play.after(out, "as bob /core switchteam d blue"));
    }

    /**
     * Walks the join checks as the script meets them (teams, then spawns, then already joined,
     * then room) and then swapping mid-match, which follows the map's teamswap setting.
     */
    @Test
    void joiningNeedsTeamsSpawnsAndRoomAndSwappingMidMatchFollowsTheMap() {
        String out = Play.play(world, "/core create empty", "/core join empty", "/core addteam empty a", "/core join empty",
                "/core create d", "/core addteam d red", "/core addteam d blue", "/core setspawn d red", "/core setspawn d blue",
                "/core setmaxplayers d 2", "login bob", "login carl", "/core join d", "/core join d", "as bob /core join d",
                "as carl /core join d", "/core switchteam d blue", "/core setteamswap d true", "/core switchteam d blue",
                "/core switchteam d blue");
        assertEquals("Map \"empty\" has no teams set up yet.\n", Play.after(out, "/core join empty"));
        // With team a but no spawn, the second join on empty reports the missing spawns.
        assertEquals("Map \"empty\" has no spawns set for its teams yet.\n", after(out, "/core join empty", 2));
        assertTrue(Play.after(out, "/core join d").startsWith("Joined d on team \"red\".\n"), out);
        assertEquals("You're already in that match.\n", after(out, "/core join d", 2));
        // The player landed on red, and bob, joining without a team, lands on blue.
        assertTrue(Play.after(out, "as bob /core join d").startsWith("[to bob] Joined d on team \"blue\".\n"), out);
        // With max players 2, carl is the third and is refused.
        assertEquals("[to carl] Map \"d\" is full.\n", Play.after(out, "as carl /core join d"));
        // Two players meet the minimum, so the match is running and swapping is refused until
        // setteamswap is set to true.
        assertEquals("Team swapping isn't allowed mid-match on this map.\n", Play.after(out, "/core switchteam d blue"));
        assertEquals("Switched to team \"blue\".\n", after(out, "/core switchteam d blue", 2));
        // The third switch targets the team the player is already on and prints nothing; only the
        // session's closing save line follows.
        assertEquals("World saved.\n", after(out, "/core switchteam d blue", 3));
    }

    /**
     * A player already in d is refused e both by command and from the K menu's play list, then
     * leaves d and joins e.
     */
    @Test
    void aPlayerInAMatchIsRefusedAnotherByCommandAndFromThePlayListAndLeavingGivesTheItemsBack() {
        String out = Play.play(world, lines(TWO_TEAMS, "/core create e", "/core addteam e red", "/core setspawn e red",
                "give minecraft:stone", "/core join d", "/core join e", "key K", "click 5", "tick", "click 3", "tick", "click 2",
                "key K", "click 7", "inv", "/core join e"));
        String refused = "You're already in a match on \"d\" - leave it first.\n";
        assertEquals(refused, Play.after(out, "/core join e"));
        // The play list gives the same refusal as the command.
        assertTrue(Play.after(out, "click 2").startsWith(refused), out);
        assertEquals("Left d.\n", Play.after(out, "click 7"));
        // Leaving returns the stone given before joining d.
        assertEquals("  0: 1 block.minecraft.stone (minecraft:stone)\n", Play.after(out, "inv"));
        assertTrue(after(out, "/core join e", 2).startsWith("Joined e on team \"red\".\n"), out);
    }

    /**
     * A Classic CS start with no loadouts fails with an explanation, and deleting d mid-match ends
     * that match and returns items.
     */
    @Test
    void aStartThatFailsIsExplainedAndDeletingARunningMatchsMapGivesTheItemsBack() {
        String out = Play.play(world, lines(TWO_TEAMS, "/core create c", "/core setgamemode c ccs", "/core addteam c ct", "/core addteam c t",
                "/core setspawn c ct", "/core setspawn c t", "/core setminplayers c 1", "login cy", "as cy /core join c",
                "give minecraft:stone", "/core join d", "login bob", "as bob /core join d", "/core delete d", "tick", "inv"));
        // Min players 1 lets cy's lone join try to start c, so the failure is reported at the end
        // of that join's output.
        assertTrue(Play.after(out, "as cy /core join c").endsWith("[to cy] \"c\" needs both CT and T starting loadouts set - see /core classiccs setloadout.\n"), out);
        // Deleting the map ends its match on the next tick, telling both players.
        assertEquals("[to bob] The map for this match was removed - match ended.\nThe map for this match was removed - match ended.\n", Play.after(out, "tick"));
        // The stone from before the join is back after the match is removed.
        assertEquals("  0: 1 block.minecraft.stone (minecraft:stone)\nWorld saved.\n", Play.after(out, "inv"));
    }

    @Test
    void aJoinGivesThePickedClassSpellbookAfterTheLoadout() {
        String out = Play.play(world, lines(TWO_TEAMS, "give minecraft:book", "/core class create mage", "/core class enable true",
                "/core class select mage", "give minecraft:stone", "/core join d", "inv"));
        // After joining, the inventory holds only the book given before /core class create, while
        // the stone given just before the join is gone.
        assertEquals("  0: 1 item.minecraft.book (minecraft:book)\nWorld saved.\n", Play.after(out, "inv"));
    }

    @Test
    void eachModeStartsOnlyWithWhatItNeeds() {
        // Starts s under each mode with something missing and checks each message, then runs the
        // bomb test commands in a mode without a bomb and again in Search and Destroy.
        String out = Play.play(world, "/core create s", "/core addteam s a", "/core setgamemode s snd", "/core start s",
                "/core setgamemode s ccs", "/core addteam s b", "/core start s", "/core setgamemode s dom", "/core start s",
                "/core setgamemode s hp", "/core start s", "/core setgamemode s escort", "/core payload add s", "/core start s",
                "/core setgamemode s inf", "/core start s", "/core setgamemode s tdm", "/core setspawn s a", "/core setspawn s b",
                "/core test plant s", "/core test defuse", "/core test detonate", "/core stop s",
                "/core setgamemode s snd", "/core test plant s", "/core test plant", "/core test defuse", "/core test defuse");
        // Search and Destroy needs exactly 2 teams, and s has only a at this point.
        assertEquals("Search and Destroy requires exactly 2 teams on \"s\" (has 1).\n", Play.after(out, "/core start s"));
        // Splitting on the start marker puts each start's output in starts[1] to starts[6], in
        // script order; starts[0] is everything before the first start.
        String[] starts = out.split("> /core start s\n");
        assertTrue(starts[2].startsWith("\"s\" needs both CT and T starting loadouts set - see /core classiccs setloadout.\n"), out);
        // Domination, in starts[3], and Hardpoint, in starts[4], share the objective point check.
        assertTrue(starts[3].startsWith("\"s\" has no objective points set - add some with /core objective add first.\n"), out);
        assertTrue(starts[4].startsWith("\"s\" has no objective points set - add some with /core objective add first.\n"), out);
        // One payload waypoint is not enough, since Escort needs at least 2.
        assertTrue(starts[5].startsWith("\"s\" needs at least 2 payload waypoints - add some with /core payload add first.\n"), out);
        assertTrue(starts[6].startsWith("\"s\" needs both survivor and infected loadouts set - see /core infected setloadout.\n"), out);
        // In tdm each bomb test command is refused because of the mode.
        assertTrue(Play.after(out, "/core test plant s").endsWith("\"s\" isn't Search and Destroy or Classic CS.\n"), out);
        assertEquals("\"s\" isn't Search and Destroy or Classic CS.\n", Play.after(out, "/core test defuse"));
        assertEquals("\"s\" isn't Search and Destroy or Classic CS.\n", Play.after(out, "/core test detonate"));
        // Without a map, test plant acts on the running match on s, where the bomb is already
        // planted.
        assertEquals("The bomb is already planted.\n", Play.after(out, "/core test plant"));
        assertTrue(after(out, "/core test defuse", 2).endsWith("Bomb defused - round ended for the defenders.\n"), out);
        // The third defuse finds no bomb, since the second one ended the round.
        assertTrue(after(out, "/core test defuse", 3).contains("The bomb isn't planted - plant it first (see /core test plant).\n"), out);
    }

    /**
     * Search and Destroy on d with a 30-second round and 2 rounds: an abandoned plant, a round won
     * on time, and a drawn match.
     */
    @Test
    void aPlantNeedsTheSiteTheClockDecidesAnUnplantedRoundAndADrawLeavesEloAlone() {
        String out = Play.play(world, lines(TWO_TEAMS, "/core setgamemode d snd", "tp 0 64 20", "/core bombsite add d",
                "/core settimer d 30", "/core setmaxrounds d 2", "login bob", "/core join d red", "as bob /core join d blue",
                "as bob give enderchestclone:bomb", "as bob use", "give enderchestclone:bomb", "tp 0 64 20", "use", "tp 5 64 20",
                "tick 600", "kill bob", "tick 1", "/core player rank Player"));
        // bob is on blue, the defending side in round 1, and using the bomb prints nothing for
        // him.
        assertEquals("", Play.after(out, "as bob use"));
        assertEquals("Planting the bomb - stay in place...\n", Play.after(out, "tp 0 64 20\n> use"));
        // tick 600 is 30 seconds at 20 ticks a second, the round's full timer; moving to 5 64 20
        // broke off the plant, so no plant is reported and the defenders win.
        String clock = Play.after(out, "tick 600");
        assertTrue(clock.contains("Round 1: \"blue\" wins (ran out the clock)! blue has 1 round(s).") && !clock.contains("planted"), clock);
        // Round 2 goes to red after bob is killed; at 1 round each with max rounds 2, the match is
        // drawn.
        assertTrue(out.contains("Round 2: \"red\" wins (eliminated the attackers)! red has 1 round(s).\nIt's a draw! 1 rounds each."), out);
        // A draw leaves Player's ELO at 500.
        assertEquals("Player: Silver I (500 ELO).\nWorld saved.\n", Play.after(out, "/core player rank Player"));
    }

    @Test
    void killsCountOnlyBetweenEnemyPlayersOutsideRespawnProtectionAndAnEnemyTagIsDenied() {
        // A /kill command, a kill 20 ticks after the start and a kill on teammate carl are all
        // tried before the first HUD check.
        String out = Play.play(world, lines(TWO_TEAMS, "/core settimer d 30", "login bob", "login carl", "/core join d red",
                "as bob /core join d blue", "as carl /core join d red", "/kill bob", "tick 20", "kill bob", "kill carl", "tick 20",
                "hud", "tick 560", "/core player rank bob", "/core create k", "/core addteam k red", "/core addteam k blue",
                "/core setspawn k red", "/core setspawn k blue", "/core setgamemode k kc", "/core join k red", "as bob /core join k blue",
                "tick 60", "as bob kill Player", "tick 20", "hud"));
        // Only 1 second has passed, inside the 3-second respawn invincibility, carl is a teammate,
        // and /kill is not a kill by a player, so both scores stay 0 and no XP is shown.
        String hud = after(out, "hud", 1);
        assertTrue(hud.contains("| red: 0\n  | blue: 0\n") && !hud.contains("XP"), hud);
        // The three ticks add up to 600, the 30-second timer, and the match ends 0 to 0 as a draw.
        assertTrue(Play.after(out, "tick 560").contains("It's a draw!"), out);
        assertEquals("bob: Silver I (500 ELO).\n", Play.after(out, "/core player rank bob"));
        // On k, bob kills the player 60 ticks in, past the 3-second protection, and the third
        // "tick 20" reports the kill denied.
        assertTrue(after(out, "tick 20", 3).contains("Kill denied!"), out);
        // Neither team scores on k, and no kill is confirmed anywhere in the session.
        assertTrue(after(out, "hud", 2).contains("| red: 0\n  | blue: 0\n"), out);
        assertFalse(out.contains("Kill confirmed!"), out);
    }

    @Test
    void aPendingWandPlacementReportsAMapOrTeamThatIsGoneAndLoggingOutMidMatchGivesTheItemsBack() {
        // A wand set to place on a map or team that is later removed reports this on the next use,
        // and a player who logs out mid-match gets items back on the next login.
        String out = Play.play(world, lines(TWO_TEAMS, "/core create gone", "/core setgamemode gone snd", "give enderchestclone:matchmaking_wand", "use",
                "click 3", "click 3", "click 4", "/core delete gone", "use", "use", "click 3", "click 2", "click 6", "/core removeteam d red", "use",
                "login bob", "as bob give minecraft:diamond_sword", "as bob /core join d", "as bob inv", "logout bob", "login bob",
                "as bob inv"));
        // The second use, after gone is deleted, places nothing and names the missing map.
        assertEquals("No such map: gone\n", after(out, "use", 2));
        // The fourth use targets red on d after red was removed.
        assertEquals("\"d\" has no team named \"red\" - add it first.\n", after(out, "use", 4));
        // bob's join empties his inventory.
        assertEquals("", after(out, "as bob inv", 1));
        // After logging out and back in, bob has the sword from before the join again.
        assertEquals("  0: 1 item.minecraft.diamond_sword (minecraft:diamond_sword)\nWorld saved.\n", after(out, "as bob inv", 2));
    }
}
