/*
 * Plays scripted launcher sessions against a fresh world folder for the spawner, NPC, kill zone,
 * PvE, trigger room, rank, guide and HUD jobs, checking both what each action printed and what the
 * world saved. Each test hands Play.play a list of actions; shared setup scripts such as SPAWNER
 * and PVE_MAP are joined to a test's own steps by lines. Output is sliced per action with
 * Play.after, or with after when the same action text runs more than once. Tests that read saved
 * NBT through data or entities end their script with "stop" and only then open the files.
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

/** The world-tool, PvE, rank, guide and HUD jobs played from the launcher, one test a job. */
class WorldJobsTest {
    /**
     * JUnit fills this with a new temporary directory for each test, so every test starts from an
     * empty world folder.
     */
    @TempDir
    Path world;

    /** What the nth (from 1) run of an action printed. */
    static String after(String out, String action, int nth) {
        // Starting at -1 makes the first search begin at index 0; each later search starts one
        // past the previous match.
        int at = -1;
        // The marker "> action\n" must match the whole action line, so "use" does not match "use 3
        // 64 3"; for nth 2 the loop finds the first marker, then the next one after it, and throws
        // if either is missing.
        for (int i = 0; i < nth; i++) if ((at = out.indexOf("> " + action + "\n", at + 1)) < 0) throw new AssertionError("No action " + action + " #" + nth + " in:\n" + out);
        // Play.after is handed the text from the nth marker onward, so that marker is the first
        // occurrence it sees.
        return Play.after(out.substring(at), action);
    }

    /** A saved data file's "data" tag. */
    static CompoundTag data(Path world, String name) throws IOException {
        // Reads the compressed NBT file data/<name>.dat and returns its nested "data" compound,
        // which the saved-data assertions then walk.
        return NbtIo.readCompressed(Play.file(world, "data/" + name + ".dat")).m_128469_("data");
    }

    /** The non-player entities saved in the world's level.dat. */
    static ListTag entities(Path world) throws IOException {
        // Only level.dat's "Entities" list is read, so the checks see just the non-player entities
        // that list holds.
        return NbtIo.readCompressed(Play.file(world, "level.dat")).m_128437_("Entities", 10);
    }

    /** A spawner at 3 64 3 set to zombies, with a lever next to it at 4 64 3 (off). */
    static final String[] SPAWNER = {"place enderchestclone:custom_spawner 3 64 3", "give minecraft:zombie_spawn_egg", "use 3 64 3",
            "place minecraft:lever 4 64 3"};

    static String[] lines(String[] first, String... then) {
        // The result keeps first's actions before then's, in order; SPAWNER has 4 entries, so
        // lines(SPAWNER, "a", "b") is 6 long with "a" at index 4.
        String[] all = new String[first.length + then.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(then, 0, all, first.length, then.length);
        return all;
    }

    @Test
    void aPoweredSpawnerSpawnsItsMobsAndTheirDropsComeFromItsLootTable() throws IOException {
        // The wand renames the spawner's entry to Gob and moves a diamond into its loot table; the
        // player then moves away to 15 64 3, powers the lever at 4 64 3 and kills the spawned mob
        // by that name.
        String out = Play.play(world, lines(SPAWNER, "give enderchestclone:spawner_wand", "use 3 64 3", "scroll 1 -30", "click 11", "tick",
                "type 13 Gob", "click 14", "close", "use 3 64 3", "scroll 1 -30", "click 6", "give minecraft:diamond", "slot 72", "slot 36", "close",
                "tp 15 64 3", "use 4 64 3", "tick 2", "kill Gob", "tick", "stop"));
        assertEquals("Spawner set to spawn minecraft:zombie (added to its mob list).\n", Play.after(out, "use 3 64 3"));
        // Nothing is printed for "kill Gob", which the test takes as the mob having been found
        // under its entry's name.
        assertEquals("", Play.after(out, "kill Gob"), "the spawned mob carries its entry's name");

        ListTag entities = entities(world);
        // After stop exactly one entity is saved: the dropped item, with no zombie left.
        assertEquals(1, entities.size(), entities.toString());
        assertEquals("minecraft:item", entities.m_128728_(0).m_128461_("id"));
        assertEquals("minecraft:diamond", entities.m_128728_(0).m_128469_("Item").m_128461_("id"), "the loot table's guaranteed drop replaces the zombie's");
    }

    @Test
    void theSpawnerWandAndToolsConfigureTheSpawner() {
        // The path tool's first click on the spawner picks it, the next two add waypoints, and a
        // sneaking click sets the anchor; the boundary tool likewise picks the spawner before
        // taking its two corners.
        String out = Play.play(world, lines(SPAWNER, "give enderchestclone:spawner_path_tool", "use 3 64 3", "use 6 63 6", "use 9 63 9",
                "sneak on", "use 2 63 2", "sneak off", "give enderchestclone:boundary_tool", "use 3 64 3", "use 0 63 0", "use 10 66 10",
                "give enderchestclone:spawner_wand", "use 3 64 3", "click 3", "click 5", "screen", "scroll 1 -30", "type 7 Goblins", "click 8",
                "click 9", "close", "use 20 63 20", "scroll 1 -10", "screen", "scroll 1 -30", "click 11", "tick", "click 6", "tick", "screen",
                "close", "use 3 64 3", "scroll 1 -30", "click 12", "close", "use 3 64 3", "scroll 1 -30", "click 13", "close",
                "use 3 64 3", "scroll 1 -30", "click 6", "close"));
        assertEquals("Added waypoint #2 to this spawner's path.\n", Play.after(out, "use 9 63 9"));
        // The anchor is reported one block above the clicked block (2 63 2 becomes 2, 64, 2),
        // while the boundary corner below keeps the clicked 10, 66, 10 as is.
        assertEquals("Set this spawner's anchor to 2, 64, 2.\n", Play.after(out, "use 2 63 2"));
        assertTrue(Play.after(out, "use 10 66 10").startsWith("Set boundary corner B to 10, 66, 10."), out);
        String settings = after(out, "screen", 1);
        assertTrue(settings.contains("Spawn Interval\n  | 11s\n") && settings.contains("Spawn Count\n  | 3\n"), settings);
        assertTrue(Play.after(out, "click 9").startsWith("Bound the Spawner Wand to this spawner"), out);
        // The click at 20 63 20 is nowhere near the spawner, so the opened screen shows the
        // binding made by click 9, under the name typed before it.
        assertEquals("Screen opened: Goblins (SpawnerScreen)\n", Play.after(out, "use 20 63 20"), "the bound wand reopens the named spawner");
        String routing = after(out, "screen", 2);
        assertTrue(routing.contains("Anchor: 2,64,2") && routing.contains("Room: 0,63,0 ~ 10,66,10") && routing.contains("Patrol waypoints: 2"), routing);
        String eggs = after(out, "screen", 3);
        assertTrue(eggs.contains("== Mob Eggs (MobEggsScreen)") && eggs.contains("1. minecraft:...\n  | 2\n  | 10s"), eggs);
        assertEquals("Screen opened: Spawner Ranged Hotbar (SpawnerHotbarScreen)\n", Play.after(out, "click 12"));
        assertEquals("Screen opened: Spawner Attributes (RpgItemScreen)\n", Play.after(out, "click 13"));
        // The first "click 6" ran inside the mob eggs screen; the second, after the last wand use,
        // is the one that opens the loot table.
        assertEquals("Screen opened: Spawner Loot Table (LootTableScreen)\n", after(out, "click 6", 2));
    }

    @Test
    void theNpcToolConfiguresAMobAndOpensTheManager() throws IOException {
        // A sneaking click on the zombie opens its behavior screen; unsneaked block and air clicks
        // set its respawn point, and a sneaking air click opens the manager.
        String out = Play.play(world, "summon minecraft:zombie 8 64 0", "give enderchestclone:npc_tool", "sneak on", "use entity 1", "click 1",
                "close", "sneak off", "use 4 63 4", "use", "sneak on", "use", "screen", "click 2", "close", "kill 1", "stop");
        assertEquals("Screen opened: entity.minecraft.zombie Behavior (NpcToolScreen)\n", Play.after(out, "use entity 1"));
        assertEquals("entity.minecraft.zombie's respawn point set to 4, 64, 4.\n", Play.after(out, "use 4 63 4"), "one click sets it once");
        // The player stands at 0 64 0, which is why the air click gives 0, 64, 0.
        assertEquals("entity.minecraft.zombie's respawn point set to 0, 64, 0.\n", Play.after(out, "use"), "an air click takes the player's position");
        assertEquals("Screen opened: NPC Mob Manager (NpcManagerScreen)\n", after(out, "use", 2));
        assertTrue(Play.after(out, "screen").contains("2. ThemedButton \n  3. ThemedButton Clear\n  | NPC Mob Manager\n  | [A--R] entity.minecraft.zombie\n  | 8, 64, 0"), out);
        assertEquals("Screen opened: entity.minecraft.zombie Behavior (NpcToolScreen)\n", Play.after(out, "click 2"));

        ListTag entities = entities(world);
        assertEquals(1, entities.size(), "the killed mob came back at its respawn point: " + entities);
        CompoundTag zombie = entities.m_128728_(0);
        // X 0.5 is the centre of block 0, so the respawn used the later air-click point, not the
        // 4, 64, 4 set first.
        assertEquals(0.5, zombie.m_128459_("X"));
        assertTrue(zombie.m_128469_("ForgeData").m_128469_("EccNpcData").m_128471_("aggro"), zombie.toString());
    }

    @Test
    void aKillZoneIsDrawnWithItsToolAndKillsAPlayerOutsideWhenTheTimerRunsOut() throws IOException {
        // The first sneaking click creates and arms killzone1 and opens its screen; the same block
        // clicked again without sneaking becomes corner 1, and 10 70 10 corner 2.
        String out = Play.play(world, "give enderchestclone:kill_zone_tool", "sneak on", "use 0 60 0", "click 1", "click 3", "close", "sneak off",
                "use 0 60 0", "use 10 70 10", "sneak on", "use", "screen", "click 2", "close", "tp 20 64 20", "tick 20", "hud", "tick 80", "hud", "stop");
        // The same action runs twice here, so after picks each run by its number.
        assertEquals("Created and armed new zone \"killzone1\".\nScreen opened: killzone1 Kill Zone (KillZoneScreen)\n", after(out, "use 0 60 0", 1));
        assertEquals("Set \"killzone1\" corner 1 to 0, 60, 0. Right-click another block for corner 2.\n", after(out, "use 0 60 0", 2));
        assertEquals("Set \"killzone1\" corner 2 to 10, 70, 10. Zone bounds complete.\n", Play.after(out, "use 10 70 10"));
        assertEquals("Screen opened: Kill Zone Manager (KillZoneManagerScreen)\n", Play.after(out, "use"));
        assertTrue(Play.after(out, "screen").contains("killzone1  [5s timer]"), out);
        assertEquals("Screen opened: killzone1 Kill Zone (KillZoneScreen)\n", Play.after(out, "click 2"));
        // The zone's timer is 5s and 20 ticks make one second, so 20 ticks outside leave 4s.
        assertTrue(Play.after(out, "hud").contains("  | OUT OF BOUNDS - RETURN IN 4s\n"), out);
        // 80 more ticks bring the total to 100, the full 5 seconds, and the player outside is
        // killed.
        assertEquals("You died and respawned.\n", Play.after(out, "tick 80"));

        CompoundTag zone = data(world, "enderchestclone_kill_zones").m_128437_("zones", 10).m_128728_(0);
        assertFalse(zone.m_128471_("instaKill"));
        assertEquals(5, zone.m_128451_("timerSeconds"));
        assertEquals(10, zone.m_128469_("zone").m_128469_("pos2").m_128451_("X"));
    }

    /** Map cave (pve, team heroes) with PvE zone z1 over -10 60 -10 .. 10 64 10. */
    static final String[] PVE_MAP = {"/core create cave", "/core setgamemode cave pve", "/core addteam cave heroes", "/core setspawn cave heroes",
            "tp 10 64 10", "/core pve instance1 cave room1", "tp -10 60 -10", "/core pve instance2 cave room1", "/core pve zone bind cave z1 room1",
            "tp 0 64 0"};

    @Test
    void aPveMatchProgressesItsObjectivesAndIsWon() {
        // The player waits at 0 64 0, inside z1, so the capture_hold objective gate counts up
        // there; boss, set to order 1, only starts once gate is done.
        String out = Play.play(world, lines(PVE_MAP, "/core pve add cave gate capture_hold", "/core pve setcaptureseconds cave gate 2",
                "/core pve setzone cave gate z1", "/core pve add cave boss kill_boss", "/core pve setorder cave boss 1",
                "/core pve settarget cave boss minecraft:zombie", "/core pve setzone cave boss z1", "/core pve list cave",
                "/core join cave heroes", "/core start cave", "tick 20", "hud", "tick 21", "summon minecraft:zombie 2 64 2", "kill 1", "tick", "hud"));
        assertEquals("Bound instance \"room1\" to zone \"z1\" on \"cave\".\n", Play.after(out, "/core pve zone bind cave z1 room1"));
        assertEquals("Target entity type set to minecraft:zombie.\n", Play.after(out, "/core pve settarget cave boss minecraft:zombie"));
        assertEquals(" - gate [capture_hold] order=0 required=true zoneId=z1 returnZoneId=null\n"
                + " - boss [kill_boss] order=1 required=true zoneId=z1 returnZoneId=null\n", Play.after(out, "/core pve list cave"));
        assertTrue(Play.after(out, "/core start cave").startsWith("New objective: gate\n"), out);
        // gate needs 2 seconds; 20 ticks make 1 of them.
        assertTrue(Play.after(out, "hud").contains("  | gate: 1/2s\n"), out);
        // 21 more ticks bring the total to 41, past the 40 that 2 seconds need, so gate completes
        // and boss becomes the objective.
        assertTrue(Play.after(out, "tick 21").contains("Objective complete: gate!\nNew objective: boss\n"), out);
        assertEquals("Boss defeated: boss!\n", Play.after(out, "kill 1"));
        // The victory message comes on the tick after the boss kill, not with the kill itself.
        assertEquals("Victory! Every objective on cave is complete.\n", Play.after(out, "tick"));
    }

    @Test
    void enteringATriggerRoomRunsItsCommands() throws IOException {
        // The room is selected before the room tool is used, so both clicks set vault's corners;
        // standing at 15 64 15 puts the player inside 10 60 10 .. 20 70 20.
        String out = Play.play(world, "/core room add vault", "/core room select vault", "give enderchestclone:room_tool", "use 10 60 10",
                "use 20 70 20", "/core room addcommand vault give %player% minecraft:diamond 2", "/core room addcommand vault say %player% entered %room%",
                "/core room list", "tp 15 64 15", "tick 10", "inv", "stop");
        assertEquals("Set \"vault\" corner 2 to 20, 70, 20. Zone complete.\n", Play.after(out, "use 20 70 20"));
        assertEquals(" - vault [zone set] 2 command(s)\n", Play.after(out, "/core room list"));
        // %player% and %room% are filled in when the commands run: the player named Player and the
        // room vault.
        assertTrue(Play.after(out, "tick 10").contains("Player entered vault"), out);
        assertTrue(Play.after(out, "inv").contains("2 item.minecraft.diamond"), out);

        CompoundTag room = data(world, "enderchestclone_trigger_rooms").m_128437_("rooms", 10).m_128728_(0);
        // The saved command keeps its %player% placeholder unfilled.
        assertEquals("give %player% minecraft:diamond 2", room.m_128437_("commands", 8).m_128778_(0));
        assertEquals(10, room.m_128469_("zone").m_128469_("pos1").m_128451_("X"));
    }

    @Test
    void ranksAreSetByCommandAndWithTheRankWand() throws IOException {
        String out = Play.play(world, "login Bob", "/core player setrank Bob GN2", "/core player setelo Player 1149", "/core player rank Player",
                "give enderchestclone:rank_wand", "use entity Bob", "close", "use", "click 3", "click 8", "screen", "click 16", "click 9", "tick",
                "screen", "stop");
        // Bob sees his own message, and the sender is told the ELO that goes with GN2: Gold Nova
        // II at 1300.
        assertEquals("[to Bob] Your rank was set to Gold Nova II.\nBob set to Gold Nova II (1300 ELO).\n", Play.after(out, "/core player setrank Bob GN2"));
        assertEquals("Player set to 1149 ELO (Silver Elite Master).\n", Play.after(out, "/core player setelo Player 1149"));
        assertEquals("Player: Silver Elite Master (1149 ELO).\n", Play.after(out, "/core player rank Player"));
        // Splitting with limit -1 gives one more piece than there are matches, so pieces minus one
        // counts how often the targeting message was printed.
        assertEquals(1, Play.after(out, "use entity Bob").split("Now targeting Bob - click a rank", -1).length - 1, "one click targets once: " + out);
        assertEquals("Now targeting yourself - click a rank in the Rank Wand GUI to apply it.\n", Play.after(out, "click 3"));
        // After click 8 the screen shows 1249 ELO, up from the 1149 set by command.
        assertTrue(after(out, "screen", 1).contains("ELO: 1249 (Gold Nova I)"), out);
        assertEquals("Player set to Bronze I (0 ELO).\nYour rank was set to Bronze I.\n", Play.after(out, "click 16"));
        String bronze = after(out, "screen", 2);
        assertTrue(bronze.contains("Bronze Ranks: ON") && bronze.contains("ELO: 0 (Bronze I)"), bronze);

        // The bronze switch is checked in the saved slot config's text as the byte value 1b.
        assertTrue(data(world, "enderchestclone_loadout_slot_config").toString().contains("bronzeRankEnabled:1b"), "the bronze setting is saved");
    }

    @Test
    void theCoreGuideBrowsesCategoriesCommandsAndDetails() {
        // Click 2 picks the PvE category and then a command in it; click 1 is then pressed twice
        // from the detail page.
        String out = Play.play(world, "give enderchestclone:core_guide", "use", "screen", "click 2", "screen", "click 2", "screen", "click 1", "click 1", "screen");
        assertEquals("Screen opened: item.enderchestclone.core_guide (CoreGuideScreen)\n", Play.after(out, "use"));
        assertTrue(after(out, "screen", 1).contains("2. ThemedButton PvE Objectives\n"), out);
        assertTrue(after(out, "screen", 2).contains("2. ThemedButton /core pve add <map> <id> <type>\n"), out);
        String detail = after(out, "screen", 3);
        assertTrue(detail.contains("  | Command Detail\n  | Usage:\n  | /core pve add <map> <id> <type>\n  | Description:\n"), detail);
        assertTrue(after(out, "screen", 4).contains("  | Core Guide\n"), "Back twice returns to the categories");
    }

    @Test
    void keysKAndHAndTheHudLayers() {
        // One session covers the HUD with nothing set, the K key, an RPG shield mod, a two-player
        // TDM match with the H toggle, and an NPC quest dialogue.
        String out = Play.play(world, "hud", "key K", "close", "give enderchestclone:rpg_shield_mod", "sneak on", "use", "click 3", "click 23",
                "click 1", "click 9", "close", "sneak off", "tick 10", "hud", "/core create arena", "/core addteam arena red",
                "/core addteam arena blue", "/core setspawn arena red", "/core setspawn arena blue", "login Bob", "/core join arena red",
                "as Bob /core join arena blue", "/core start arena", "tick 20", "hud", "key H", "hud", "key H", "kill Bob", "hud",
                "/core quest create q1", "/core quest objective create q1 main", "/core wand bind q1 objective main", "/core wand mode npc",
                "summon minecraft:villager 2 64 2", "give enderchestclone:quest_wand", "use entity 1", "close",
                "/core wand npc setdialogue Hello there traveler", "/core quest start Player q1", "give minecraft:stone", "use entity 1", "hud", "inv");
        // This first hud runs before anything is set up, so nothing is printed.
        assertEquals("", Play.after(out, "hud"), "outside a match with nothing set no layer has anything to show");
        assertEquals("Screen opened: block.enderchestclone.loadout_chest (LoadoutChestScreen)\n", Play.after(out, "key K"));
        assertEquals("  | Energy Shield: 0/1\n", after(out, "hud", 2));
        String match = after(out, "hud", 3);
        // 20 ticks into a match that started at 5:00 leave 4:59.
        assertTrue(match.startsWith("  | [K] Loadout   [H] Toggle HUD\n  | Core TDM\n  | Time Left: 4:59\n"), match);
        // The first key H hides the match HUD; the second, before Bob is killed, shows it again
        // for the kill popup below.
        assertFalse(after(out, "hud", 4).contains("Core TDM"), "H hides the match HUD");
        String popup = after(out, "hud", 5);
        assertTrue(popup.contains("Core TDM") && popup.contains("  | +50 XP\n"), popup);
        // The dialogue set for the villager shows only after the quest starts and the player uses
        // the villager again.
        assertTrue(after(out, "hud", 6).contains("  | Hello there traveler\n"), out);
    }
}
