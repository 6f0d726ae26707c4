/*
 * Drives the mod through scripted sessions. Each test hands Play.play a list of console-style
 * actions run against a temporary world folder. It then checks the text echoed after chosen
 * actions and, in most tests, the compressed saved-data files left in the world's data folder. The
 * helpers nth and after cut one action's printed reply out of the session transcript, while saved
 * and entry pull the "data" compound of a saved file and one list element out of it. Beyond the
 * happy paths, the tests cover refusals: duplicates, out-of-range values, empty hands, unknown
 * names and a second, unprivileged player.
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

/** The registry and bench jobs played from the launcher, then the rules they rest on. */
class RegistryJobsTest {
    /**
     * JUnit injects a fresh directory into this field for each test method under the default
     * per-method lifecycle. The first test calls Play.play twice on the same path, so its second
     * session reads what the first one saved.
     */
    @TempDir
    Path world;

    /** The "data" compound of a saved data file in the world's data/ folder. */
    static CompoundTag saved(Path world, String name) throws IOException {
        // The path is resolved inside the world folder, e.g. name "enderchestclone_class_pool"
        // becomes data/enderchestclone_class_pool.dat. If the session never wrote that file, the
        // read throws IOException and the test errors instead of reaching its assertions.
        return NbtIo.readCompressed(Play.file(world, "data/" + name + ".dat")).m_128469_("data");
    }

    /** The entry of a saved list whose string key has the given value. */
    static CompoundTag entry(ListTag list, String key, String value) {
        // Scans in list order and returns the first element whose string under key equals value,
        // so with repeated keys only the earliest is seen. Tests that need to rule out extra
        // entries check the list size as well.
        for (int i = 0; i < list.size(); i++) if (list.m_128728_(i).m_128461_(key).equals(value)) return list.m_128728_(i);
        // Throwing AssertionError makes JUnit report a failure with the whole list, instead of a
        // null that would surface later as an unrelated exception.
        throw new AssertionError("No " + key + " " + value + " in " + list);
    }

    /** What the n-th (from 1) echo of an action printed, up to the next action. */
    static String nth(String out, String action, int n) {
        // Starting at -1 makes the first indexOf search from position 0. Each later search starts
        // one past the previous hit, so repeated identical actions such as "click 1" are counted
        // in the order they were played.
        int from = -1;
        for (int i = 0; i < n; i++) {
            // The marker needs "> " before the action and a newline after it. So "click 1" never
            // matches the echo of "click 12", and "use 2 64 0" never matches "as Bob use 2 64 0",
            // where "Bob " rather than "> " precedes "use".
            from = out.indexOf("> " + action + "\n", from + 1);
            // Asking for a later occurrence than the script played, e.g. n = 3 for an action
            // issued twice, ends here with the full transcript in the message.
            if (from < 0) throw new AssertionError("No action " + action + " #" + n + " in:\n" + out);
        }
        // Play.after receives the transcript starting at the chosen echo, so it reads from that
        // occurrence rather than from the first one in the session.
        String printed = Play.after(out.substring(from), action);
        // When the action is the last one of a session, its reply runs into the closing save
        // message. Only that exact trailing text is removed, so replies in mid-session pass
        // through unchanged.
        return printed.endsWith("World saved.\n") ? printed.substring(0, printed.length() - "World saved.\n".length()) : printed;
    }

    /** What the first echo of an action printed, without the save message that ends the session. */
    static String after(String out, String action) {
        return nth(out, action, 1);
    }

    @Test
    void weaponsAttachmentsAndCategoriesAreKeptAndAHandRegisteredIdCanBeNamedQuoted() throws Exception {
        // The first session mixes a hand-registered weapon, whose id comes from the held sword,
        // with typed ids such as ak47 and scope1 that stay bare. Multi-word display names like "My
        // Sword" are taken from the rest of the command.
        String out = Play.play(world, "give minecraft:diamond_sword", "/core weapon add hand primary rifles 5 My Sword",
                "/core weapon add ak47 secondary pistols 3 AK", "/core weapon setlevel ak47 12",
                "/core weapon setammo ak47 minecraft:arrow", "/core weapon setinfiniteammo ak47 true",
                "/core weapon attachment add scope1 scope 2 Scope", "/core weapon attachment setlevel scope1 4",
                "/core weapon category add melee knives", "/core weapon category additem knives hand",
                "/core weapon list", "/core weapon list pistols", "/core weapon category list");
        // The reply names the held item's id, not the literal "hand", and reports the slot type
        // given in the command.
        assertEquals("Registered weapon \"minecraft:diamond_sword\" in category \"rifles\" (primary).\n",
                after(out, "/core weapon add hand primary rifles 5 My Sword"));
        assertEquals("Set \"ak47\" unlock level to 12.\n", after(out, "/core weapon setlevel ak47 12"));
        // Listing follows registration order and prints id, category, unlock level and display
        // name. The level shows 12, not 3, because setlevel replaced the value given at add time.
        assertEquals("minecraft:diamond_sword  [rifles]  lvl 5  \"My Sword\"\nak47  [pistols]  lvl 12  \"AK\"\n",
                after(out, "/core weapon list"));
        // A category argument filters the list, so the rifles weapon is left out.
        assertEquals("ak47  [pistols]  lvl 12  \"AK\"\n", after(out, "/core weapon list pistols"));
        // Checked with contains because the category list also holds the implicit rifles and
        // pistols entries. The "hand" passed to additem resolved to the held sword's id.
        assertTrue(after(out, "/core weapon category list").contains("knives  [melee]  (1 item): minecraft:diamond_sword"), out);

        // Read only after the session ends, so this checks what was persisted, not just what the
        // commands printed.
        CompoundTag data = saved(world, "enderchestclone_weapon_registry");
        CompoundTag ak = entry(data.m_128437_("weapons", 10), "id", "ak47");
        assertEquals(12, ak.m_128451_("level"));
        assertEquals("minecraft:arrow", ak.m_128461_("ammoItemId"));
        assertTrue(ak.m_128471_("forceInfiniteAmmo"));
        // The attachment's level reads 4 from setlevel rather than the 2 it was added with.
        assertEquals(4, entry(data.m_128437_("attachments", 10), "id", "scope1").m_128451_("level"));
        assertEquals("pistols", ak.m_128461_("category"));

        // A hand-registered id carries its namespace; the commands that name an entry take it quoted.
        String again = Play.play(world, "/core weapon setlevel \"minecraft:diamond_sword\" 7",
                "/core weapon remove \"minecraft:diamond_sword\"", "/core weapon remove \"minecraft:diamond_sword\"",
                "/core weapon list", "/core weapon category list");
        // The second session starts from the saved registry, so the sword registered in the first
        // session can still be edited.
        assertEquals("Set \"minecraft:diamond_sword\" unlock level to 7.\n", after(again, "/core weapon setlevel \"minecraft:diamond_sword\" 7"));
        assertEquals("Removed weapon \"minecraft:diamond_sword\".\n", nth(again, "/core weapon remove \"minecraft:diamond_sword\"", 1));
        // A second remove of the same id is reported as unknown, since the first one took the
        // entry out.
        assertEquals("No such weapon: minecraft:diamond_sword\n", nth(again, "/core weapon remove \"minecraft:diamond_sword\"", 2));
        // ak47 survives both the reload and the sword's removal.
        assertEquals("ak47  [pistols]  lvl 12  \"AK\"\n", after(again, "/core weapon list"));
        // Removing a weapon also takes its id out of every category pool.
        assertTrue(after(again, "/core weapon category list").contains("knives  [melee]  (0 items)"), again);
    }

    @Test
    void itemIdsGivenQuotedKeepTheirNamespace() {
        // Each form that takes an item id is given a quoted namespaced id in place of "hand", with
        // nothing held.
        String out = Play.play(world, "/core weapon add \"minecraft:stick\" primary rifles 1 Stick Gun",
                "/core weapon attachment add \"minecraft:flint\" scope 1 Flint", "/core weapon category add primary guns",
                "/core weapon category additem guns \"minecraft:bow\"", "/core weapon list", "/core weapon attachment list");
        // The weapon keeps the full "minecraft:stick" id as given.
        assertEquals("minecraft:stick  [rifles]  lvl 1  \"Stick Gun\"\n", after(out, "/core weapon list"));
        assertEquals("minecraft:flint  [scope]  lvl 1  \"Flint\"\n", after(out, "/core weapon attachment list"));
        // A quoted id for additem is echoed with its namespace intact.
        assertEquals("Added \"minecraft:bow\" to category \"guns\".\n", after(out, "/core weapon category additem guns \"minecraft:bow\""));
    }

    @Test
    void armourFromTheCommandAndTheBenchFeedsTheSlotPickerOfItsOwnSlot() throws Exception {
        // The helmet is registered by command. The chestplate is shift-moved into the placed
        // bench's slot and registered through two bench clicks. "key K" then opens a screen on
        // which slot 69 brings up the armour picker.
        String out = Play.play(world, "give minecraft:iron_helmet", "/core armor add hand",
                "place enderchestclone:registry_bench 2 64 0", "give minecraft:iron_chestplate", "use 2 64 0",
                "slot 29 shift", "click 3", "click 2", "close", "/core armor list",
                "give minecraft:stone", "key K", "slot 69", "screen", "click 2", "screen", "close",
                "/core armor remove \"minecraft:iron_helmet\"", "/core armor list");
        // The armour slot is taken from the item itself; the command names no slot.
        assertEquals("Registered \"minecraft:iron_helmet\" as head armor.\n", after(out, "/core armor add hand"));
        // The second bench click's reply carries the registration message, with the slot again
        // derived from the chestplate.
        assertEquals("Registered \"minecraft:iron_chestplate\" as chest armor.\n", after(out, "click 2"));
        // With no display name given, each entry falls back to the item's translation key.
        assertEquals("minecraft:iron_helmet  [head]  \"item.minecraft.iron_helmet\"\n"
                + "minecraft:iron_chestplate  [chest]  \"item.minecraft.iron_chestplate\"\n", nth(out, "/core armor list", 1));
        // The head slot's picker lists the head piece only; picking it fills the slot.
        String picker = nth(out, "screen", 1);
        assertTrue(picker.contains("ThemedButton item.minecraft.iron_helmet") && !picker.contains("iron_chestplate"), picker);
        // The second dump, taken after clicking the picker's helmet button, shows slot 69 holding
        // the helmet.
        assertTrue(nth(out, "screen", 2).contains("slot 69: 1 item.minecraft.iron_helmet"), out);
        assertEquals("Removed armor \"minecraft:iron_helmet\".\n", after(out, "/core armor remove \"minecraft:iron_helmet\""));
        assertEquals("minecraft:iron_chestplate  [chest]  \"item.minecraft.iron_chestplate\"\n", nth(out, "/core armor list", 2));

        ListTag armor = saved(world, "enderchestclone_armor_registry").m_128437_("armor", 10);
        // After the helmet's removal only the chestplate is saved.
        assertEquals(1, armor.size());
        // The slot is stored as the upper-case name "CHEST", while the list command prints it in
        // lower case.
        assertEquals("CHEST", entry(armor, "id", "minecraft:iron_chestplate").m_128461_("slot"));
    }

    @Test
    void classesAreMadeFromTheHeldItemAndPickedFromTheLoadoutScreen() throws Exception {
        // The held item becomes a class's spellbook at creation. setspellbook warrior replaces it
        // with the stick held at that point. Bob then selects a class by command once they are
        // enabled.
        String out = Play.play(world, "give minecraft:book", "/core class create mage", "give minecraft:stick",
                "/core class create warrior", "/core class setspellbook warrior", "/core class enable true", "/core class list",
                "key K", "click 4", "tick", "screen", "click 8", "tick", "screen", "close",
                "login Bob", "as Bob /core class select warrior");
        assertEquals("Created class \"mage\" using item.minecraft.book as its spellbook.\n", after(out, "/core class create mage"));
        // The list starts with the server-wide on/off line, so an enabled pool prints one more
        // line than its class count.
        assertEquals("Classes enabled server-wide.\nmage  ->  item.minecraft.book\nwarrior  ->  item.minecraft.stick\n",
                after(out, "/core class list"));
        // The class tab lists the pool (C2SRequestClassPoolPacket / S2CSyncClassPoolPacket); a pick fills the class slot.
        String tab = nth(out, "screen", 1);
        // The pool's buttons are numbered 8 and 9 in the dump, which is why "click 8" picks mage.
        // The book it drops into slot 156 is seen in the second dump.
        assertTrue(tab.contains("ThemedButton Class (inactive)") && tab.contains("8. ThemedButton mage")
                && tab.contains("9. ThemedButton warrior"), tab);
        assertTrue(nth(out, "screen", 2).contains("slot 156: 1 item.minecraft.book"), out);
        // The reply is addressed to Bob alone, shown by the "[to Bob]" prefix.
        assertEquals("[to Bob] Equipped class \"warrior\" - item.minecraft.stick is now in your Class tab.\n",
                after(out, "as Bob /core class select warrior"));

        CompoundTag data = saved(world, "enderchestclone_class_pool");
        assertTrue(data.m_128471_("classesEnabled"));
        // The saved pool counts both classes, mage and warrior.
        assertEquals(2, data.m_128437_("classes", 10).size());
    }

    @Test
    void perksAreRegisteredForTheirSlotsAndFeedThePerkPicker() throws Exception {
        // "1,3" is quoted because a comma list is one argument. Bread is registered for slot 2
        // only, and slot 66 on the K screen opens the perk picker.
        String out = Play.play(world, "give minecraft:apple", "/core perk add hand \"1,3\"", "give minecraft:bread",
                "/core perk add hand 2", "/core perk enable true", "/core perk list", "give minecraft:stone",
                "key K", "slot 66", "screen", "close", "/core perk remove \"minecraft:bread\"", "/core perk list");
        // The slot list is echoed in bracketed form, so "1,3" prints as [1, 3].
        assertEquals("Registered perk \"minecraft:apple\" for slot(s) [1, 3].\n", after(out, "/core perk add hand \"1,3\""));
        assertEquals("Perks enabled server-wide.\nminecraft:apple  [slots [1, 3]]  \"item.minecraft.apple\"\n"
                + "minecraft:bread  [slots [2]]  \"item.minecraft.bread\"\n", nth(out, "/core perk list", 1));
        String picker = after(out, "screen");
        // Bread is missing from the picker because its slot set, [2], does not cover the slot that
        // slot 66 stands for, while apple's [1, 3] does.
        assertTrue(picker.contains("ThemedButton item.minecraft.apple") && !picker.contains("bread"), picker);
        assertEquals("Removed perk \"minecraft:bread\".\n", after(out, "/core perk remove \"minecraft:bread\""));

        CompoundTag data = saved(world, "enderchestclone_perk_pool");
        assertTrue(data.m_128471_("perksEnabled"));
        // Removing bread leaves only apple in the saved pool.
        assertEquals(1, data.m_128437_("perks", 10).size());
    }

    @Test
    void theShopCatalogIsListedBySideAndSaved() throws Exception {
        // Sides are typed in mixed case: "ct", "both" and "T". The bow's name "AWP Sniper" is
        // given while the other two are left unnamed.
        String out = Play.play(world, "give minecraft:bow", "/core shop add hand ct 2700 AWP Sniper", "give minecraft:arrow",
                "/core shop add hand both 50", "give minecraft:stick", "/core shop add hand T 10",
                "/core shop list t", "/core shop remove \"minecraft:stick\"", "/core shop list", "/core shop remove minecraft:arrow");
        // "ct" is echoed as upper-case CT along with the price.
        assertEquals("Added \"minecraft:bow\" to the CT shop for $2700.\n", after(out, "/core shop add hand ct 2700 AWP Sniper"));
        // Filtering by side t keeps BOTH items as well as T items, so only the CT bow is left out.
        // Unnamed items show their translation key.
        assertEquals("minecraft:arrow  [BOTH]  $50  \"item.minecraft.arrow\"\nminecraft:stick  [T]  $10  \"item.minecraft.stick\"\n",
                after(out, "/core shop list t"));
        assertEquals("Removed shop item \"minecraft:stick\".\n", after(out, "/core shop remove \"minecraft:stick\""));
        assertEquals("minecraft:bow  [CT]  $2700  \"AWP Sniper\"\nminecraft:arrow  [BOTH]  $50  \"item.minecraft.arrow\"\n",
                after(out, "/core shop list"));
        // The id here has no quotes and is still accepted.
        assertEquals("Removed shop item \"minecraft:arrow\".\n", after(out, "/core shop remove minecraft:arrow"), "a suggested id needs no quotes");

        CompoundTag bow = entry(saved(world, "enderchestclone_shop_registry").m_128437_("items", 10), "id", "minecraft:bow");
        // Price and side are saved as an integer and an upper-case name.
        assertEquals(2700, bow.m_128451_("price"));
        assertEquals("CT", bow.m_128461_("side"));
    }

    @Test
    void rpgLoadoutPresetsFromCommandsAndFromRpgOptionsAreSelectedAndEquipped() throws Exception {
        // Admin commands build preset "tank" from held items and enable the pool. Bob selects and
        // equips it. The K screen then creates a second preset, "Sniper", from text typed into
        // widget 17.
        String out = Play.play(world, "/core rpgloadout create tank", "give minecraft:diamond_sword",
                "/core rpgloadout setweapon tank 1", "give minecraft:iron_helmet", "/core rpgloadout setarmor tank head",
                "/core rpgloadout enable true", "login Bob", "as Bob /core rpgloadout select tank", "as Bob /core rpgloadout equip",
                "as Bob inv", "key K", "click 5", "click 13", "click 12", "type 17 Sniper", "click 18", "click 4", "tick", "screen",
                "close", "/core rpgloadout list");
        assertEquals("Set weapon slot 1 of \"tank\" to item.minecraft.diamond_sword.\n", after(out, "/core rpgloadout setweapon tank 1"));
        assertEquals("[to Bob] Loaded RPG loadout \"tank\" into your RPG Loadout tab.\n", after(out, "as Bob /core rpgloadout select tank"));
        String inv = after(out, "as Bob inv");
        // Index 39 of a player inventory is the head armour slot, so the helmet set under "head"
        // went on Bob's head.
        assertTrue(inv.contains("item.minecraft.diamond_sword") && inv.contains("39: 1 item.minecraft.iron_helmet"), inv);
        // "Create RPG Loadout" in Options > Server Settings > RPG Options.
        assertEquals("Created RPG loadout \"Sniper\".\n", after(out, "click 18"));
        // The RPG Loadout tab lists presets from both sources, tank from the commands and Sniper
        // from the options screen.
        String tab = after(out, "screen");
        assertTrue(tab.contains("ThemedButton RPG Loadout (inactive)") && tab.contains("ThemedButton tank")
                && tab.contains("ThemedButton Sniper"), tab);
        // Listing follows creation order, so tank comes before Sniper, after the enabled line.
        assertEquals("RPG loadouts enabled server-wide.\ntank\nSniper\n", after(out, "/core rpgloadout list"));

        CompoundTag data = saved(world, "enderchestclone_rpg_loadout_pool");
        assertTrue(data.m_128471_("rpgLoadoutEnabled"));
        CompoundTag tank = entry(data.m_128437_("rpgLoadouts", 10), "name", "tank");
        // The sword set with setweapon is the first element of the preset's saved weapons list.
        assertEquals("minecraft:diamond_sword", tank.m_128437_("weapons", 10).m_128728_(0).m_128461_("id"));
    }

    @Test
    void theRegistryBenchRegistersTheStagedItemInEachModeAndSetsAmmo() throws Exception {
        // Arrow and bow are staged in the bench's two slots; the bow is shift-moved in. The same
        // staged bow is then registered as a weapon, with category, name and ammo typed, then as a
        // perk for slots "2,3", then as a shop item named "Big Bow".
        String out = Play.play(world, "place enderchestclone:registry_bench 2 64 0", "give minecraft:arrow", "use 2 64 0",
                "slot 29", "slot 1", "give minecraft:bow", "slot 29 shift", "screen",
                "click 1", "click 1", "type 2 snipers", "click 5", "type 6 Longbow", "click 7",
                "type 8 minecraft:bow", "click 10", "click 12",
                "click 5", "type 1 2,3", "click 2", "click 3",
                "click 6", "click 1", "click 5", "type 6 Big Bow", "click 7", "close", "inv",
                "/core weapon list", "/core perk list", "/core shop list");
        // Slot 0 of the bench holds the shift-moved bow and slot 1 the arrow placed first,
        // matching the Main Hand and Off Hand slots the replies name.
        assertTrue(after(out, "screen").contains("slot 0: 1 item.minecraft.bow\n  slot 1: 1 item.minecraft.arrow"), out);
        // The weapon mode takes the Off Hand slot's item as the weapon's fallback ammo.
        assertEquals("Registered weapon \"minecraft:bow\" in category \"snipers\" (secondary).\n"
                + "Also set its fallback ammo from the Off Hand slot.\n", nth(out, "click 7", 1));
        assertEquals("Set \"minecraft:bow\"'s infinite ammo override to true.\n", after(out, "click 10"));
        assertEquals("Registered perk \"minecraft:bow\" for slot(s) [2, 3].\n", nth(out, "click 2", 1));
        // The second "click 7" echo belongs to the shop mode, whereas the first belonged to weapon
        // mode.
        assertEquals("Added \"minecraft:bow\" to the CT Classic CS shop for $50.\n", nth(out, "click 7", 2));
        // Closing the bench gives the staged items back.
        String inv = after(out, "inv");
        // Both staged items are back in the player's inventory after close, so registering
        // consumed neither of them.
        assertTrue(inv.contains("item.minecraft.bow") && inv.contains("item.minecraft.arrow"), inv);
        // The weapon keeps its typed category and name at level 1.
        assertEquals("minecraft:bow  [snipers]  lvl 1  \"Longbow\"\n", after(out, "/core weapon list"));
        assertEquals("minecraft:bow  [CT]  $50  \"Big Bow\"\n", after(out, "/core shop list"));

        CompoundTag bow = entry(saved(world, "enderchestclone_weapon_registry").m_128437_("weapons", 10), "id", "minecraft:bow");
        // The saved ammo id matches the arrow from the Off Hand slot, not the text typed into
        // field 8.
        assertEquals("minecraft:arrow", bow.m_128461_("ammoItemId"));
        assertTrue(bow.m_128471_("forceInfiniteAmmo"));
    }

    @Test
    void theAmmoExportBenchExportsWhatItsGridHolds() {
        // Export is pressed once on an empty grid and once after the 32 arrows are shift-moved in.
        // The bench is then reopened to dump its slots.
        String out = Play.play(world, "place enderchestclone:ammo_export 2 64 0", "give minecraft:arrow 32", "use 2 64 0",
                "click 1", "slot 63 shift", "click 1", "close", "use 2 64 0", "screen");
        assertTrue(out.contains("Screen opened: Ammo Export Bench (AmmoExportScreen)"), out);
        assertEquals("No ammo in the grid to export - drop one of each type in first.\n", nth(out, "click 1", 1));
        // The count is of item types, so a full stack of arrows exports as 1.
        assertEquals("Exported 1 ammo type(s) to clipboard.\n", nth(out, "click 1", 2));
        // The grid's contents stay in the bench.
        assertTrue(after(out, "screen").contains("slot 0: 32 item.minecraft.arrow"), out);
    }

    @Test
    void advancedCraftingSocketsARivenIntoAnItemAndEjectsARaw() throws Exception {
        // The riven is used while sneaking and clicked three times before the bench work. Socket
        // is first pressed with only the riven staged, then ejected, then pressed again with a
        // sword staged in the item slot.
        String out = Play.play(world, "give enderchestclone:rpg_riven", "sneak on", "use", "click 3", "click 3", "click 3", "close",
                "sneak off", "place enderchestclone:advanced_crafting 2 64 0", "use 2 64 0", "click 1", "slot 29", "slot 1",
                "click 2", "screen", "slot 29", "slot 1", "give minecraft:diamond_sword", "slot 29 shift", "click 1", "screen",
                "close", "inv");
        // The first socket press is refused because the item slot is still empty.
        assertEquals("Put an item in the item slot first.\n", nth(out, "click 1", 1));
        // Eject hands the staged Riven back to the inventory.
        assertTrue(nth(out, "screen", 1).contains("slot 29: 1 item.enderchestclone.rpg_riven"), out);
        assertEquals("Socketed Riven into item.minecraft.diamond_sword.\n", nth(out, "click 1", 2));
        String screen = nth(out, "screen", 2);
        // After socketing, the bench holds the sword and no riven, so the riven is consumed.
        assertTrue(screen.contains("slot 0: 1 item.minecraft.diamond_sword") && !screen.contains("rpg_riven"), screen);
        // The inventory lists only the sword at index 0, so nothing else was given back.
        assertEquals("  0: 1 item.minecraft.diamond_sword (minecraft:diamond_sword)\n", after(out, "inv"));
        // The Riven's stats are now the sword's.
        CompoundTag sword = RpgItemJobsTest.stack(RpgItemJobsTest.playerFile(world), "minecraft:diamond_sword");
        // The stat is read from the player's saved file under the stack's tag, RpgStats compound,
        // so it checks persisted data.
        assertEquals(2, sword.m_128469_("tag").m_128469_("RpgStats").m_128451_("hpBonus"), sword.toString());
    }

    @Test
    void tradeUpOpensItsComingSoonPanel() {
        // The panel has a single button, so "click 1" hits Close.
        String out = Play.play(world, "place enderchestclone:trade_up 2 64 0", "use 2 64 0", "screen", "click 1");
        // The dump shows the block's translation key as its title, one Close button, and two text
        // lines.
        assertEquals("== block.enderchestclone.trade_up (TradeUpScreen)\n  1. ThemedButton Close\n  | Trade Up\n  | Coming soon.\n",
                after(out, "screen"));
        assertEquals("Screen closed.\n", after(out, "click 1"));
    }

    @Test
    void theWillowItemLoaderCreatesAnRpgItemInAVariantAndReskinsAHeldOne() {
        // Clicks 2, 3 and 4 on the first screen produce a flask, which the inventory then shows at
        // index 0. Reopening with it held, and later again after clicks 1 and 4, gives the two
        // screen dumps.
        String out = Play.play(world, "place enderchestclone:willow_item_loader 2 64 0", "use 2 64 0", "click 2", "click 3",
                "click 4", "close", "inv", "use 2 64 0", "screen", "click 1", "click 4", "use 2 64 0", "screen");
        assertTrue(after(out, "use 2 64 0").contains("Screen opened: Willow Item Loader (WillowItemLoaderScreen)"), out);
        assertTrue(after(out, "inv").contains("0: 1 item.enderchestclone.rpg_flask"), out);
        // Holding the created flask, the loader opens its reskin screen on the variant it was made in.
        assertTrue(nth(out, "screen", 1).contains("3. IconButton [3]") && nth(out, "screen", 1).contains("Button Apply"), out);
        // In the second dump, taken after clicks 1 and 4, the loader shows variant 1.
        assertTrue(nth(out, "screen", 2).contains("1. IconButton [1]"), out);
    }

    @Test
    void duplicateIdsAreRefusedAndTheFirstEntryStays() {
        // Each registry gets the same id or name twice. The held item switches from bow to iron
        // boots partway, so perk and shop entries use the boots. Both weapon adds differ in slot,
        // category, level and name.
        String out = Play.play(world, "give minecraft:bow", "/core weapon add hand primary r 1 First", "/core weapon add hand melee m 2 Second",
                "/core weapon attachment add hand 1", "/core weapon attachment add hand 1", "/core weapon category add primary r",
                "give minecraft:iron_boots", "/core armor add hand", "/core armor add hand",
                "/core class create c", "/core class create c", "/core perk add hand 1", "/core perk add hand 2",
                "/core shop add hand t 5", "/core shop add hand ct 9", "/core rpgloadout create p", "/core rpgloadout create p",
                "/core weapon list", "/core shop list");
        // Only the id decides a duplicate; the different slot, category and level of the second
        // add do not matter.
        assertEquals("Weapon \"minecraft:bow\" is already registered.\n", after(out, "/core weapon add hand melee m 2 Second"));
        assertEquals("Attachment \"minecraft:bow\" is already registered.\n", nth(out, "/core weapon attachment add hand 1", 2));
        // Category r was created by the first weapon add, so the explicit add is refused.
        assertEquals("A category named \"r\" already exists.\n", after(out, "/core weapon category add primary r"));
        assertEquals("Armor \"minecraft:iron_boots\" is already registered.\n", nth(out, "/core armor add hand", 2));
        assertEquals("A class named \"c\" already exists.\n", nth(out, "/core class create c", 2));
        assertEquals("Perk \"minecraft:iron_boots\" is already registered.\n", after(out, "/core perk add hand 2"));
        assertEquals("Shop item \"minecraft:iron_boots\" is already registered.\n", after(out, "/core shop add hand ct 9"));
        assertEquals("An RPG loadout named \"p\" already exists.\n", nth(out, "/core rpgloadout create p", 2));
        // The first entry's fields stay unchanged after the refused add.
        assertEquals("minecraft:bow  [r]  lvl 1  \"First\"\n", after(out, "/core weapon list"));
        // The shop keeps side T at $5 from the first add, not CT at $9.
        assertEquals("minecraft:iron_boots  [T]  $5  \"item.minecraft.iron_boots\"\n", after(out, "/core shop list"));
    }

    @Test
    void valuesOutsideTheirBoundsAreRefused() {
        // Each command gets a value one past its range: weapon level up to 60, price up to 100000,
        // RPG weapon slot up to 4, trinket slot up to 2, perk slots 1 to 3. On the bench, the
        // level is lowered below 0 and a perk slot "0" is typed.
        String out = Play.play(world, "give minecraft:bow", "/core weapon add hand primary r 61", "/core weapon setlevel x -1",
                "/core shop add hand ct 100001", "/core shop add hand mid 5", "/core perk add hand 4", "/core perk add hand \"1,x\"",
                "/core rpgloadout create p", "/core rpgloadout setweapon p 5", "/core rpgloadout settrinket p 3",
                "place enderchestclone:registry_bench 2 64 0", "use 2 64 0", "slot 29 shift", "click 1", "click 4", "screen",
                "click 12", "click 5", "type 1 0", "click 2", "/core weapon list", "/core perk list");
        // Integer limits produce the argument parser's standard message. Checked with startsWith
        // because more text follows it.
        assertTrue(after(out, "/core weapon add hand primary r 61").startsWith("Integer must not be more than 60, found 61\n"), out);
        assertTrue(after(out, "/core weapon setlevel x -1").startsWith("Integer must not be less than 0, found -1\n"), out);
        assertTrue(after(out, "/core shop add hand ct 100001").startsWith("Integer must not be more than 100000, found 100001\n"), out);
        // Side is checked by the command itself against three words, so "mid" gets a custom
        // message.
        assertEquals("Side must be \"ct\", \"t\", or \"both\".\n", after(out, "/core shop add hand mid 5"));
        assertEquals("Invalid slots \"4\" - use a number (1-3) or a comma list like \"1,2,3\".\n", after(out, "/core perk add hand 4"));
        // A list with any non-number entry is refused as a whole, even though 1 alone is valid.
        assertEquals("Invalid slots \"1,x\" - use a number (1-3) or a comma list like \"1,2,3\".\n", after(out, "/core perk add hand \"1,x\""));
        assertTrue(after(out, "/core rpgloadout setweapon p 5").startsWith("Integer must not be more than 4, found 5\n"), out);
        assertTrue(after(out, "/core rpgloadout settrinket p 3").startsWith("Integer must not be more than 2, found 3\n"), out);
        // The bench's level stepper stays at 0 when lowered; its perk slots must lie in 1..3.
        assertTrue(after(out, "screen").contains("3. ThemedButton Level: 0 (inactive)"), out);
        assertEquals("Invalid perk slots \"0\" - use e.g. \"1,2,3\".\n", after(out, "click 2"));
        // None of the refused adds left an entry behind.
        assertEquals("No weapons registered.\n", after(out, "/core weapon list"));
        // Perks are off unless enabled, and the list reports that before the empty notice.
        assertEquals("Perks disabled server-wide.\nNo perks registered.\n", after(out, "/core perk list"));
    }

    @Test
    void anEmptyHandOrAWrongItemRegistersNothing() {
        // The session starts with an empty hand. Weapon w, category r and preset p are created
        // first, so setammo, additem and setmelee reach the held-item check rather than failing on
        // a missing name. Stone is later given to test a wrong item.
        String out = Play.play(world, "/core weapon add hand primary r 1", "/core weapon attachment add hand 1",
                "/core weapon category add primary r", "/core weapon category additem r hand", "/core weapon add w primary r 1",
                "/core weapon setammo w hand", "/core armor add hand", "/core class create c", "/core perk add hand 1",
                "/core shop add hand ct 5", "/core rpgloadout create p", "/core rpgloadout setmelee p",
                "place enderchestclone:registry_bench 2 64 0", "use 2 64 0", "click 1", "click 7", "close",
                "give minecraft:stone", "/core armor add hand", "use 2 64 0", "slot 29 shift", "click 3", "click 2", "close",
                "/core armor list", "/core class list");
        assertEquals("You must hold an item.\n", after(out, "/core weapon add hand primary r 1"));
        assertEquals("You must hold an item.\n", after(out, "/core weapon attachment add hand 1"));
        assertEquals("You must hold an item.\n", after(out, "/core weapon category additem r hand"));
        // Each command names the item it expects in its own message, here the ammo.
        assertEquals("You must hold the ammo item.\n", after(out, "/core weapon setammo w hand"));
        assertEquals("You must hold an item.\n", nth(out, "/core armor add hand", 1));
        assertEquals("You must hold the spellbook item.\n", after(out, "/core class create c"));
        assertEquals("You must hold the perk item.\n", after(out, "/core perk add hand 1"));
        assertEquals("You must hold an item.\n", after(out, "/core shop add hand ct 5"));
        assertEquals("You must hold an item.\n", after(out, "/core rpgloadout setmelee p"));
        // Clicking 7 with nothing staged names the Main Hand slot as the missing input.
        assertEquals("Put an item in the Main Hand slot first.\n", after(out, "click 7"));
        // Stone is no armour piece, from the command or the bench.
        assertEquals("block.minecraft.stone isn't an armor piece.\n", nth(out, "/core armor add hand", 2));
        // The bench refuses stone with the same wording as the command.
        assertEquals("block.minecraft.stone isn't an armor piece.\n", nth(out, "click 2", 1));
        assertEquals("No armor registered.\n", after(out, "/core armor list"));
        // Classes were never enabled and none was created, since the create without a held book
        // was refused.
        assertEquals("Classes disabled server-wide.\nNo classes registered.\n", after(out, "/core class list"));
    }

    @Test
    void unknownIdsAndNamesAreReported() {
        // Category r is created first so that removeitem reaches the membership check. RPG
        // loadouts are enabled before "select nope", because while they are off select answers
        // with the disabled message instead of a lookup.
        String out = Play.play(world, "/core weapon remove nope", "/core weapon setammo nope minecraft:arrow",
                "/core weapon setinfiniteammo nope true", "/core weapon attachment remove nope", "/core weapon category remove nope",
                "/core weapon category additem nope minecraft", "/core weapon category add primary r",
                "/core weapon category removeitem r nope", "/core armor remove \"minecraft:nope\"", "/core perk remove nope",
                "/core shop remove nope", "/core class delete nope", "/core class setspellbook nope", "/core class select nope",
                "/core rpgloadout delete nope", "/core rpgloadout setmelee nope", "/core rpgloadout enable true",
                "/core rpgloadout select nope");
        assertEquals("No such weapon: nope\n", after(out, "/core weapon remove nope"));
        assertEquals("No such weapon: nope\n", after(out, "/core weapon setammo nope minecraft:arrow"));
        assertEquals("No such weapon: nope\n", after(out, "/core weapon setinfiniteammo nope true"));
        assertEquals("No such attachment: nope\n", after(out, "/core weapon attachment remove nope"));
        assertEquals("No such category: nope\n", after(out, "/core weapon category remove nope"));
        assertEquals("No such category: nope\n", after(out, "/core weapon category additem nope minecraft"));
        // With the category present, a missing member is reported against the category, not as an
        // unknown id.
        assertEquals("\"nope\" is not in category \"r\".\n", after(out, "/core weapon category removeitem r nope"));
        assertEquals("No such armor: minecraft:nope\n", after(out, "/core armor remove \"minecraft:nope\""));
        assertEquals("No such perk: nope\n", after(out, "/core perk remove nope"));
        assertEquals("No such shop item: nope\n", after(out, "/core shop remove nope"));
        assertEquals("No such class: nope\n", after(out, "/core class delete nope"));
        // Setters that need an existing entry add a hint to create it first, unlike delete and
        // select.
        assertEquals("No such class \"nope\" - create it first with /core class create.\n", after(out, "/core class setspellbook nope"));
        assertEquals("No such class: nope\n", after(out, "/core class select nope"));
        assertEquals("No such RPG loadout: nope\n", after(out, "/core rpgloadout delete nope"));
        assertEquals("No such RPG loadout \"nope\" - create it first with /core rpgloadout create.\n",
                after(out, "/core rpgloadout setmelee nope"));
        assertEquals("No such RPG loadout \"nope\" - create it first with /core rpgloadout create.\n",
                after(out, "/core rpgloadout select nope"));
    }

    @Test
    void otherPlayersGetOnlyTheSelectAndEquipCommandsAndNoBench() {
        // The admin creates preset p, class c and a bench before Bob logs in. Bob then tries admin
        // commands, and select and equip both before and after the admin enables RPG loadouts.
        String out = Play.play(world, "/core rpgloadout create p", "give minecraft:book", "/core class create c",
                "place enderchestclone:registry_bench 2 64 0", "login Bob", "as Bob give minecraft:bow",
                "as Bob /core weapon add hand primary r 1", "as Bob /core armor list", "as Bob /core perk list",
                "as Bob /core shop list", "as Bob /core class create d", "as Bob /core rpgloadout create q",
                "as Bob /core rpgloadout select p", "as Bob /core rpgloadout equip", "/core rpgloadout enable true",
                "as Bob /core rpgloadout select p", "as Bob /core class select c", "as Bob use 2 64 0", "/core weapon list");
        // Every refused command gives the parser's generic argument error, so for Bob these
        // subcommands fail like unknown input rather than with a permission message.
        for (String refused : new String[] {"as Bob /core weapon add hand primary r 1", "as Bob /core armor list",
                "as Bob /core perk list", "as Bob /core shop list", "as Bob /core class create d", "as Bob /core rpgloadout create q"}) {
            assertTrue(after(out, refused).startsWith("[to Bob] Incorrect argument for command\n"), refused + ":\n" + out);
        }
        // Select and equip are open to anyone, but only while RPG loadouts are on.
        assertEquals("[to Bob] RPG loadouts are disabled server-wide.\n", nth(out, "as Bob /core rpgloadout select p", 1));
        assertEquals("[to Bob] RPG loadouts are disabled server-wide.\n", after(out, "as Bob /core rpgloadout equip"));
        assertEquals("[to Bob] Loaded RPG loadout \"p\" into your RPG Loadout tab.\n", nth(out, "as Bob /core rpgloadout select p", 2));
        // Class select succeeds for Bob, with only the reply's start checked.
        assertTrue(after(out, "as Bob /core class select c").startsWith("[to Bob] Equipped class \"c\""), out);
        // The bench, unlike the commands, answers Bob with an explicit permission message.
        assertEquals("[to Bob] You don't have permission to use the Registry Bench.\n", after(out, "as Bob use 2 64 0"));
        // Bob's weapon add was refused, so the registry stays empty.
        assertEquals("No weapons registered.\n", after(out, "/core weapon list"));
    }
}
