/*
 * Drives scripted sessions through Play.play, one test per matchmaking job, and checks both the
 * printed transcript and the NBT saved under the test's temporary world. A transcript marks each
 * scripted action with a line "> action", so the helpers find output by action text and
 * occurrence. Other helpers find a named map and a team's spawn list in the saved maps file, and
 * print a saved location as whole-number "x y z". TWO_TEAMS with lines puts a standard two-team
 * map in front of a script. A second Play.play on the same world within a test sees what the first
 * one saved.
 */
package com.example.enderchestclone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The matchmaking jobs played from the launcher, one test a job (the mode rules by groups of modes). */
class MatchmakingJobsTest {
    /**
     * JUnit injects a new temporary directory for each test and removes it afterwards, so every
     * test starts from a world with no saved maps.
     */
    @TempDir
    Path world;

    /** A map as saved in the world's data/enderchestclone_core_maps.dat. */
    static CompoundTag map(Path world, String name) throws IOException {
        // Re-reads the file on every call through saved, then scans the "maps" entries in order
        // and returns the first whose "name" matches, so with duplicate names the earliest saved
        // entry wins.
        ListTag maps = saved(world).m_128437_("maps", 10);
        for (int i = 0; i < maps.size(); i++) if (maps.m_128728_(i).m_128461_("name").equals(name)) return maps.m_128728_(i);
        // Failing with the whole list, rather than returning null, lets callers chain lookups and
        // shows in the report which maps were actually saved.
        throw new AssertionError("No saved map " + name + " in " + maps);
    }

    /**
     * Reads the compressed NBT at data/enderchestclone_core_maps.dat, with the path built by
     * Play.file, and returns its "data" compound; nothing is cached, so a read after a later
     * Play.play reflects that session's save.
     */
    static CompoundTag saved(Path world) throws IOException {
        return NbtIo.readCompressed(Play.file(world, "data/enderchestclone_core_maps.dat")).m_128469_("data");
    }

    /** What the nth (from 1) run of an action printed. */
    static String after(String out, String action, int nth) {
        // Index of the last marker found; -1 makes the first search begin at index 0. If nth is
        // below 1 the loop never runs and substring(-1) below throws.
        int at = -1;
        // Each search starts one past the previous hit, so nth = 2 with "inv" skips the first ">
        // inv" line and stops on the second. The trailing newline in the marker keeps "tick 1"
        // from matching "> tick 10". An action may itself contain "\n> " to anchor on two
        // consecutive steps.
        for (int i = 0; i < nth; i++) if ((at = out.indexOf("> " + action + "\n", at + 1)) < 0) throw new AssertionError("No action " + action + " #" + nth + " in:\n" + out);
        // Cutting the transcript at the nth marker makes Play.after, which the tests use to read
        // what followed an action, start from that occurrence rather than the first.
        return Play.after(out.substring(at), action);
    }

    /** "x y z" of the i-th location in a saved list of locations. */
    static String at(ListTag locations, int i) {
        CompoundTag l = locations.m_128728_(i);
        // The int cast drops any fraction toward zero, so a location saved as -10.0 prints as
        // "-10" and the expected strings stay whole numbers.
        return (int) l.m_128459_("x") + " " + (int) l.m_128459_("y") + " " + (int) l.m_128459_("z");
    }

    /**
     * Returns the "spawns" list of the first team in map whose "name" equals team, in the order
     * the spawns were added; an unknown team fails the test with the map's full team list.
     */
    static ListTag spawns(CompoundTag map, String team) {
        ListTag teams = map.m_128437_("teams", 10);
        for (int i = 0; i < teams.size(); i++) if (teams.m_128728_(i).m_128461_("name").equals(team)) return teams.m_128728_(i).m_128437_("spawns", 10);
        throw new AssertionError("No team " + team + " in " + teams);
    }

    /** Lines that set up map d: teams red (spawn 10 64 0) and blue (spawn -10 64 0), then back to 50 64 50. */
    static final String[] TWO_TEAMS = {"/core create d", "/core addteam d red", "/core addteam d blue", "tp 10 64 0",
            "/core setspawn d red", "tp -10 64 0", "/core setspawn d blue", "tp 50 64 50"};

    /**
     * Builds a new array holding first followed by then, so a test can put TWO_TEAMS in front of
     * its own steps while TWO_TEAMS itself is only copied, not changed.
     */
    static String[] lines(String[] first, String... then) {
        String[] all = new String[first.length + then.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(then, 0, all, first.length, then.length);
        return all;
    }

    /**
     * Edits a map in every supported way, then checks the saved file and, through a second session
     * on the same world, that the edits persisted.
     */
    @Test
    void mapsTeamsSpawnsAndTheLobbySurviveARestart() throws Exception {
        // Expected state: tmp is deleted, blue becomes green, gold is added then removed, and red
        // gets two spawns, at 10 64 0 and at 20 65 30; the lobby is set while standing at 20 65
        // 30.
        String out = Play.play(world, "/core create dust2", "/core create tmp", "/core delete tmp", "/core addteam dust2 red",
                "/core addteam dust2 blue", "/core renameteam dust2 blue green", "/core addteam dust2 gold", "/core removeteam dust2 gold",
                "tp 10 64 0", "/core setspawn dust2 red", "tp 20 65 30", "/core setspawn dust2 red", "/core setlobby");
        assertEquals("Deleted map \"tmp\".\n", Play.after(out, "/core delete tmp"));
        assertEquals("Renamed team \"blue\" to \"green\" on \"dust2\".\n", Play.after(out, "/core renameteam dust2 blue green"));
        assertEquals("Removed team \"gold\" from \"dust2\".\n", Play.after(out, "/core removeteam dust2 gold"));
        assertEquals("Added a spawn for team \"red\" on \"dust2\" at your position.\n", Play.after(out, "/core setspawn dust2 red"));

        // dust2 keeps two teams, red and green, so the rename replaced blue rather than adding a
        // team.
        CompoundTag dust2 = map(world, "dust2");
        assertEquals(2, dust2.m_128437_("teams", 10).size());
        assertEquals("10 64 0", at(spawns(dust2, "red"), 0));
        // Spawns keep insertion order: index 0 is the first setspawn, index 1 the second.
        assertEquals("20 65 30", at(spawns(dust2, "red"), 1));
        assertEquals(0, spawns(dust2, "green").size());
        // Only dust2 remains, so tmp was removed from the file itself.
        assertEquals(1, saved(world).m_128437_("maps", 10).size());
        // The lobby x of 20 comes from the tp 20 65 30 just before /core setlobby.
        assertEquals(20, (int) saved(world).m_128469_("lobby").m_128459_("x"));

        // A fresh session loads the saved world: green is refused as a duplicate because the
        // rename was saved, and tmp can be created again because its deletion was saved.
        String again = Play.play(world, "/core addteam dust2 green", "/core create tmp");
        assertEquals("\"dust2\" already has a team named \"green\".\n", Play.after(again, "/core addteam dust2 green"));
        // The last step's output also carries the trailing "World saved." line, as other
        // assertions show, so only its start is compared.
        assertTrue(Play.after(again, "/core create tmp").startsWith("Created map \"tmp\".\n"), again);
    }

    /**
     * Runs every map setter once with an in-range value and checks the key each one writes.
     */
    @Test
    void matchRulesAndModesAreStoredOnTheMap() throws Exception {
        // Both bomb sites are added at 1 64 2; objective points go add, add, clear, add, leaving
        // one; the payload waypoint is added then cleared, leaving none.
        String out = Play.play(world, "/core create m", "/core setobj m 50", "/core settimer m 600", "/core setminplayers m 3",
                "/core setmaxplayers m 10", "/core setteamswap m true", "/core setgamemode m snd", "/core setinvincibility m 5",
                "tp 1 64 2", "/core bombsite add m", "/core bombsite add m", "/core setroundstowin m 6", "/core setmaxrounds m 11",
                "/core objective add m", "/core objective add m", "/core objective clear m", "/core objective add m",
                "/core setcapturetime m 10", "/core sethardpointrotation m 60", "/core payload add m", "/core payload clear m",
                "/core setpayloadspeed m 1.5", "/core setbuytime m 20", "/core setstartmoney m 1600", "/core setparcool m false",
                "/core setinfiniteammo m true", "/core setammocount m secondary 100");
        // The second bomb site add reports #2, so sites are numbered from 1.
        assertTrue(out.contains("Added bomb site #2 on \"m\" at your position."), out);
        // Objective points are lettered: the second add, before the clear, is reported as "B".
        assertTrue(out.contains("Added objective point \"B\" on \"m\" at your position."), out);
        assertEquals("Payload speed for \"m\" set to 1.5 blocks/s.\n", Play.after(out, "/core setpayloadspeed m 1.5"));

        CompoundTag m = map(world, "m");
        // /core setobj is stored as killLimit and /core setteamswap as allowTeamSwapDuringMatch;
        // the remaining keys follow their command names.
        assertEquals(50, m.m_128451_("killLimit"));
        assertEquals(600, m.m_128451_("timerSeconds"));
        assertEquals(3, m.m_128451_("minPlayers"));
        assertEquals(10, m.m_128451_("maxPlayers"));
        assertTrue(m.m_128471_("allowTeamSwapDuringMatch"));
        assertEquals("snd", m.m_128461_("gamemode"));
        assertEquals(5, m.m_128451_("respawnInvincibilitySeconds"));
        // Index 1 is the second bomb site, placed at the same 1 64 2 as the first.
        assertEquals("1 64 2", at(m.m_128437_("bombSites", 10), 1));
        assertEquals(6, m.m_128451_("roundsToWin"));
        assertEquals(11, m.m_128451_("maxRounds"));
        assertEquals(1, m.m_128437_("objectivePoints", 10).size());
        assertEquals(10, m.m_128451_("captureSeconds"));
        assertEquals(60, m.m_128451_("hardpointRotationSeconds"));
        assertEquals(0, m.m_128437_("payloadWaypoints", 10).size());
        assertEquals(1.5, m.m_128459_("payloadSpeed"));
        assertEquals(20, m.m_128451_("buyTimeSeconds"));
        assertEquals(1600, m.m_128451_("startMoney"));
        assertFalse(m.m_128471_("parcoolEnabled"));
        assertTrue(m.m_128471_("infiniteAmmoEnabled"));
        assertEquals(100, m.m_128451_("ammoCountSecondary"));
    }

    /**
     * Builds a whole map with the matchmaking wand's screens: text typed into screen fields names
     * the map "arena" and team "red", then a bomb site, a red spawn and a payload waypoint are
     * placed by standing at each point and using the wand.
     */
    @Test
    void theWandCreatesAMapAndPlacesPointsWhereThePlayerStands() throws Exception {
        String out = Play.play(world, "give enderchestclone:matchmaking_wand", "use", "click 3", "type 2 arena", "click 3",
                "click 2", "type 5 red", "click 6", "click 2", "click 5", "screen", "click 4", "tp 20 64 20", "use",
                "use", "click 3", "click 2", "click 8", "tp 30 64 30", "use",
                "use", "click 3", "click 2", "click 4", "sneak on", "use", "use", "sneak off", "tp 40 64 40", "use",
                "use", "click 3", "click 2", "click 6", "click 11", "click 12", "close");
        // The "give ...\n> use" anchor pins the first use, which opens WandScreen rather than
        // placing anything.
        assertEquals("Screen opened: item.enderchestclone.matchmaking_wand (WandScreen)\n", Play.after(out, "give enderchestclone:matchmaking_wand\n> use"));
        // The screen dump lists numbered widgets, and click n in the script targets entry n of the
        // open screen; for example, click 4 picks "Add Bomb Site" before the next placement.
        String detail = Play.after(out, "screen");
        assertTrue(detail.contains("4. ThemedButton Add Bomb Site (0)") && detail.contains("7. ThemedButton red  (0)")
                && detail.contains("| Map: arena"), detail);
        // Each placement is checked on the use right after its tp, so the saved point must equal
        // where the player stood.
        assertTrue(Play.after(out, "tp 20 64 20\n> use").contains("Added a bomb site on \"arena\" at your position."), out);
        assertTrue(Play.after(out, "tp 30 64 30\n> use").contains("Added a spawn for team \"red\" on \"arena\" at your position."), out);
        // With sneak on, consecutive uses step the placing mode from Objective Point to Payload
        // Waypoint without placing anything, which is why no objective point is saved.
        assertTrue(out.contains("Wand now placing: Objective Point on \"arena\".\n> use\nWand now placing: Payload Waypoint on \"arena\"."), out);
        assertTrue(Play.after(out, "tp 40 64 40\n> use").contains("Added a payload waypoint on \"arena\" at your position."), out);

        CompoundTag arena = map(world, "arena");
        // The gamemode was set through the wand screen, since no /core setgamemode ran in this
        // script.
        assertEquals("snd", arena.m_128461_("gamemode"));
        assertEquals("20 64 20", at(arena.m_128437_("bombSites", 10), 0));
        assertEquals("30 64 30", at(spawns(arena, "red"), 0));
        assertEquals("40 64 40", at(arena.m_128437_("payloadWaypoints", 10), 0));
        assertEquals(0, arena.m_128437_("objectivePoints", 10).size());
        // Ammo Settings: Launcher + then Save sends 3 explosives.
        assertEquals(3, arena.m_128451_("ammoCountExplosive"));
    }

    /**
     * Moves one player in and out of map d by command, through the K menu and through the wand's
     * lists, adding a bomb site on map probe after each step to record where the player stood.
     */
    @Test
    void joinSwitchAndLeaveByCommandAndFromTheLists() throws Exception {
        // Probe sites are added after /core join d red, after /core switchteam d blue, after
        // leaving with K then click 7, and after rejoining on blue from the list, giving four
        // saved positions.
        String out = Play.play(world, lines(TWO_TEAMS, "/core create probe", "give minecraft:stone",
                "/core join d red", "inv", "/core bombsite add probe", "/core switchteam d blue", "/core bombsite add probe",
                "key K", "click 7", "inv", "/core bombsite add probe", "close",
                "give enderchestclone:matchmaking_wand", "use", "click 2", "tick 1", "screen", "click 2",
                "key K", "click 7", "click 5", "tick 1", "click 2", "screen", "click 4", "/core bombsite add probe"));
        assertTrue(Play.after(out, "/core join d red").startsWith("Joined d on team \"red\".\n"), out);
        // Joining empties the inventory: the stone given before the join is not there.
        assertEquals("", after(out, "inv", 1));
        assertEquals("Switched to team \"blue\".\n", Play.after(out, "/core switchteam d blue"));
        assertEquals("Left d.\n", Play.after(out, "click 7"));
        // After leaving, the stone given before the join is back in slot 0.
        assertEquals("  0: 1 block.minecraft.stone (minecraft:stone)\n", after(out, "inv", 2));
        // The first list screen shows d with nobody playing, since the player has just left.
        assertTrue(after(out, "screen", 1).contains("2. ThemedButton d  (0 playing)"), out);
        assertTrue(out.contains("> click 2\nJoined d on team \"red\"."), out);
        assertTrue(after(out, "screen", 2).contains("4. ThemedButton blue  (0)"), out);
        assertTrue(Play.after(out, "click 4").startsWith("Joined d on team \"blue\".\n"), out);

        // Expected positions: red spawn on join, blue spawn on switch, 50 64 50 (the spot before
        // joining, from TWO_TEAMS' final tp) on leave, and blue spawn again on the list join.
        ListTag probe = map(world, "probe").m_128437_("bombSites", 10);
        assertEquals("10 64 0", at(probe, 0));
        assertEquals("-10 64 0", at(probe, 1));
        assertEquals("50 64 50", at(probe, 2));
        assertEquals("-10 64 0", at(probe, 3));
    }

    /**
     * Runs a two-player team deathmatch on d with a kill limit of 2 and follows it through start,
     * HUD, XP, the win and the saved ELO.
     */
    @Test
    void aMatchStartsAtItsMinimumKillsCountTheHudAndXpReachTheClientAndEloChanges() {
        String out = Play.play(world, lines(TWO_TEAMS, "/core setobj d 2", "login bob", "/core join d red",
                "as bob /core join d blue", "tick 20", "hud", "kill bob", "hud", "tick 21", "hud", "tick 49", "kill bob", "tick 1",
                "hud", "/core player rank Player", "/core player rank bob"));
        // The second join reaches d's player minimum of 2, so the match starts at once and the
        // start message ends bob's join output.
        assertTrue(Play.after(out, "as bob /core join d blue").endsWith("Match starting on d!\n"), out);
        String hud = after(out, "hud", 1);
        // At 20 ticks a second, tick 20 is one second in, so the 300-second timer shows 4:59.
        assertTrue(hud.contains("| Core TDM\n  | Time Left: 4:59\n  | Kill Limit: 2\n  | red: 0\n  | blue: 0\n"), hud);
        assertTrue(after(out, "hud", 2).contains("| +50 XP\n"), out);
        assertTrue(after(out, "hud", 3).contains("| red: 1\n"), out);
        // The second kill reaches the limit of 2; the win is announced on the next tick, once to
        // bob and once to the player.
        assertEquals("[to bob] Team \"red\" wins!\nTeam \"red\" wins!\n", Play.after(out, "kill bob\n> tick 1"));
        String end = after(out, "hud", 4);
        assertTrue(end.contains("Level Up! Lv. 2") && !end.contains("Core TDM") && !end.contains("[K] Loadout"), end);
        // Both players start at 500 ELO, as the draw in MatchmakingRulesTest shows, so the win
        // adds 150 (650) and the loss takes 80 (420).
        assertEquals("Player: Silver II (650 ELO).\n", Play.after(out, "/core player rank Player"));
        assertEquals("bob: Silver I (420 ELO).\nWorld saved.\n", Play.after(out, "/core player rank bob"));
    }

    /**
     * Plays round 1 of Search and Destroy on d with a bomb site at 0 64 20: red attacks and
     * plants, and blue defuses.
     */
    @Test
    void bombIsPlantedWithTheBombItemAndDefusedAtItsMarker() {
        String out = Play.play(world, lines(TWO_TEAMS, "/core setgamemode d snd", "tp 0 64 20", "/core bombsite add d",
                "/core setmaxrounds d 3", "/core setroundstowin d 2", "login bob", "/core join d red", "as bob /core join d blue",
                "inv", "tick 20", "give enderchestclone:bomb", "use", "tp 1 64 21", "use", "tick 100", "hud",
                "as bob tp 0 64 19", "as bob use entity Bomb", "tick 140", "hud"));
        assertTrue(out.contains("Round 1 - red attacking, blue defending."), out);
        // Joining on the attacking team puts the bomb item in the player's inventory.
        assertTrue(after(out, "inv", 1).contains("item.enderchestclone.bomb"), out);
        // This first use happens at 50 64 50, far from the site, and is refused; the next use, at
        // 1 64 21, is one block off the site on x and z and still starts the plant.
        assertEquals("You need to be at a bomb site to plant.\n", Play.after(out, "give enderchestclone:bomb\n> use"));
        assertEquals("Planting the bomb - stay in place...\n", Play.after(out, "tp 1 64 21\n> use"));
        // The plant completes within the 100 ticks that follow and is announced to both players.
        assertEquals("[to bob] Bomb has been planted!\nBomb has been planted!\n", Play.after(out, "tick 100"));
        assertTrue(after(out, "hud", 1).contains("| Bomb planted! 0:45"), out);
        assertEquals("[to bob] Defusing the bomb - stay in place...\n", Play.after(out, "as bob use entity Bomb"));
        // bob starts defusing from 0 64 19, and the 140 ticks that follow are enough to finish and
        // win the round for blue.
        assertTrue(Play.after(out, "tick 140").contains("Round 1: \"blue\" wins (defused the bomb)! blue has 1 round(s)."), out);
        String hud = after(out, "hud", 2);
        // Round 2 of 3 shows blue attacking, so the sides swap after a round.
        assertTrue(hud.contains("| Round 2 / 3") && hud.contains("| blue (Attack): 1"), hud);
    }

    /**
     * Checks Domination on d, then Escort on a new map e, with the player standing on the
     * objective while bob is elsewhere.
     */
    @Test
    void capturePointsAndThePayloadScoreForTheTeamOnThem() {
        // Point A and both of e's spawns are set while standing at 0 64 0; e's payload runs 4
        // blocks, from 0 64 0 to 4 64 0, at 2.0 blocks per second.
        String out = Play.play(world, lines(TWO_TEAMS, "/core setgamemode d dom", "tp 0 64 0", "/core objective add d",
                "/core setcapturetime d 1", "/core setobj d 2", "/core create e", "/core addteam e red", "/core addteam e blue",
                "/core setgamemode e escort", "/core setspawn e red", "/core setspawn e blue", "/core payload add e",
                "tp 4 64 0", "/core payload add e", "/core setpayloadspeed e 2.0", "login bob",
                "/core join d red", "as bob /core join d blue", "tp 0 64 0", "tick 20", "hud", "tick 60",
                "/core join e red", "as bob /core join e blue", "as bob tp 50 64 50", "tp 0 64 0", "tick 20", "hud", "tick 20"));
        // With a 1-second capture time, 20 ticks on A is enough to show it held by red.
        assertTrue(after(out, "hud", 1).contains("| A: red\n"), out);
        assertTrue(out.contains("\"red\" captured point A!"), out);
        // Red wins d before the later join, which leaves the player free to join e.
        assertTrue(out.contains("[to bob] Team \"red\" wins!"), out);
        assertTrue(out.contains("Match starting on e! \"red\" is pushing the payload, \"blue\" is defending."), out);
        // After 20 ticks, one second at 2.0 blocks/s moves the payload 2 of its 4 blocks: 50%.
        assertTrue(out.contains("| Payload: 50% (red pushing)"), out);
        // The final 20 ticks cover the remaining 2 blocks and end the match.
        assertTrue(out.endsWith("\"red\" pushed the payload all the way - victory!\nWorld saved.\n"), out);
    }

    /**
     * Covers Kill Confirmed on d, Infected on i and Classic CS on c in one session.
     */
    @Test
    void dogTagsInfectedAndClassicCsRounds() {
        String out = Play.play(world, lines(TWO_TEAMS, "/core setgamemode d kc", "/core setobj d 1", "login bob",
                "/core join d red", "as bob /core join d blue", "tick 20", "kill bob", "tick 5", "hud", "tp -10 64 0", "tick 20",
                "/core create i", "/core addteam i survivors", "/core addteam i zombies", "/core setspawn i survivors",
                "/core setspawn i zombies", "/core setgamemode i inf", "/core loadout create i kit", "/core loadout create i claws",
                "/core infected setloadout i survivor kit", "/core infected setloadout i infected claws",
                "/core join i", "as bob /core join i", "tick 20", "hud", "/core switchteam i zombies", "/core stop i",
                "/core create c", "/core addteam c t", "/core addteam c ct", "/core setspawn c t", "/core setspawn c ct",
                "/core setgamemode c ccs", "/core loadout create c tk", "give minecraft:iron_sword", "/core loadout setitem c tk 0",
                "/core classiccs setloadout c t tk", "/core classiccs setloadout c ct tk", "/core setbuytime c 2",
                "/core setstartmoney c 1234", "/core join c t", "as bob /core join c ct", "inv", "tick 20", "hud", "tick 40"));
        // In Kill Confirmed a kill alone does not score: red is still at 0 five ticks after the
        // kill, with a limit of 1.
        assertTrue(after(out, "hud", 1).contains("| red: 0\n"), out);
        // Moving to -10 64 0, bob's spawn on d, confirms the kill, which reaches the limit of 1.
        assertTrue(Play.after(out, "tp -10 64 0\n> tick 20").contains("Kill confirmed!\nTeam \"red\" wins!\n"), out);
        // Both players join i without naming a team, and the mode assigns who is infected.
        assertTrue(out.contains(" has been infected! Survive for 300 seconds!"), out);
        // One of the two players is infected, and the 300-second timer has run one second.
        assertTrue(after(out, "hud", 2).contains("| Infected\n  | Time Left: 4:59\n  | Survivors: 1\n  | Infected: 1\n"), out);
        assertEquals("Teams are automatic in Infected - you can't switch.\n", Play.after(out, "/core switchteam i zombies"));
        // No round settings were given for c, so it plays best of 7 and first to 4, the same
        // values MatchmakingRulesTest reads when its setters are refused.
        assertTrue(out.contains("Match starting on c! Best of 7, first to 4 round wins (t = T, ct = CT)."), out);
        // Joining replaces the inventory with the loadout tk, whose hotbar slot 0 was set right
        // after the iron sword was given.
        assertTrue(after(out, "inv", 1).contains("0: 1 item.minecraft.iron_sword"), out);
        // A 2-second buy time shows 1s after the first 20 ticks; the money is the start money set
        // above.
        assertTrue(after(out, "hud", 3).contains("| Classic CS\n  | Round 1 / 7\n  | Buy time: 1s\n  | Money: $1234\n"), out);
        // The next 40 ticks pass the end of the buy time.
        assertTrue(out.endsWith("The buy window has closed.\nWorld saved.\n"), out);
    }

    /**
     * Uses the /core test commands to force outcomes without playing them out.
     */
    @Test
    void testCommandsForceBombEventsAndKills() {
        String out = Play.play(world, "/core create s", "/core addteam s red", "/core addteam s blue", "/core setgamemode s snd",
                "/core setspawn s red", "/core setspawn s blue", "/core setmaxrounds s 1", "/core test plant s", "/core test detonate",
                "/core create t", "/core addteam t red", "/core addteam t blue", "/core setspawn t red", "/core setspawn t blue",
                "/core setobj t 5", "/core test addteamkills t blue 4", "/core test addteamkills t blue 1", "tick 1",
                "/core create f", "/core addteam f all", "/core setspawn f all", "/core setgamemode f ffa", "/core setobj f 3",
                "/core test addplayerkills f 3", "tick 1");
        // The bomb is planted at the player's position on s without a bomb site having been added.
        assertTrue(Play.after(out, "/core test plant s").endsWith("Bomb has been planted!\nBomb planted at your position.\n"), out);
        // With max rounds 1, the detonation wins round 1 for the attackers, red, and also ends the
        // match.
        assertTrue(Play.after(out, "/core test detonate").contains("The bomb has exploded!\nRound 1: \"red\" wins (detonated the bomb)! red has 1 round(s).\nTeam \"red\" wins the match!\nBomb detonated - round ended for the attackers.\n"), out);
        // 4 kills leave blue one short of t's limit of 5; the next command adds the last one.
        assertTrue(Play.after(out, "/core test addteamkills t blue 4").endsWith("Added 4 kill(s) to team \"blue\" (now 4) - verify the match ends once this reaches the map's kill limit.\n"), out);
        // The limit of 5 is acted on at the following tick, not when the kills are added; this is
        // the first "tick 1" in the script.
        assertEquals("Team \"blue\" wins!\n", Play.after(out, "tick 1"));
        // Adding player kills on f first joins the player to the Free For All match.
        assertTrue(Play.after(out, "/core test addplayerkills f 3").contains("Joined f (Free For All)."), out);
        // 3 kills meet f's limit of 3 on the next tick.
        assertTrue(out.endsWith("Player wins with 3 kills!\nWorld saved.\n"), out);
    }

    /**
     * Fills a loadout by command on map i, then edits the survivor loadout in the wand's role
     * editor and checks both in the saved file and in a later listing.
     */
    @Test
    void perMapKitsByCommandAndTheRoleLoadoutEditor() throws Exception {
        // Each loadout set command stores the item given just before it: the sword, then the
        // helmet, then the stone.
        String out = Play.play(world, "/core create i", "/core addteam i survivors", "/core setgamemode i inf",
                "/core loadout create i kit", "give minecraft:diamond_sword", "/core loadout setitem i kit 3",
                "give minecraft:iron_helmet", "/core loadout setarmor i kit head", "give minecraft:stone", "/core loadout setoffhand i kit",
                "/core loadout list i", "/core loadout create i gone", "/core loadout delete i gone", "/core infected setloadout i infected kit",
                "give enderchestclone:matchmaking_wand", "/give Player minecraft:bow", "use", "click 3", "click 2", "click 4", "screen",
                "slot 42", "slot 2", "close");
        assertEquals("Set hotbar slot 3 of \"kit\" on \"i\" to item.minecraft.diamond_sword.\n", Play.after(out, "/core loadout setitem i kit 3"));
        // The listing counts filled slots: 1 of 9 hotbar, 1 of 4 armor, and the offhand.
        assertEquals("kit  [1/9 hotbar, 1/4 armor, offhand set]\n", Play.after(out, "/core loadout list i"));
        assertEquals("Deleted loadout \"gone\" from \"i\".\n", Play.after(out, "/core loadout delete i gone"));
        assertEquals("\"i\"'s infected loadout set to \"kit\".\n", Play.after(out, "/core infected setloadout i infected kit"));
        // The editor opened from the wand is titled for the survivor role on i.
        assertEquals("Screen opened: Survivor Loadout: i (LoadoutEditScreen)\n", Play.after(out, "click 4"));
        // The bow given by command shows in the editor at slot 42; after the steps slot 42 and
        // slot 2, the saved survivor loadout has it at hotbar index 2.
        assertTrue(Play.after(out, "screen").contains("slot 42: 1 item.minecraft.bow"), out);

        CompoundTag i = map(world, "i");
        // The infected role names kit directly, while closing the editor created i_survivor and
        // linked the survivor role to it.
        assertEquals("kit", i.m_128461_("infectedZombieLoadout"));
        assertEquals("i_survivor", i.m_128461_("infectedSurvivorLoadout"));
        ListTag loadouts = i.m_128437_("loadouts", 10);
        // gone was deleted, so kit and the editor's i_survivor are the only loadouts, in creation
        // order.
        assertEquals(2, loadouts.size());
        CompoundTag kit = loadouts.m_128728_(0), survivor = loadouts.m_128728_(1);
        assertEquals("minecraft:diamond_sword", kit.m_128437_("hotbar", 10).m_128728_(3).m_128461_("id"));
        assertEquals("minecraft:iron_helmet", kit.m_128469_("armor").m_128469_("HEAD").m_128461_("id"));
        assertEquals("minecraft:stone", kit.m_128469_("offhand").m_128461_("id"));
        assertEquals("i_survivor", survivor.m_128461_("name"));
        assertEquals("minecraft:bow", survivor.m_128437_("hotbar", 10).m_128728_(2).m_128461_("id"));
        // A new session lists both loadouts from the saved file; i_survivor holds only the bow.
        assertTrue(Play.play(world, "/core loadout list i").contains("> /core loadout list i\nkit  [1/9 hotbar, 1/4 armor, offhand set]\n"
                + "i_survivor  [1/9 hotbar, 0/4 armor, offhand empty]\n"));
    }
}
