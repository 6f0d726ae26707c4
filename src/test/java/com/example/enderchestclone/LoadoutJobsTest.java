/*
 * Exercises the loadout chest and its K-key screen end to end. Each test passes a script of
 * launcher actions to Play.play, which returns the printed text, then cuts that text into
 * per-action pieces with Play.after or the local after helper. Saved state is checked in the
 * world's compressed NBT files through saved and storage. Several tests run Play.play a second
 * time on the same world to show that data outlives a restart.
 */
package com.example.enderchestclone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The loadout chest and loadout screen jobs played from the launcher, one test a job, then the rules
 * they rest on. Widget numbers are those the launcher's "screen" prints for the state each line reaches.
 */
class LoadoutJobsTest {
    /**
     * JUnit makes a new directory for each test and deletes it afterwards; within a test every
     * Play.play call reuses it, which is how restarts are played.
     */
    @TempDir
    Path world;

    /** What the nth (from 1) run of an action printed. */
    static String after(String out, String action, int nth) {
        // Starting at -1 makes the first search begin at index 0.
        int at = -1;
        // Each pass searches from just past the previous hit, so after nth passes at points at the
        // nth run; for example, nth 2 with "click 4" echoed at 100 and 350 ends at 350. A missing
        // run throws with the whole output attached.
        for (int i = 0; i < nth; i++) if ((at = out.indexOf("> " + action + "\n", at + 1)) < 0) throw new AssertionError("No action " + action + " #" + nth + " in:\n" + out);
        // Cutting the output at that echo makes the nth run the first one Play.after sees.
        return Play.after(out.substring(at), action);
    }

    static String saved(Path world, String name) throws Exception {
        // Returns the text form of the whole compound so tests can match substrings such as
        // killLimit:50 against it.
        return NbtIo.readCompressed(Play.file(world, "data/" + name + ".dat")).toString();
    }

    /** The loadout storage saved in the one player file the world holds (the local player's). */
    static CompoundTag storage(Path world) throws Exception {
        // try-with-resources closes the directory stream; findFirst takes the first file the
        // listing yields, and orElseThrow throws when playerdata is empty.
        try (var files = Files.list(world.resolve("playerdata"))) {
            return NbtIo.readCompressed(files.findFirst().orElseThrow().toFile()).m_128469_("ForgeCaps").m_128469_("enderchestclone:loadout_storage");
        }
    }

    /** The id of the item in a saved one-slot (or first-slot) handler. */
    static String item(CompoundTag handler) {
        return handler.m_128437_("Items", 10).m_128728_(0).m_128461_("id");
    }

    /**
     * Diamonds put in through the chest must be seen again through the K key after a logout and
     * login, in the player file under tab_0, and in a second launcher run.
     */
    @Test
    void theChestAndKOpenThePlayersOwnStorageWhichOutlivesClosingRelogAndARestart() throws Exception {
        String out = Play.play(world, "place enderchestclone:loadout_chest 0 64 2", "use 0 64 2", "give minecraft:diamond 5",
                "click 2", "tick", "slot 204 shift", "close", "logout Player", "login Player", "key K", "click 2", "tick", "screen");
        assertTrue(Play.after(out, "use 0 64 2").contains("Screen opened: block.enderchestclone.loadout_chest (LoadoutChestScreen)"), out);
        assertTrue(Play.after(out, "key K").contains("Screen opened"), out);
        assertTrue(Play.after(out, "screen").contains("slot 0: 5 item.minecraft.diamond"), out);
        // Checks the save itself, not only the screen: the first item of the tab_0 handler in the
        // player file is the diamond.
        assertEquals("minecraft:diamond", item(storage(world).m_128469_("tab_0")));

        String again = Play.play(world, "key K", "click 2", "tick", "screen");
        assertTrue(Play.after(again, "screen").contains("slot 0: 5 item.minecraft.diamond"), again);
    }

    /**
     * One script walks the loadout presets, the class and RPG presets and both Equip buttons. The
     * screens are told apart only by their order through the local after, since the script prints
     * the screen five times and clicks several buttons more than once.
     */
    @Test
    void presetsSlotPickerClassAndRpgPresetsAndEquipPutTheItemsOnThePlayer() {
        String out = Play.play(world, "/core class enable true", "give minecraft:book", "/core class create mage",
                "/core rpgloadout enable true", "/core rpgloadout create tank", "give minecraft:diamond_sword", "/core rpgloadout setweapon tank 1",
                "give minecraft:iron_helmet", "/core armor add hand", "/core create m", "/core addteam m red", "/core setspawn m red",
                "key K", "slot 69", "screen", "click 2",
                "click 10", "tick", "screen", "click 9", "tick", "screen", "click 14",
                "click 4", "tick", "click 9", "screen",
                "click 5", "tick", "click 9", "screen", "click 10",
                "close", "/core join m red", "give minecraft:diamond 3", "key K", "click 15", "inv",
                "click 5", "tick", "click 11", "inv");
        // The helmet added with /core armor add hand appears as a picker button once slot 69 is
        // clicked.
        assertTrue(after(out, "screen", 1).contains("2. ThemedButton item.minecraft.iron_helmet"), out);
        // Switching to preset 2 leaves slot 69 empty, so each preset keeps its own items.
        assertTrue(after(out, "screen", 2).contains("10. ThemedButton 2 (inactive)") && !after(out, "screen", 2).contains("slot 69"), out);
        // Back on preset 1: its button is no longer read as the Global Map tab.
        assertTrue(after(out, "screen", 3).contains("9. ThemedButton 1 (inactive)") && after(out, "screen", 3).contains("slot 69: 1 item.minecraft.iron_helmet"), out);
        // The book registered for class mage shows in slot 156, and the sword set with setweapon
        // for tank shows in slot 157 on the next screen.
        assertTrue(after(out, "screen", 4).contains("slot 156: 1 item.minecraft.book"), out);
        assertTrue(after(out, "screen", 5).contains("slot 157: 1 item.minecraft.diamond_sword"), out);
        // Outside a match Equip only keeps the preset, and RPG Equip is refused.
        assertEquals("Loadout saved - you'll spawn with this in your next match.\n", after(out, "click 14", 1));
        assertEquals("You must be in a match to equip your RPG Loadout.\n", after(out, "click 10", 2));
        // After joining m as red, the inventory lists only the helmet at index 39; the three
        // diamonds given just before are no longer listed.
        assertEquals("  39: 1 item.minecraft.iron_helmet (minecraft:iron_helmet)\n", after(out, "inv", 1));
        // The RPG Equip inside the match puts the weapon set for tank at inventory index 0.
        assertTrue(after(out, "inv", 2).contains("0: 1 item.minecraft.diamond_sword"), out);
    }

    /**
     * Sets up a classic CS map whose minimum of two players is met once Bob joins t and Player
     * joins ct, then buys the sword from the CT shop during buy time.
     */
    @Test
    void theClassicCsTabSellsTheCatalogDuringBuyTime() {
        String out = Play.play(world, "/core create cs", "/core setgamemode cs ccs", "/core addteam cs t", "/core addteam cs ct",
                "/core setspawn cs t", "/core setspawn cs ct", "/core setminplayers cs 2", "/core loadout create cs basic",
                "/core classiccs setloadout cs ct basic", "/core classiccs setloadout cs t basic",
                "give minecraft:iron_sword", "/core shop add hand ct 200 Sword",
                "key K", "click 4", "click 12", "click 10", "click 11", "click 12", "tick", "close",
                "give minecraft:iron_sword", "key K", "click 13", "tick", "slot 204", "slot 147", "close",
                "login Bob", "as Bob /core join cs t", "/core join cs ct", "key K", "click 4", "tick", "screen", "click 10", "inv");
        String shop = Play.after(out, "screen");
        // The CT player starts at $800, and the sword was listed at 200.
        assertTrue(shop.contains("10. ThemedButton Sword - $200") && shop.contains("| CT  |  $800  |  Buy time: "), out);
        // Spending 200 of 800 leaves 600; this is the second click 10, because the first belongs
        // to the earlier setup sequence.
        assertEquals("Bought Sword for $200 ($600 left).\n", after(out, "click 10", 2));
        // The sword is the only inventory line before the save message, at index 0.
        assertTrue(Play.after(out, "inv").startsWith("  0: 1 item.minecraft.iron_sword (minecraft:iron_sword)\nWorld saved."), out);
    }

    /**
     * Starts quest q1 for Player and checks the Hub tab's progression lines for a fresh player,
     * the Quests tab entry, and that both tab toggles were saved.
     */
    @Test
    void theHubAndQuestsTabsShowThePlayersProgression() throws Exception {
        String out = Play.play(world, "/core quest create q1", "/core quest setdescription q1 Find the key", "/core quest start Player q1",
                "key K", "click 4", "click 12", "click 8", "click 11", "click 11", "click 15", "tick",
                "click 4", "tick", "screen", "click 5", "tick", "screen");
        String hub = after(out, "screen", 1);
        // The leading bar and trailing newline make each expected text a whole line, so 500 ELO
        // can't match inside a longer value; a fresh player shows level 1, 500 ELO and 0 of 100
        // XP.
        for (String line : new String[] {"| Hub", "| FPS Level 1", "| Silver I", "| 500 ELO", "| 0 / 100 XP", "| K/D: 0.00", "| RPG Level 1"}) {
            assertTrue(hub.contains(line + "\n"), line + " in\n" + out);
        }
        // The quest shows its status and, on the next line, the description set with
        // setdescription.
        assertTrue(after(out, "screen", 2).contains("| q1  [In Progress]\n  | Find the key\n"), out);
        String toggles = saved(world, "enderchestclone_loadout_slot_config");
        assertTrue(toggles.contains("hubEnabled:1b") && toggles.contains("questsEnabled:1b"), toggles);
    }

    /**
     * Builds two command tabs, a warp tab made with /core warp commands, and a canvas tab, then
     * checks what each runs or shows and what the custom tabs file keeps.
     */
    @Test
    void customCommandWarpAndCanvasTabsRunTheirCommands() throws Exception {
        String out = Play.play(world, "key K", "click 4", "type 7 Hello", "type 8 say hi", "click 10", "tick", "click 4",
                "click 5", "click 12", "click 8", "type 11 say bye", "click 12", "tick", "click 4",
                "/core warp tab add Travel", "/core warp add Travel hi say hello", "/core warp list Travel", "close",
                "key K", "click 5", "click 2", "click 1",
                "click 6", "click 10", "type 10 Board", "click 12", "click 11", "click 12", "tick", "click 5", "screen",
                "/core warp remove Travel hi", "/core warp tab remove Travel");
        // The second and third clicks of button 4 run the two tab commands, seen as the /say
        // broadcasts for say hi and say bye.
        assertEquals("[Player] hi\n", after(out, "click 4", 2));
        assertEquals("[Player] bye\n", after(out, "click 4", 3));
        assertEquals("Added warp \"hi\" to \"Travel\" (runs \"/say hello\").\n", Play.after(out, "/core warp add Travel hi say hello"));
        assertEquals("hi  ->  /say hello\n", Play.after(out, "/core warp list Travel"));
        // The warp button in the Travel tab runs its say hello command.
        assertEquals("[Player] hello\n", after(out, "click 2", 1));
        // The canvas tab shows only a Back button and its Board label.
        assertEquals("== block.enderchestclone.loadout_chest (LoadoutChestScreen)\n  1. ThemedButton < Back\n  | Board\n", Play.after(out, "screen"));
        String tabs = saved(world, "enderchestclone_custom_tabs");
        // The saved tabs keep Board as a CANVAS tab, while Hello and Travel are absent; the script
        // removes Travel with its last command.
        assertTrue(!tabs.contains("Hello") && tabs.contains("name:\"Board\",type:\"CANVAS\"") && !tabs.contains("Travel"), tabs);
    }

    /**
     * Uses the server options pages to create map dust with kill limit 50 and team red, reprice
     * the sword, set four utility slots and turn perks on, then in a second run sets Morph All and
     * the text font.
     */
    @Test
    void serverOptionsEditMapsShopPricesAndTheGlobalToggles() throws Exception {
        String out = Play.play(world, "give minecraft:iron_sword", "/core shop add hand ct 200 Sword",
                "key K", "click 4", "click 11", "type 8 dust", "click 9", "tick", "click 8", "tick",
                "type 9 50", "type 16 red", "click 17", "tick", "click 14", "tick",
                "click 7", "click 7", "click 12", "click 10", "click 9", "tick", "type 9 350", "click 8", "tick",
                "click 7", "click 7", "click 9", "click 9", "click 10", "click 11", "tick", "close", "/core shop list");
        String maps = saved(world, "enderchestclone_core_maps");
        assertTrue(maps.contains("killLimit:50") && maps.contains("name:\"dust\"") && maps.contains("teams:[{name:\"red\""), maps);
        // The price typed as 350 replaces the 200 the sword was added with.
        assertTrue(Play.after(out, "/core shop list").startsWith("minecraft:iron_sword  [CT]  $350  \"Sword\"\nWorld"), out);
        assertTrue(saved(world, "enderchestclone_loadout_slot_config").contains("utilitySlotCount:4"));
        assertTrue(saved(world, "enderchestclone_perk_pool").contains("perksEnabled:1b"));

        // Morph Core's Morph All disguises every chest without its own morph; Text Font picks the screens' font.
        String again = Play.play(world, "place enderchestclone:loadout_chest 0 64 2", "key K", "click 4", "click 12", "click 12", "click 8",
                "type 9 minecraft:stone", "click 11", "click 10", "click 7", "click 7", "click 13", "click 9", "click 16", "tick", "close", "hud");
        // The chest placed in the second run has no morph of its own, so Morph All makes it draw
        // stone.
        assertTrue(Play.after(again, "hud").startsWith("  [block 0 64 2] draws minecraft:stone\n"), again);
        String toggles = saved(world, "enderchestclone_loadout_slot_config");
        assertTrue(toggles.contains("morphBlockId:\"minecraft:stone\"") && toggles.contains("textFont:\"minecraft:uniform\""), toggles);
    }

    /**
     * Moves a button, saves, exports and imports a shape, and adds a text HUD module, then in a
     * second run resets both layout files.
     */
    @Test
    void theLayoutWandEditsButtonPositionsHudModulesAndTheTheme() throws Exception {
        Path config = world.resolve("config");
        String out = Play.play(world, "give enderchestclone:layout_wand", "use", "drag 5 10 -4", "click 19", "click 16", "click 20", "click 21",
                "click 7", "click 17", "click 237 154", "type 1 Hello HUD", "drag 237 154 -60 30", "screen");
        assertTrue(Play.after(out, "use").contains("Screen opened"), out);
        assertEquals("Layout saved.\n", Play.after(out, "click 19"));
        assertEquals("Exported 1 element(s) to clipboard.\n", Play.after(out, "click 20"));
        assertEquals("Imported 1 element(s).\n", Play.after(out, "click 21"));
        String screen = Play.after(out, "screen");
        assertTrue(screen.contains("4. ThemedButton + Add Tab") && screen.contains("7. ThemedButton Theme: Dark")
                && screen.contains("18. ThemedButton Exit Edit Mode"), out);
        assertTrue(out.contains("| Hello HUD  @121,180\n"), out);
        // The drag by 10 and -4 is stored as [10,-4] under options.
        assertEquals("{\"options\":[10,-4]}", Files.readString(config.resolve("enderchestclone_layout.json")));
        // Split pieces minus one counts the SHAPE markers: the one exported shape and the one
        // imported from the clipboard give 2.
        assertEquals(2, Files.readString(config.resolve("enderchestclone_hud_modules.json")).split("\"SHAPE\"").length - 1);

        Play.play(world, "give enderchestclone:layout_wand", "use", "click 22");
        // click 22 in a fresh wand screen empties both files, to {} for the layout and [] for the
        // HUD modules.
        assertEquals("{}", Files.readString(config.resolve("enderchestclone_layout.json")));
        assertEquals("[]", Files.readString(config.resolve("enderchestclone_hud_modules.json")));
    }

    /**
     * The morph tool opened on the chest sets stone with a 90 degree rotation, and the hud dump
     * shows the renderer drawing stone.
     */
    @Test
    void theMorphToolDisguisesAChestAndItsRendererDrawsTheDisguise() {
        String out = Play.play(world, "place enderchestclone:loadout_chest 0 64 2", "give enderchestclone:morph_tool", "use 0 64 2",
                "type 4 minecraft:stone", "click 6", "click 3", "click 5", "screen", "close", "hud");
        assertTrue(Play.after(out, "use 0 64 2").contains("Screen opened: Morph Chest (ChestMorphScreen)"), out);
        assertTrue(Play.after(out, "click 5").contains("Server applied block=minecraft:stone rotation=90deg"), out);
        assertTrue(Play.after(out, "screen").contains("| Current: minecraft:stone"), out);
        assertTrue(Play.after(out, "hud").startsWith("  [block 0 64 2] draws minecraft:stone\nWorld"), out);
        // A second launcher run with no other actions still draws stone, so the disguise is saved
        // with the world.
        assertTrue(Play.after(Play.play(world, "hud"), "hud").startsWith("  [block 0 64 2] draws minecraft:stone\nWorld"));
    }

    /**
     * A cell slot refuses plain diamonds but takes a storage cell, whose browser then deposits,
     * lists, withdraws and ejects items.
     */
    @Test
    void aStorageCellInTheCellTabOpensTheMeBrowserToDepositListWithdrawAndEject() {
        String out = Play.play(world, "give minecraft:diamond 3", "key K", "click 2", "tick", "slot 204", "slot 54", "slot 204", "screen",
                "give ae2:item_storage_cell_1k", "slot 204", "slot 54", "slot 54", "tick", "give minecraft:diamond 40", "click 2",
                "give minecraft:iron_ingot 7", "click 2", "tick", "screen", "click 5", "type 2 15", "click 4", "tick", "screen", "inv",
                "click 3", "tick", "inv", "stop");
        // The diamonds offered to slot 54 stay in slot 204, so the cell slot refuses a non-cell
        // item.
        assertTrue(after(out, "screen", 1).contains("slot 204: 3 item.minecraft.diamond") && !after(out, "screen", 1).contains("slot 54"), out);
        assertTrue(after(out, "screen", 2).contains("5. ThemedButton item.minecraft.diamond x40\n  6. ThemedButton item.minecraft.iron_ingot x7\n"), out);
        // Withdrawing 15 of 40 diamonds leaves x25, and the iron stays at x7.
        assertTrue(after(out, "screen", 3).contains("5. ThemedButton item.minecraft.diamond x25\n  6. ThemedButton item.minecraft.iron_ingot x7\n"), out);
        assertEquals("  0: 15 item.minecraft.diamond (minecraft:diamond)\n", after(out, "inv", 1));
        // The ejected cell returns to inventory index 1, beside the 15 diamonds at index 0.
        assertTrue(after(out, "inv", 2).contains("1: 1 item.ae2.item_storage_cell_1k"), out);

        // The next run picks the cell up from screen slot 205, matching inventory index 1 as 204
        // matches index 0. The cell still lists 25 and 7, so its contents travel with the item.
        String again = Play.play(world, "key K", "click 2", "tick", "slot 205", "slot 54", "slot 54", "tick", "screen");
        assertTrue(Play.after(again, "screen").contains("5. ThemedButton item.minecraft.diamond x25\n  6. ThemedButton item.minecraft.iron_ingot x7\n"), again);
    }

    /**
     * 37 deposits of 64 put 2368 diamonds in the cell; a full withdraw fills 36 inventory slots
     * with 2304, and the remaining 64 stay in the cell.
     */
    @Test
    void aWithdrawLargerThanTheInventoryHoldsPutsTheRestBackIntoTheCell() {
        List<String> lines = new ArrayList<>(List.of("give ae2:item_storage_cell_1k", "key K", "click 2", "tick", "slot 204", "slot 54", "slot 54"));
        // Each pass gives a full stack and deposits it with button 2.
        for (int i = 0; i < 37; i++) lines.addAll(List.of("give minecraft:diamond 64", "click 2"));
        lines.addAll(List.of("tick", "screen", "click 5", "click 4", "tick", "screen", "inv"));
        String out = Play.play(world, lines.toArray(String[]::new));
        assertTrue(after(out, "screen", 1).contains("5. ThemedButton item.minecraft.diamond x2368\n"), out);
        assertTrue(after(out, "screen", 2).contains("5. ThemedButton item.minecraft.diamond x64\n"), out);
        // Counts the 36 stacks of 64 in the inventory dump.
        assertEquals(36, Play.after(out, "inv").split(": 64 item.minecraft.diamond").length - 1, out);
    }

    /**
     * Places a map button with the editor tool, names it Village with a description and a command
     * using %player%, then opens it through the Global Map and presses Start.
     */
    @Test
    void theAdvancedMapEditorPlacesButtonsWhoseStartRunsTheirCommands() throws Exception {
        String out = Play.play(world, "give enderchestclone:advanced_map_editor", "use", "screen", "click 1", "type 5 Village", "click 6",
                "type 7 A quiet place", "click 8", "type 9 give %player% minecraft:diamond 2", "click 10", "close",
                "key K", "click 4", "click 12", "click 11", "click 14", "click 8", "click 9", "tick", "click 4", "tick",
                "click 213 127", "screen", "click 9", "inv");
        assertTrue(Play.after(out, "use").contains("Screen opened: item.enderchestclone.advanced_map_editor (AdvancedMapEditorScreen)"), out);
        assertTrue(after(out, "screen", 1).contains("1. ThemedButton + MC Icon"), out);
        assertTrue(after(out, "screen", 2).contains("9. ThemedButton Start\n  | Global Map\n  | Village\n  | Village\n  | A quiet place\n"), out);
        // %player% is replaced by the pressing player's name before the command runs, so the
        // server gives Player 2 diamonds.
        assertEquals("[Server] Gave 2 item.minecraft.diamond to Player\n", after(out, "click 9", 2));
        assertTrue(Play.after(out, "inv").contains("2 item.minecraft.diamond"), out);
        String map = saved(world, "enderchestclone_global_map");
        // The saved map keeps the command text with %player% still in it.
        assertTrue(map.contains("commands:[\"give %player% minecraft:diamond 2\"],description:\"A quiet place\"") && map.contains("name:\"Village\""), map);
    }

    /**
     * Deops the local player, then checks that the chest screen hides Options, two tools refuse,
     * the layout wand offers only shapes, and warp tabs can't be created.
     */
    @Test
    void operatorOnlyPanelsAndToolsAreClosedToANonOperator() {
        String out = Play.play(world, "place enderchestclone:loadout_chest 0 64 2", "/deop Player", "key K", "screen", "close",
                "give enderchestclone:advanced_map_editor", "use", "give enderchestclone:morph_tool", "use 0 64 2",
                "give enderchestclone:layout_wand", "use", "screen", "/core warp tab add X");
        assertEquals("Made Player no longer a server operator\n", Play.after(out, "/deop Player"));
        assertFalse(after(out, "screen", 1).contains("Options"), out);
        assertEquals("You don't have permission to use the Advanced Map Editor.\n", Play.after(out, "use"));
        assertEquals("You don't have permission to use the Morph Tool.\n", Play.after(out, "use 0 64 2"));
        String edit = after(out, "screen", 2);
        // The layout wand still opens for a non-operator but shows only + Add Shape, without + Add
        // Tab or Options.
        assertTrue(edit.contains("ThemedButton + Add Shape") && !edit.contains("+ Add Tab") && !edit.contains("Options"), out);
        assertFalse(Play.after(out, "/core warp tab add X").contains("Created"), out);
    }

    /**
     * Registers the diamond as a perk for slots 1 and 2 and a level 5 bow, then checks the perk,
     * weapon and slot 56 refusals.
     */
    @Test
    void slotsRefuseWhatDoesNotFitThem() {
        String out = Play.play(world, "/core perk enable true", "give minecraft:diamond", "/core perk add hand \"1,2\"",
                "give minecraft:bow", "/core weapon add hand primary rifles 5 Longbow",
                "give minecraft:iron_sword", "key K", "slot 204", "slot 66", "slot 204", "screen", "close",
                "give minecraft:diamond 2", "key K", "slot 204", "slot 66 right", "slot 67", "slot 204", "screen", "close",
                "key K", "slot 56", "screen", "click 2", "screen");
        // A perk slot takes only a perk registered for it, and not one a sibling perk slot holds.
        assertTrue(after(out, "screen", 1).contains("slot 204: 1 item.minecraft.iron_sword") && !after(out, "screen", 1).contains("slot 66"), out);
        String perks = after(out, "screen", 2);
        // Only one of the two diamonds enters slot 66; slot 67 stays empty and the other diamond
        // remains at 204.
        assertTrue(perks.contains("slot 66: 1 item.minecraft.diamond") && !perks.contains("slot 67") && perks.contains("slot 204: 1 item.minecraft.diamond"), out);
        // A weapon above the player's level is listed but refused.
        assertTrue(after(out, "screen", 3).contains("2. ThemedButton Longbow"), out);
        // The bow needs level 5, and a fresh player is level 1.
        assertEquals("Longbow requires level 5 (you're level 1).\n", Play.after(out, "click 2"));
        // Slot 56 stays empty after the refused pick.
        assertFalse(after(out, "screen", 4).contains("slot 56"), out);
    }

    /**
     * Fills the storage tab, a class preset and preset 3 before /kill, and checks all three after
     * respawning.
     */
    @Test
    void theWholeStorageOutlivesDeath() {
        String out = Play.play(world, "/core class enable true", "give minecraft:book", "/core class create mage",
                "give minecraft:diamond 2", "key K", "click 2", "tick", "slot 204 shift", "click 4", "tick", "click 8", "close",
                "give minecraft:iron_helmet", "key K", "click 10", "tick", "slot 204 shift", "close",
                "/kill", "key K", "screen", "click 2", "tick", "screen", "click 4", "tick", "screen");
        assertTrue(Play.after(out, "/kill").startsWith("You died and respawned."), out);
        String loadout = after(out, "screen", 1);
        // Preset 3 is still the inactive, picked button, with its helmet in slot 90.
        assertTrue(loadout.contains("10. ThemedButton 3 (inactive)") && loadout.contains("slot 90: 1 item.minecraft.iron_helmet"), out);
        assertTrue(after(out, "screen", 2).contains("slot 0: 2 item.minecraft.diamond"), out);
        assertTrue(after(out, "screen", 3).contains("slot 156: 1 item.minecraft.book"), out);
    }
}
