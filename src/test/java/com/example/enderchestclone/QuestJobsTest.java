/*
 * Drives the mod end to end: each test hands a script of console lines to Play.play, which runs
 * one game session on the test's own world folder and returns everything that session printed.
 * Assertions then cut that output into one piece per action with the after helpers, and read the
 * quest data the session wrote to data/enderchestclone_quests.dat through saved, quest and
 * objective. Those readers go back to disk on every call, so they see what the finished session
 * left behind. One test runs two sessions on the same folder to check that the second session's
 * edits persist. The early tests walk through one job each, the later ones through rules, branches
 * and refusals.
 */
package com.example.enderchestclone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The quest jobs (quests and NPC dialogue) played through the launcher, one short test a job, then the rules,
 * branches and error paths they rest on.
 */
class QuestJobsTest {
    /**
     * JUnit injects a new empty folder for every test method, so quests, triggers, NPC bindings
     * and saved files never carry over from one test into another.
     */
    @TempDir
    Path world;

    /** The quest registry as saved in the world folder. */
    private CompoundTag saved() throws Exception {
        // Reads the compressed NBT file the game saves into the world folder and returns the
        // compound stored under the key "data", the root that the quest and objective helpers
        // search.
        return NbtIo.readCompressed(Play.file(world, "data/enderchestclone_quests.dat")).m_128469_("data");
    }

    /**
     * Linear search by the "id" string of each entry; if two entries share an id, the first one in
     * list order is returned.
     */
    private static CompoundTag byId(ListTag list, String id) {
        // Failing with the whole list in the message, instead of returning null, makes a missing
        // quest or objective show what the save actually held.
        for (int i = 0; i < list.size(); i++) if (list.m_128728_(i).m_128461_("id").equals(id)) return list.m_128728_(i);
        throw new AssertionError("No " + id + " in " + list);
    }

    /** What the n-th (from 1) run of an action printed, without the save at the end of the session. */
    private static String after(String out, String action, int n) {
        // The echo prefix and trailing newline make the match exact, so "click 1" never matches
        // the echo of "click 10", and "use" never matches "use entity 1".
        String key = "> " + action + "\n";
        // Starting at -1 lets the first indexOf search from position 0; each later pass starts one
        // past the previous hit, so with n = 3 the loop stops on the third echo.
        int at = -1;
        for (int i = 0; i < n; i++) at = out.indexOf(key, at + 1);
        // A -1 left after the loop means the requested run was not found in the output.
        if (at < 0) throw new AssertionError("No run " + n + " of " + action + " in:\n" + out);
        // Cutting the output at the n-th echo puts that echo first, so Play.after finds it there
        // rather than at an earlier run of the same action.
        String printed = Play.after(out.substring(at), action);
        // "World saved.\n" is 13 characters, so only that trailing line is removed and the last
        // action before the save compares equal to what the action alone printed.
        return printed.endsWith("World saved.\n") ? printed.substring(0, printed.length() - 13) : printed;
    }

    /**
     * Shorthand for the first run, used where an action appears once in the script or only its
     * first output matters.
     */
    private static String after(String out, String action) {
        return after(out, action, 1);
    }

    /**
     * Each call rereads the save file, so it reflects the state at the end of the session that has
     * just returned.
     */
    private CompoundTag quest(String id) throws Exception {
        // The 10 passed with "quests" is the NBT element type for compounds, so each entry of the
        // list is a quest compound that byId can search.
        return byId(saved().m_128437_("quests", 10), id);
    }

    /**
     * Objectives sit in a list inside their quest's compound, so this goes through quest first and
     * fails if either id is missing.
     */
    private CompoundTag objective(String questId, String id) throws Exception {
        return byId(quest(questId).m_128437_("objectives", 10), id);
    }

    /**
     * The same catalog is changed both by /core quest commands and by typing and clicking in the
     * wand screen; the saved file and the list output must agree at the end.
     */
    @Test
    void theCatalogIsKeptByCommandAndInTheWandScreen() throws Exception {
        // The reward is taken from what the player holds: three diamonds are given just before
        // setreward, which is why the reward reads x3.
        String out = Play.play(world, "/core quest create q1 First Quest", "/core quest setdescription q1 Go north",
                "give minecraft:diamond 3", "/core quest setreward q1",
                "give enderchestclone:quest_wand", "use", "click 2", "type 10 q2", "type 11 Second", "click 12",
                "click 1", "screen", "click 13", "/core quest delete nope", "/core quest list", "stop");
        // The count in the message comes from the held stack, here 3 from "give minecraft:diamond
        // 3".
        assertEquals("Reward for \"q1\" set to minecraft:diamond x3.\n", after(out, "/core quest setreward q1"));
        // Buttons are numbered in layout order, so the quest's title, its X and the second entry
        // appear as consecutive entries 10, 11 and 12.
        assertTrue(after(out, "screen").contains("10. ThemedButton First Quest\n  11. ThemedButton X\n  12. ThemedButton Second"), out);
        // Fields are separated by two spaces and the reward appears in brackets, only for quests
        // that have one.
        assertEquals("q1  \"First Quest\"  [reward: minecraft:diamond x3]\n", after(out, "/core quest list"));
        // Deleting an unknown id is refused by message and changes nothing, which the final count
        // of one quest depends on.
        assertEquals("No such quest: nope\n", after(out, "/core quest delete nope"));
        CompoundTag q1 = quest("q1");
        assertEquals("Go north", q1.m_128461_("description"));
        assertEquals(3, q1.m_128451_("rewardCount"));
        // By the end of the session exactly one quest remains in the save, whatever the screen
        // clicks created along the way.
        assertEquals(1, saved().m_128437_("quests", 10).size());
    }

    @Test
    void startStopAndCompleteGiveRewardsAndRunHooks() throws Exception {
        // Hooks are added before bob logs in, so they must already be stored on the quest when
        // start and complete run for him.
        String out = Play.play(world, "/core quest create q1 Village Help", "give minecraft:diamond 2", "/core quest setreward q1",
                "/core quest onstart addcommand q1 give %player% minecraft:apple",
                "/core quest oncomplete addcommand q1 say done %player% %questid%",
                "login bob", "/core quest start bob q1", "/core quest complete bob q1", "as bob inv",
                "/core quest stop bob q1", "/core wand test as bob", "/core quest start nobody q1", "/core quest complete bob nope",
                "give enderchestclone:quest_wand", "use", "click 10", "type 13 bob", "click 14", "stop");
        // The player's own message is printed before the confirmation sent back to the command
        // sender.
        assertTrue(after(out, "/core quest start bob q1").contains("[to bob] Quest \"q1\" started.\nQuest \"q1\" started for bob.\n"), out);
        // %player% and %questid% expand to bob and q1 inside the hook's say command, and the reply
        // is routed to bob.
        assertTrue(after(out, "/core quest complete bob q1").contains("[to bob] Quest \"Village Help\" completed!\n[to bob] [bob] done bob q1\n"), out);
        // Slot 0 holds the apple from the onStart hook and slot 1 the two reward diamonds, so
        // start ran its hook before complete paid out.
        assertEquals("  0: 1 item.minecraft.apple (minecraft:apple)\n  1: 2 item.minecraft.diamond (minecraft:diamond)\n", after(out, "as bob inv"));
        // After stop the tracker lists nothing, so stopping removes bob's entry rather than
        // marking it.
        assertEquals("=== Quest tracker as seen by bob ===\n(no quests started)\n", after(out, "/core wand test as bob"));
        // Only online players can be given quests; an unknown name is refused by message.
        assertEquals("No such player online: nobody\n", after(out, "/core quest start nobody q1"));
        assertEquals("No such quest: nope\n", after(out, "/core quest complete bob nope"));
        // The screen's Start takes the command's path: the onStart hook runs for bob again.
        assertTrue(after(out, "click 14").contains("[Server] Gave 1 item.minecraft.apple to bob\n[to bob] Quest \"q1\" started.\n"), out);
        // The status list keeps the single entry made by the final screen Start, so the quest is
        // back IN_PROGRESS after having been stopped.
        CompoundTag status = saved().m_128437_("status", 10).m_128728_(0);
        assertEquals("q1 IN_PROGRESS", status.m_128461_("quest") + " " + status.m_128461_("status"));
    }

    @Test
    void objectivesBecomeAvailableWhenTheirConditionsHoldAndRunTheirHooks() throws Exception {
        // setparallelgroup names o9, which does not exist, so only o1 of the two ids gets grouped.
        String out = Play.play(world, "/core quest create q1", "/core quest objective create q1 o1 Ring the bell",
                "/core quest objective addcondition q1 o1 itemheld minecraft:stick", "/core quest objective setlogic q1 o1 or",
                "/core quest objective setvisibility q1 o1 hidden", "/core quest objective setweight q1 o1 3",
                "/core quest objective setparallelgroup q1 g1 o1 o9",
                "/core quest objective oncomplete addcommand q1 o1 say rang %objectiveid%",
                "/core quest oncomplete addcommand q1 say all done", "/core quest placeholder list", "/core quest debug q1 true",
                "give enderchestclone:quest_wand", "/core wand bind q1 objective o1", "/core wand mode trigger",
                "place minecraft:stone 5 64 5", "hit 5 64 5", "login bob", "/core quest start bob q1",
                "as bob use 5 64 5", "as bob give minecraft:stick", "as bob use 5 64 5", "stop");
        // The count is grouped/requested: 1 of the 2 ids existed.
        assertEquals("Grouped 1/2 objective(s) into parallel group \"g1\".\n", after(out, "/core quest objective setparallelgroup q1 g1 o1 o9"));
        // The placeholder list prints each name on its own indented line in this order.
        assertTrue(after(out, "/core quest placeholder list").contains("  %player%\n  %questid%\n  %objectiveid%\n  %timeremaining%\n"), out);
        // Bob holds no stick yet, so the itemheld condition fails and the trigger does nothing and
        // prints nothing.
        assertEquals("", after(out, "as bob use 5 64 5"));
        // Order matters: the debug line, the objective message, the objective hook, the quest
        // message and the quest hook go to bob; the two bare lines after them are the same say
        // commands echoed without the bob prefix.
        assertEquals("[to bob] [quest debug] q1: objective \"o1\" completed.\n[to bob] Objective complete: Ring the bell\n"
                + "[to bob] [bob] rang o1\n[to bob] Quest \"q1\" completed!\n[to bob] [bob] all done\n[bob] rang o1\n[bob] all done\n",
                after(out, "as bob use 5 64 5", 2));
        CompoundTag o1 = objective("q1", "o1");
        // The four saved fields are joined into one string so a single assertion covers logic,
        // visibility, weight and group.
        assertEquals("OR hidden 3 g1", o1.m_128461_("availabilityLogic") + " " + o1.m_128461_("visibility") + " "
                + o1.m_128451_("weight") + " " + o1.m_128461_("parallelGroupId"));
    }

    @Test
    void theWandIsGivenBoundAndInspected() {
        String out = Play.play(world, "/core quest create q1", "/core quest objective create q1 o1", "/core wand give Player", "inv",
                "/core wand bind q1 objective o1", "/core wand mode Zone", "/core wand info",
                "/core wand test simulate q1 Player", "/core wand test as Player", "/core wand unbind", "/core wand info", "stop");
        assertEquals("Gave Player a Quest Wand.\n", after(out, "/core wand give Player"));
        assertTrue(after(out, "inv").contains("item.enderchestclone.quest_wand"), out);
        // Zone mode adds shape, both corners and a polygon point count to the info; the mode was
        // typed as "Zone" and is shown as "zone".
        assertEquals("=== Quest Wand ===\nQuest: q1\nObjective: o1\nMode: zone\nZone shape: cuboid\npos1: (unset)  pos2: (unset)\nPolygon points: 0\n",
                after(out, "/core wand info"));
        // A new objective shows the defaults: revealed, no conditions, AND logic and failQuest as
        // the fail action.
        assertTrue(after(out, "/core wand test simulate q1 Player").contains(
                "- o1 [revealed] 0 availability cond(s) (AND), 0 fail cond(s) -> failQuest\n"), out);
        assertEquals("=== Quest tracker as seen by Player ===\n(no quests started)\n", after(out, "/core wand test as Player"));
        // After unbind the info loses the zone lines along with the binding and falls back to
        // select mode.
        assertEquals("=== Quest Wand ===\nQuest: (unbound)\nObjective: (none)\nMode: select\n", after(out, "/core wand info", 2));
    }

    @Test
    void enteringAConfirmedZoneCompletesItsObjective() throws Exception {
        // Each zone is confirmed while the wand is bound to its objective, so rebinding to well
        // before drawing the sphere keeps the two zones apart.
        String out = Play.play(world, "/core quest create q1", "/core quest objective create q1 tower Reach the tower",
                "/core quest objective create q1 well Reach the well", "give enderchestclone:quest_wand",
                "/core wand bind q1 objective tower", "/core wand mode zone", "hit 10 64 10", "use 12 66 12", "close",
                "/core wand zone confirm", "/core wand bind q1 objective well", "/core wand zone shape sphere",
                "hit 20 64 20", "use 23 64 20", "close", "/core wand zone confirm", "/core wand zone preview", "/core wand zone test",
                "login bob", "/core quest start bob q1", "as bob tp 11 65 11", "tick 10", "as bob tp 21 64 22", "tick 10", "stop");
        // Left-click sets pos1 at the clicked block.
        assertEquals("pos1 set to 10,64,10\n", after(out, "hit 10 64 10"));
        assertEquals("Zone confirmed for objective \"tower\" (cuboid).\n", after(out, "/core wand zone confirm"));
        // zone test moves the player to the centre of the currently bound zone, here the sphere
        // for well.
        assertEquals("Teleported to zone center for \"well\".\n", after(out, "/core wand zone test"));
        // Bob at 11,65,11 is inside the cuboid spanned by 10,64,10 and 12,66,12, so the next tick
        // completes tower.
        assertEquals("[to bob] Objective complete: Reach the tower\n", after(out, "tick 10"));
        // The sphere is centred on 20,64,20 with radius 3 from pos2 at 23,64,20; bob at 21,64,22
        // is about 2.24 blocks away, so well completes and, as the last objective, the quest.
        assertEquals("[to bob] Objective complete: Reach the well\n[to bob] Quest \"q1\" completed!\n", after(out, "tick 10", 2));
        // The saved radius is the pos1-to-pos2 distance: from 20,64,20 to 23,64,20 is 3.
        assertEquals(3.0, objective("q1", "well").m_128469_("zone").m_128459_("radius"));
    }

    @Test
    void boundBlocksCompleteTheirObjectivesWhenActivatedBrokenPlacedOnOrSteppedOn() throws Exception {
        // settype and setcooldown change the trigger most recently bound by a left-click, so each
        // is issued right after its own hit.
        String out = Play.play(world, "/core quest create q1", "/core quest objective create q1 press Press",
                "/core quest objective create q1 dig Dig", "/core quest objective create q1 build Build",
                "/core quest objective create q1 walk Walk", "give enderchestclone:quest_wand", "/core wand mode trigger",
                "/core wand bind q1 objective press", "place minecraft:lever 5 64 5", "hit 5 64 5",
                "give minecraft:stick", "/core wand trigger setrequireditem", "/core wand trigger setcooldown 5",
                "give enderchestclone:quest_wand", "/core wand bind q1 objective dig", "place minecraft:stone 6 64 6", "hit 6 64 6",
                "/core wand trigger settype onBreak", "/core wand bind q1 objective build", "hit 7 63 7",
                "/core wand trigger settype onPlace", "/core wand bind q1 objective walk",
                "place minecraft:stone_pressure_plate 8 64 8", "hit 8 64 8", "/core wand trigger settype onStep",
                "login bob", "/core quest start bob q1", "as bob use 5 64 5", "as bob give minecraft:stick", "as bob use 5 64 5",
                "as bob break 6 64 6", "as bob place minecraft:dirt 7 63 7", "as bob tp 8.5 64 8.5", "tick 10", "stop");
        // Left-click in trigger mode binds the clicked block to the bound objective.
        assertEquals("Trigger bound at 5,64,5 - use /core wand trigger ... to configure it.\n", after(out, "hit 5 64 5"));
        assertEquals("Trigger now requires minecraft:stick in hand.\n", after(out, "/core wand trigger setrequireditem"));
        // Without a stick in hand the required-item check fails and the use is silent.
        assertEquals("", after(out, "as bob use 5 64 5"));
        // The second use, with the stick given in between, completes the objective.
        assertEquals("[to bob] Objective complete: Press\n", after(out, "as bob use 5 64 5", 2));
        assertEquals("[to bob] Objective complete: Dig\n", after(out, "as bob break 6 64 6"));
        assertEquals("[to bob] Objective complete: Build\n", after(out, "as bob place minecraft:dirt 7 63 7"));
        // Standing at 8.5,64,8.5 puts bob on the pressure plate's block, and the step is noticed
        // on the following ticks.
        assertEquals("[to bob] Objective complete: Walk\n[to bob] Quest \"q1\" completed!\n", after(out, "tick 10"));
        CompoundTag trigger = objective("q1", "press").m_128437_("triggerBindings", 10).m_128728_(0);
        // Type, cooldown and required item are joined so one assertion checks the whole saved
        // trigger binding.
        assertEquals("onActivate 5 minecraft:stick", trigger.m_128461_("triggerType") + " " + trigger.m_128451_("cooldownSeconds")
                + " " + trigger.m_128461_("requiredItemId"));
        assertEquals("onStep", objective("q1", "walk").m_128437_("triggerBindings", 10).m_128728_(0).m_128461_("triggerType"));
    }

    @Test
    void lootTablesAreEditedInTheirScreensSavedOnCloseAndRolledAsRewards() throws Exception {
        String out = Play.play(world, "/core quest create q1", "/core quest objective create q1 o1", "/give Player minecraft:gold_ingot 2",
                "/core wand loot open q1 o1", "slot 72", "slot 36", "close", "/core wand loot setslotamount q1 o1 36 3 1",
                "/core wand loot preview q1 o1", "give enderchestclone:quest_wand", "/give Player minecraft:emerald 4",
                "use", "click 10", "click 12", "screen", "slot 73", "slot 40", "close", "/core quest complete Player q1", "inv",
                "give enderchestclone:loot_table_paper", "/give Player minecraft:bread 3", "sneak on", "use", "slot 74", "slot 0",
                "close", "use", "screen", "stop");
        // The screen title names the quest and the objective whose table it edits.
        assertEquals("Screen opened: Loot Table: q1/o1 (LootTableScreen)\n", after(out, "/core wand loot open q1 o1"));
        // Preview rolls the table and prints the result without giving anything; the amount set by
        // setslotamount shows as 3x.
        assertEquals("Preview roll (not actually given):\n  3x gold_ingot\n", after(out, "/core wand loot preview q1 o1"));
        // In the wand screen the main table of the quest is opened, titled with "main" instead of
        // an objective id.
        assertEquals("Screen opened: Loot Table: q1/main (LootTableScreen)\n", after(out, "click 12"));
        // The emerald placed into the main table is paid out on completion.
        assertTrue(after(out, "inv").contains("1 item.minecraft.emerald"), out);
        // The loot table paper keeps its own table, shown when the paper is used again.
        assertTrue(after(out, "screen", 2).contains("== Loot Table Paper (LootTableScreen)\n  slot 0: 1 item.minecraft.bread\n"), out);
        // The gold placed in the objective's table is saved as a guaranteed drop with its amount
        // range fixed at 3-3.
        CompoundTag guaranteed = objective("q1", "o1").m_128469_("lootTable").m_128437_("guaranteedDrops", 10).m_128728_(0);
        assertEquals("minecraft:gold_ingot 3-3", guaranteed.m_128461_("itemId") + " " + guaranteed.m_128451_("minAmount")
                + "-" + guaranteed.m_128451_("maxAmount"));
        // The main table is saved on the quest itself, apart from any objective's table.
        assertEquals("minecraft:emerald", quest("q1").m_128469_("mainLootTable").m_128437_("guaranteedDrops", 10).m_128728_(0).m_128461_("itemId"));
    }

    @Test
    void aBoundNpcTalksOffersQuestsAndSells() throws Exception {
        // Two villagers are summoned so one can be a quest giver and the other a vendor; entity 1
        // and entity 2 refer to them in spawn order.
        String out = Play.play(world, "/core quest create q1 Village Help", "/core quest objective create q1 o1 Talk to the elder",
                "/core quest create q2 Side Job", "/core quest setdescription q2 Fetch water",
                "summon minecraft:villager 3 64 3", "summon minecraft:villager 6 64 3", "give enderchestclone:quest_wand",
                "use", "click 10", "click 7", "click 10", "close", "use entity 1", "screen", "close",
                "/core wand npc setdialoguecondition not_started", "/core wand npc setdialogue Can you help us?",
                "/core wand npc addofferquest q2", "use entity 2", "close", "/core wand npc setrole vendor",
                "/core wand npc addvendoritem bread 2", "/core wand npc setcurrency emerald",
                "give minecraft:emerald 3", "use entity 1", "screen", "hud", "click 1", "/core wand test as Player",
                "use entity 2", "screen", "click 1", "click 1", "inv", "stop");
        // The second "click 10" arms the wand in npc mode; the next entity click binds.
        assertEquals("Wand bound to \"q1\" / \"o1\" (npc mode) - right-click an entity to bind it.\n", after(out, "click 10", 2));
        // The armed click binds the villager and opens the wand screen on its binding.
        assertTrue(after(out, "screen").contains("10. ThemedButton < Back\n  11. ThemedButton Role: giver\n"), out);
        // The offer is conditional: a quest already started is not offered again.
        assertEquals("This NPC will now offer quest \"q2\" after dialogue (if not already started).\n",
                after(out, "/core wand npc addofferquest q2"));
        assertEquals("NPC role set to vendor.\n", after(out, "/core wand npc setrole vendor"));
        // After the dialogue an Accept button is listed for the offered quest by its name.
        assertTrue(after(out, "screen", 2).contains("1. ThemedButton Side Job - Accept\n"), out);
        // The HUD shows the NPC line set for the not_started condition.
        assertEquals("  | Can you help us?\n", after(out, "hud"));
        // Accepting starts the quest and closes the screen.
        assertEquals("Quest \"Side Job\" accepted.\nScreen closed.\n", after(out, "click 1"));
        assertEquals("=== Quest tracker as seen by Player ===\nSide Job: IN_PROGRESS\n", after(out, "/core wand test as Player"));
        // The vendor lists bread for 2 emeralds, using the currency set by setcurrency.
        assertTrue(after(out, "screen", 3).contains("1. ThemedButton item.minecraft.bread - 2 item.minecraft.emerald\n"), out);
        // Buying with 3 emeralds costs 2, leaving 1.
        assertEquals("Bought item.minecraft.bread for 2 item.minecraft.emerald.\n", after(out, "click 1", 2));
        // With 1 emerald left the price of 2 can't be paid, so the buy is refused by message.
        assertEquals("Not enough item.minecraft.emerald - costs 2.\n", after(out, "click 1", 3));
        ListTag npcs = objective("q1", "o1").m_128437_("npcBindings", 10);
        // One binding per villager, both under the same objective.
        assertEquals(2, npcs.size());
        assertEquals("vendor bread", npcs.m_128728_(1).m_128461_("role") + " "
                + npcs.m_128728_(1).m_128437_("vendorItems", 10).m_128728_(0).m_128461_("itemId"));
    }

    @Test
    void aDialogueTreeIsEditedWithTheWandAndTalkedThrough() {
        String out = Play.play(world, "/core quest create q1", "/core quest objective create q1 o1 Talk",
                "/core quest objective create q1 o2 Later", "/core quest start Player q1",
                "summon minecraft:villager 3 64 3", "give enderchestclone:quest_wand", "use entity 1",
                "type 7 Hello there, stranger.", "type 8 Who are you?", "click 9", "click 9", "click 10", "click 10", "click 10",
                "type 11 q1:o1", "type 12 Give me bread", "click 14", "click 14", "click 14", "click 14",
                "type 15 give %player% minecraft:bread 2", "click 2", "type 7 I am the elder.", "type 8 Bye", "click 17",
                "give minecraft:stick", "use entity 1", "screen", "click 1", "screen", "click 1", "use entity 1", "click 2", "inv");
        // Using the wand on an unbound villager opens the dialogue editor.
        assertEquals("Screen opened: Dialogue Editor (NpcDialogueEditorScreen)\n", after(out, "use entity 1"));
        // Saving names the entity type and closes the editor.
        assertEquals("Saved dialogue for entity.minecraft.villager.\nScreen closed.\n", after(out, "click 17"));
        // Choices are listed in the order they were added, with Leave last and the NPC line below
        // them.
        assertTrue(after(out, "screen").contains("1. ThemedButton Who are you?\n  2. ThemedButton Give me bread\n  3. ThemedButton Leave\n  | Hello there, stranger.\n"), out);
        // Picking the first choice completes the objective linked in the tree.
        assertEquals("Objective complete: Talk\n", after(out, "click 1"));
        assertTrue(after(out, "screen", 2).contains("| I am the elder."), out);
        // Picking the first choice on the second screen ends the talk.
        assertEquals("Screen closed.\n", after(out, "click 1", 2));
        // The command added to the tree gave bob two bread.
        assertTrue(after(out, "inv").contains("2 item.minecraft.bread"), out);
    }

    @Test
    void theDialogueMakerEditsABoundNpcAndTheDialogueBoxIsPlaced() throws Exception {
        String out = Play.play(world, "/core quest create q1", "/core quest objective create q1 o1", "/core quest create q2",
                "summon minecraft:villager 3 64 3", "give enderchestclone:quest_wand", "/core wand bind q1 objective o1",
                "/core wand mode npc", "use entity 1", "close", "give enderchestclone:dialogue_maker", "sneak on",
                "use entity 1", "click 1", "click 2", "type 5 Good day!", "click 6", "type 8 q2", "click 9", "screen", "close",
                "give enderchestclone:dialogue_editor", "use entity 1", "screen", "click 1", "stop");
        // Using the maker on the entity a second time opens its screen.
        assertEquals("Screen opened: Dialogue Maker (DialogueMakerScreen)\n", after(out, "use entity 1", 2));
        // The role shows target after the maker's clicks.
        assertTrue(after(out, "screen").contains("1. ThemedButton Role: target\n"), out);
        assertTrue(after(out, "screen").contains("  | Good day!\n"), out);
        // The box placement screen tells the player to drag, then save.
        assertTrue(after(out, "screen", 2).contains("  | Drag the box to position it, then Save\n"), out);
        // Saving the box position also closes the screen.
        assertEquals("Dialogue box position saved.\nScreen closed.\n", after(out, "click 1", 2));
        CompoundTag npc = objective("q1", "o1").m_128437_("npcBindings", 10).m_128728_(0);
        // Role, first not-started line and first offered quest are joined; the 8 names the NBT
        // string element type of those two lists.
        assertEquals("target Good day! q2", npc.m_128461_("role") + " " + npc.m_128469_("dialogue").m_128437_("NOT_STARTED", 8).m_128778_(0)
                + " " + npc.m_128437_("offerQuestIds", 8).m_128778_(0));
        // The box position is kept in its own save file, apart from the quests.
        CompoundTag box = NbtIo.readCompressed(Play.file(world, "data/enderchestclone_dialogue_box.dat")).m_128469_("data");
        // Floats are compared with a tolerance.
        assertEquals(0.78f, box.m_128457_("anchorY"), 1e-6);
    }

    // ---- The rules, branches and error paths the jobs rest on ----

    @Test
    void availabilityConditionsAreJoinedByTheirLogicAndFailClosed() {
        // One objective per logic case, each bound to its own block at x = 1 to 6 in row z = 10 so
        // every use tests a single rule.
        String out = Play.play(world, "/core quest create q1",
                "/core quest objective create q1 and", "/core quest objective addcondition q1 and itemheld minecraft:stick",
                "/core quest objective addcondition q1 and playercount 5",
                "/core quest objective create q1 or", "/core quest objective addcondition q1 or itemheld minecraft:stick",
                "/core quest objective addcondition q1 or playercount 5", "/core quest objective setlogic q1 or or",
                "/core quest objective create q1 not", "/core quest objective addcondition q1 not itemheld minecraft:stick",
                "/core quest objective setlogic q1 not Not", "/core quest objective setlogic q1 not xor",
                "/core quest objective create q1 unknown", "/core quest objective addcondition q1 unknown teleport 1",
                "/core quest objective create q1 bad", "/core quest objective addcondition q1 bad location north",
                "/core quest objective create q1 after", "/core quest objective addcondition q1 after previousobjectivecomplete or",
                "give enderchestclone:quest_wand", "/core wand mode trigger",
                "/core wand bind q1 objective and", "hit 1 64 10", "/core wand bind q1 objective or", "hit 2 64 10",
                "/core wand bind q1 objective not", "hit 3 64 10", "/core wand bind q1 objective unknown", "hit 4 64 10",
                "/core wand bind q1 objective bad", "hit 5 64 10", "/core wand bind q1 objective after", "hit 6 64 10",
                "login bob", "/core quest start bob q1", "as bob use 6 64 10", "as bob give minecraft:stick",
                "as bob use 1 64 10", "as bob use 2 64 10", "as bob use 3 64 10", "as bob use 4 64 10", "as bob use 5 64 10",
                "as bob use 6 64 10", "as bob give minecraft:bone", "as bob use 3 64 10");
        // Logic names are accepted in any case and stored upper-case.
        assertEquals("Logic for \"not\" set to NOT.\n", after(out, "/core quest objective setlogic q1 not Not"));
        // An unknown logic is refused and shown upper-cased.
        assertEquals("Unknown logic \"XOR\" - use AND/OR/NOT.\n", after(out, "/core quest objective setlogic q1 not xor"));
        // Before any objective completes, after's previousobjectivecomplete condition fails, so
        // its trigger is silent.
        assertEquals("", after(out, "as bob use 6 64 10"), "previousobjectivecomplete waits for its objective");
        // With only the stick held, playercount 5 fails and AND needs both.
        assertEquals("", after(out, "as bob use 1 64 10"), "AND needs every condition");
        // OR needs one: the held stick is enough.
        assertEquals("[to bob] Objective complete: or\n", after(out, "as bob use 2 64 10"), "OR needs one");
        // NOT holds only while its condition fails; holding the stick makes it false.
        assertEquals("", after(out, "as bob use 3 64 10"), "NOT holds only while none holds");
        assertEquals("", after(out, "as bob use 4 64 10"), "an unknown condition type fails closed");
        assertEquals("", after(out, "as bob use 5 64 10"), "malformed arguments fail closed");
        // Once or has completed, after's condition holds on the second use.
        assertEquals("[to bob] Objective complete: after\n", after(out, "as bob use 6 64 10", 2));
        // Bob now holds a bone, so itemheld stick fails and NOT holds.
        assertEquals("[to bob] Objective complete: not\n", after(out, "as bob use 3 64 10", 2));
    }

    @Test
    void aHoldingFailConditionFailsTheObjectiveThroughItsOnFailAction() {
        // Four quests each test one onFail action, all with itemheld bone as the fail condition,
        // bound to blocks 1 to 4 in row z = 20.
        String out = Play.play(world, "/core quest create qr", "/core quest objective create qr o Guard the gate",
                "/core quest objective setfailcondition qr o itemheld minecraft:bone", "/core quest objective setonfail qr o retryObjective",
                "/core quest create qs", "/core quest objective create qs o Cross the river",
                "/core quest objective setfailcondition qs o itemheld minecraft:bone", "/core quest objective setonfail qs o skipObjective",
                "/core quest create qa", "/core quest objective create qa o Pick the lock", "/core quest objective create qa alt Break the door",
                "/core quest objective setfailcondition qa o weather clear", "/core quest objective setfailcondition qa o itemheld minecraft:bone",
                "/core quest objective setonfail qa o triggerAlternateObjective", "/core quest objective addalternate qa o alt",
                "/core quest create qf", "/core quest objective create qf o Keep quiet",
                "/core quest objective setfailcondition qf o itemheld minecraft:bone", "/core quest onfail addcommand qf say failed %questid%",
                "give enderchestclone:quest_wand", "/core wand mode trigger", "/core wand bind qr objective o", "hit 1 64 20",
                "/core wand bind qs objective o", "hit 2 64 20", "/core wand bind qa objective o", "hit 3 64 20",
                "/core wand bind qf objective o", "hit 4 64 20", "login bob", "/core quest start bob qr", "/core quest start bob qs",
                "/core quest start bob qa", "/core quest start bob qf", "as bob give minecraft:bone",
                "as bob use 1 64 20", "as bob use 2 64 20", "as bob use 3 64 20", "as bob use 4 64 20",
                "as bob give minecraft:stick", "as bob use 1 64 20", "/core wand test as bob");
        // One click acts once: the retry message comes once, not once per hand.
        assertEquals("[to bob] Objective failed, retry available: Guard the gate\n", after(out, "as bob use 1 64 20"));
        // Skipping the only objective leaves nothing to do, so qs completes.
        assertEquals("[to bob] Objective skipped: Cross the river\n[to bob] Quest \"qs\" completed!\n", after(out, "as bob use 2 64 20"));
        // The alternate objective completes right after the original one fails.
        assertEquals("[to bob] Objective failed: Pick the lock\n[to bob] Objective complete: Break the door\n", after(out, "as bob use 3 64 20"));
        // qf has no onFail action set, so the default failQuest runs: the quest fails and its
        // onFail hook's say line reaches bob and is echoed.
        assertEquals("[to bob] Objective failed: Keep quiet\n[to bob] Quest failed: qf\n[to bob] [bob] failed qf\n[bob] failed qf\n",
                after(out, "as bob use 4 64 20"));
        // With a stick in hand the bone condition no longer holds, so the retried objective
        // completes.
        assertEquals("[to bob] Objective complete: Guard the gate\n[to bob] Quest \"qr\" completed!\n", after(out, "as bob use 1 64 20", 2));
        // qa stays IN_PROGRESS: its failed objective is neither completed nor skipped.
        assertEquals("=== Quest tracker as seen by bob ===\nqr: COMPLETED\nqs: COMPLETED\nqa: IN_PROGRESS\nqf: FAILED\n",
                after(out, "/core wand test as bob"));
    }

    @Test
    void eachZoneShapeHoldsTheBlocksBetweenItsClickedCorners() {
        // The box is drawn from 12,66,12 down to 10,64,10, the reverse corner order; the polygon
        // gets four corners with a failed confirm after two.
        String out = Play.play(world, "/core quest create q1", "/core quest objective create q1 box", "/core quest objective create q1 ball",
                "/core quest objective create q1 tube", "/core quest objective create q1 plot", "give enderchestclone:quest_wand",
                "/core wand mode zone", "/core wand bind q1 objective box", "hit 12 66 12", "/core wand zone confirm",
                "use 10 64 10", "/core wand zone confirm", "/core wand bind q1 objective ball", "/core wand zone shape Sphere",
                "hit 20 64 20", "use 23 64 20", "/core wand zone confirm", "/core wand bind q1 objective tube",
                "/core wand zone shape cylinder", "hit 0 60 30", "use 2 63 30", "/core wand zone confirm",
                "/core wand bind q1 objective plot", "/core wand zone shape polygon", "hit 40 64 40", "hit 44 64 40",
                "/core wand zone confirm", "use 44 64 44", "hit 44 64 44", "hit 40 64 44", "/core wand zone confirm",
                "/core wand zone shape hexagon", "close", "login bob", "/core quest start bob q1",
                "as bob tp 9.5 64 9.5", "tick 10", "as bob tp 12.5 66 11.5", "tick 11",
                "as bob tp 24.5 64 20.5", "tick 12", "as bob tp 21.5 64 21.5", "tick 13",
                "as bob tp 0.5 64 30.5", "tick 14", "as bob tp 1.5 62 30.5", "tick 15",
                "as bob tp 45.5 64 42.5", "tick 16", "as bob tp 42.5 70 42.5", "tick 17");
        // The first confirm comes with only pos1 set.
        assertEquals("Set both pos1 and pos2 first (left/right-click in zone mode).\n", after(out, "/core wand zone confirm"));
        // The fifth confirm is the polygon with only two points.
        assertEquals("Need at least 3 polygon points before confirming.\n", after(out, "/core wand zone confirm", 5));
        // Right-click in polygon shape only explains that confirm finishes the polygon.
        assertTrue(after(out, "use 44 64 44").startsWith("Right-click doesn't finalize a polygon"), out);
        // Four points are enough for the sixth confirm.
        assertEquals("Zone confirmed for objective \"plot\" (polygon).\n", after(out, "/core wand zone confirm", 6));
        // An unknown shape is refused and the confirmed zones stay.
        assertEquals("Unknown shape \"hexagon\" - use cuboid/sphere/cylinder/polygon.\n", after(out, "/core wand zone shape hexagon"));
        // 9.5,64,9.5 lies outside the 10 to 12 box.
        assertEquals("", after(out, "tick 10"));
        assertEquals("[to bob] Objective complete: box\n", after(out, "tick 11"), "corners in any order");
        // 24.5,64,20.5 is about 4.5 from 20,64,20, past radius 3.
        assertEquals("", after(out, "tick 12"));
        assertEquals("[to bob] Objective complete: ball\n", after(out, "tick 13"), "the sphere reaches from pos1 to pos2");
        // The cylinder runs from y 60 to 63, so y 64 is above it even inside the radius.
        assertEquals("", after(out, "tick 14"), "the cylinder ends at pos2's height");
        assertEquals("[to bob] Objective complete: tube\n", after(out, "tick 15"));
        // x 45.5 lies outside the polygon's 40 to 44 span.
        assertEquals("", after(out, "tick 16"));
        assertEquals("[to bob] Objective complete: plot\n[to bob] Quest \"q1\" completed!\n", after(out, "tick 17"), "a polygon ignores height");
    }

    @Test
    void wandEditsAreSavedWithTheQuests() throws Exception {
        // The first session only creates the quest and objective, so anything else found in the
        // save came from the second one.
        Play.play(world, "/core quest create q1", "/core quest objective create q1 o1", "stop");
        // This session changes the quests through /core wand only.
        String out = Play.play(world, "give enderchestclone:quest_wand", "/core wand bind q1 objective o1", "/core wand mode zone",
                "/core wand zone shape cylinder", "hit 0 60 30", "use 3 62 34", "close", "/core wand zone confirm",
                "/core wand loot setrolls q1 o1 4", "/core wand loot copy q1 o1 q1 nope", "stop");
        // Rolls can be set by command without opening the screen.
        assertEquals("Rolls set to 4.\n", after(out, "/core wand loot setrolls q1 o1 4"));
        // Copying to an unknown objective is refused by name.
        assertEquals("No such objective: nope\n", after(out, "/core wand loot copy q1 o1 q1 nope"));
        CompoundTag o1 = objective("q1", "o1");
        // The cylinder from 0,60,30 to 3,62,34 has radius 5 (dx 3, dz 4) and height 2 (62 - 60).
        assertEquals("cylinder 5.0 2.0", o1.m_128469_("zone").m_128461_("shape") + " " + o1.m_128469_("zone").m_128459_("radius")
                + " " + o1.m_128469_("zone").m_128459_("height"));
        assertEquals(4, o1.m_128469_("lootTable").m_128451_("rolls"));
    }

    @Test
    void triggersHonourTheirRequiredItemCooldownAndLink() {
        // a and b share the block at 5,64,5, so one use completes a and the next use within the
        // cooldown is silent.
        String out = Play.play(world, "/core quest create q1", "/core quest objective create q1 a First",
                "/core quest objective create q1 b Second", "/core quest create q2", "/core quest objective create q2 c Gate",
                "/core quest objective create q2 d Lever", "give enderchestclone:quest_wand", "/core wand bind q1 objective a",
                "/core wand trigger settype onBreak", "/core wand mode trigger", "hit 5 64 5", "/core wand trigger setcooldown 5",
                "/core wand bind q1 objective b", "hit 5 64 5", "/core wand trigger setcooldown 5",
                "/core wand bind q2 objective c", "hit 8 64 8", "give minecraft:stick", "/core wand trigger setrequireditem",
                "give enderchestclone:quest_wand", "hit 9 64 9", "/core wand trigger linkobjective d",
                "login bob", "/core quest start bob q1", "/core quest start bob q2",
                "as bob use 5 64 5", "as bob use 5 64 5", "tick 100", "as bob use 5 64 5",
                "as bob use 8 64 8", "as bob use 9 64 9", "/core wand bind q2 objective c", "hit 8 64 8",
                "/core wand trigger clearrequireditem", "as bob use 8 64 8");
        // settype is refused because no trigger has been bound yet, so a keeps the default type
        // and fires on use.
        assertEquals("Left-click a block in trigger mode to bind it first.\n", after(out, "/core wand trigger settype onBreak"));
        // The first use completes a, the objective earlier in the quest.
        assertEquals("[to bob] Objective complete: First\n", after(out, "as bob use 5 64 5"), "b shares a's block and cooldown");
        // Within the 5-second cooldown the shared trigger is silent.
        assertEquals("", after(out, "as bob use 5 64 5", 2));
        // After tick 100 the cooldown is over and b completes, finishing q1.
        assertEquals("[to bob] Objective complete: Second\n[to bob] Quest \"q1\" completed!\n", after(out, "as bob use 5 64 5", 3));
        // c requires a stick that bob doesn't hold.
        assertEquals("", after(out, "as bob use 8 64 8"), "the required item is missing");
        // The trigger at 9,64,9 was linked to d, so it completes d.
        assertEquals("[to bob] Objective complete: Lever\n", after(out, "as bob use 9 64 9"), "a linked trigger completes the linked objective");
        // Rebinding to c and clearing the required item lets the same use complete c and then q2.
        assertEquals("[to bob] Objective complete: Gate\n[to bob] Quest \"q2\" completed!\n", after(out, "as bob use 8 64 8", 2));
    }

    @Test
    void lootModesDecideWhatIsRolled() {
        // Diamond and gold are placed into the table; preview shows only gold until the mode
        // changes.
        String out = Play.play(world, "/core quest create q1", "/core quest objective create q1 o1",
                "/give Player minecraft:diamond 1", "/give Player minecraft:gold_ingot 1", "/core wand loot open q1 o1",
                "slot 72", "slot 0", "slot 73", "slot 36", "close", "/core wand loot preview q1 o1",
                "/core wand loot setmode q1 o1 weighted", "/core wand loot setrolls q1 o1 3", "/core wand loot preview q1 o1",
                "/core wand loot setslotchance q1 o1 36 0", "/core wand loot preview q1 o1", "/core wand loot setmode q1 o1 random",
                "/core wand loot setslotchance q1 o1 5 50", "/core wand loot setrolls nope o1 2", "/core wand loot setrolls q1 o9 2",
                "/core wand loot copy q1 o1 q1 main", "/core wand loot copy q1 o9 q1 main", "/core wand loot copy nope o1 q1 main",
                "/core wand loot clear q1 o1", "/core wand loot preview q1 o1", "/core wand loot preview q1 main",
                "/core quest complete Player q1", "inv");
        // In all mode only the gold counts.
        assertEquals("Preview roll (not actually given):\n  1x gold_ingot\n", after(out, "/core wand loot preview q1 o1"),
                "mode all gives the guaranteed drops only");
        // Weighted with 3 rolls gives the gold plus three diamonds.
        assertEquals("Preview roll (not actually given):\n  1x gold_ingot\n  1x diamond\n  1x diamond\n"
                + "  1x diamond\n", after(out, "/core wand loot preview q1 o1", 2), "weighted rolls the pool");
        // With its chance at 0 the gold never drops.
        assertEquals("Preview roll (not actually given):\n  1x diamond\n  1x diamond\n  1x diamond\n",
                after(out, "/core wand loot preview q1 o1", 3), "a 0% chance never drops");
        assertEquals("Unknown mode \"random\" - use all/weighted/onePerPlayer.\n", after(out, "/core wand loot setmode q1 o1 random"));
        // Setting a chance on an empty slot is refused.
        assertEquals("Slot 5 is empty - drag an item into it first.\n", after(out, "/core wand loot setslotchance q1 o1 5 50"));
        assertEquals("No such quest: nope\n", after(out, "/core wand loot setrolls nope o1 2"));
        assertEquals("No such objective: o9\n", after(out, "/core wand loot setrolls q1 o9 2"));
        // Copying from an unknown objective finds nothing.
        assertEquals("Nothing to copy from there.\n", after(out, "/core wand loot copy q1 o9 q1 main"));
        assertEquals("No such quest.\n", after(out, "/core wand loot copy nope o1 q1 main"));
        // After clear the table yields nothing.
        assertEquals("Preview roll (not actually given):\n  (nothing)\n", after(out, "/core wand loot preview q1 o1", 4));
        // The copy into main was made before clear and is unchanged by it.
        assertEquals("Preview roll (not actually given):\n  1x diamond\n  1x diamond\n  1x diamond\n",
                after(out, "/core wand loot preview q1 main"), "the copy is the table's own");
        // Completing the quest rolls the main table: three diamonds, one stack.
        assertEquals("  0: 3 item.minecraft.diamond (minecraft:diamond)\n", after(out, "inv"), "the main table rolls on completion");
    }

    @Test
    void unknownQuestsAndObjectivesAreRefusedAndOnlyOperatorsAuthor() {
        // bob logs in without operator rights; the launcher's own player makes the successful
        // calls before and after.
        String out = Play.play(world, "/core quest create q1", "/core quest create q1", "/core quest objective create q1 o1",
                "/core quest objective create q1 o1", "/core quest objective create nope o1",
                "/core quest objective addcondition q1 nope itemheld minecraft:stick", "/core quest objective setonfail q1 o1 explode",
                "/core quest objective setvisibility q1 o1 Hidden", "/core quest onstart addcommand nope say hi",
                "/core quest debug nope true", "/core wand bind nope", "/core wand bind q1 objective nope", "/core wand mode fly",
                "/core wand zone confirm", "/core wand test simulate nope Player", "/core wand loot open q1 o9",
                "login bob", "as bob /core quest create q2", "as bob /core wand give bob", "as bob give enderchestclone:quest_wand",
                "as bob use", "summon minecraft:villager 3 64 3", "as bob use entity 1", "as bob sneak on",
                "as bob give enderchestclone:loot_table_paper", "as bob use", "as bob give enderchestclone:dialogue_maker",
                "as bob use entity 1", "give enderchestclone:dialogue_maker", "sneak on", "use entity 1", "/core quest list");
        // A second create with the same id is refused.
        assertEquals("A quest named \"q1\" already exists.\n", after(out, "/core quest create q1", 2));
        assertEquals("Objective \"o1\" already exists on \"q1\".\n", after(out, "/core quest objective create q1 o1", 2));
        assertEquals("No such quest: nope\n", after(out, "/core quest objective create nope o1"));
        assertEquals("No such objective \"nope\" on \"q1\".\n", after(out, "/core quest objective addcondition q1 nope itemheld minecraft:stick"));
        assertEquals("Unknown action \"explode\" - use failQuest/skipObjective/retryObjective/triggerAlternateObjective.\n",
                after(out, "/core quest objective setonfail q1 o1 explode"));
        // Visibility names must match exactly: "Hidden" is refused.
        assertEquals("Unknown visibility \"Hidden\" - use hidden/revealed/revealedOnCondition.\n", after(out, "/core quest objective setvisibility q1 o1 Hidden"));
        assertEquals("No such quest: nope\n", after(out, "/core quest onstart addcommand nope say hi"));
        assertEquals("No such quest: nope\n", after(out, "/core quest debug nope true"));
        assertEquals("No such quest: nope\n", after(out, "/core wand bind nope"));
        assertEquals("No such objective \"nope\" on quest \"q1\".\n", after(out, "/core wand bind q1 objective nope"));
        assertEquals("Unknown mode \"fly\" - use select/loot/zone/npc/trigger.\n", after(out, "/core wand mode fly"));
        assertTrue(after(out, "/core wand zone confirm").startsWith("Bind the wand to a quest and objective first"), out);
        assertEquals("No such quest: nope\n", after(out, "/core wand test simulate nope Player"));
        assertEquals("No such objective: o9\n", after(out, "/core wand loot open q1 o9"));
        // bob's create and give produce no success message.
        assertFalse(after(out, "as bob /core quest create q2").contains("Created"), out);
        assertFalse(after(out, "as bob /core wand give bob").contains("Gave"), out);
        // Using the wand without rights is refused.
        assertEquals("[to bob] You don't have permission to use the Quest Wand.\n", after(out, "as bob use"));
        // One click gives one refusal: the mob click does not go on to the wand's own right-click.
        assertEquals("[to bob] You don't have permission to use the Quest Wand.\n", after(out, "as bob use entity 1"));
        // The loot table paper is refused the same way.
        assertEquals("[to bob] You don't have permission to use the Loot Table Paper.\n", after(out, "as bob use", 2));
        // The dialogue maker gives its own refusal.
        assertEquals("[to bob] You don't have permission to use this.\n", after(out, "as bob use entity 1", 2));
        // The operator is told the villager has no binding yet.
        assertEquals("This entity isn't bound to a quest objective yet - use the Quest Wand's NPC mode to bind it first.\n",
                after(out, "use entity 1"));
        // q2 never made it into the catalog.
        assertEquals("q1  \"q1\"\n", after(out, "/core quest list"));
    }

    @Test
    void theWandTargetsItsBoundNpcAndATargetNpcCompletesOnce() throws Exception {
        String out = Play.play(world, "/core quest create q1", "/core quest objective create q1 o1 Report to the captain",
                "/core quest objective setfailcondition q1 o1 itemheld minecraft:bone", "/core quest objective setonfail q1 o1 retryObjective",
                "summon minecraft:villager 3 64 3", "give enderchestclone:quest_wand", "/core wand npc setrole target",
                "/core wand bind q1 objective o1", "/core wand mode npc", "/core wand npc setrole target", "use entity 1", "close",
                "/core wand npc setrole target", "/core wand npc setpathpoints", "hit 3 64 8", "hit 8 64 8", "/core wand npc setpathpoints",
                "/core quest start Player q1", "give minecraft:bone", "use entity 1", "give minecraft:stick", "use entity 1",
                "give enderchestclone:quest_wand", "use entity 1", "click 14", "close", "/core wand npc setrole guard");
        // setrole before any binding is refused.
        assertTrue(after(out, "/core wand npc setrole target").startsWith("Bind the wand to a quest and objective first"), out);
        // Bound but no entity targeted yet.
        assertEquals("Right-click an entity in npc mode to target it first.\n", after(out, "/core wand npc setrole target", 2));
        // The third try follows the entity click.
        assertEquals("NPC role set to target.\n", after(out, "/core wand npc setrole target", 3));
        // Each left-click adds a path point; a second setpathpoints saves them.
        assertEquals("Added path point #2 - run \"/core wand npc setpathpoints\" again to save.\n", after(out, "hit 8 64 8"));
        // Both points are saved.
        assertEquals("Saved 2 path point(s) for this NPC.\n", after(out, "/core wand npc setpathpoints", 2));
        // Holding a bone, the fail condition holds and the retry action answers once.
        assertEquals("Objective failed, retry available: Report to the captain\n", after(out, "use entity 1", 2), "one click, one answer");
        // With a stick the objective completes and the quest with it.
        assertEquals("Objective complete: Report to the captain\nQuest \"q1\" completed!\n", after(out, "use entity 1", 3));
        // After Remove Binding the targeted entity no longer belongs to the objective.
        assertEquals("Targeted entity isn't bound to this objective anymore.\n", after(out, "/core wand npc setrole guard"), "Remove Binding dropped it");
        // No NPC binding is left in the save.
        assertEquals(0, objective("q1", "o1").m_128437_("npcBindings", 10).size());
    }
}
