package com.example.enderchestclone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The RPG item jobs (the Item Editor bench and RPG items in use) played from the launcher, then their rules. */
class RpgItemJobsTest {
    @TempDir
    Path world;

    /** The saved data of the only player who played in the world. */
    static CompoundTag playerFile(Path world) throws IOException {
        File[] files = Play.file(world, "playerdata").listFiles();
        assertEquals(1, files.length);
        return NbtIo.readCompressed(files[0]);
    }

    /** The player's saved inventory entry of an item. */
    static CompoundTag stack(CompoundTag player, String itemId) {
        ListTag inventory = player.m_128437_("Inventory", 10);
        for (int i = 0; i < inventory.size(); i++) if (inventory.m_128728_(i).m_128461_("id").equals(itemId)) return inventory.m_128728_(i);
        throw new AssertionError("No " + itemId + " in " + inventory);
    }

    @Test
    void theItemEditorEditsTheItemInItsSlotAndExportsItsStatsAsATemplate() throws Exception {
        String out = Play.play(world, "place enderchestclone:item_editor 2 64 0", "give minecraft:diamond_sword", "use 2 64 0",
                "slot 28", "slot 0", "click 5", "click 3", "click 3", "screen", "click 1", "click 3", "inv",
                "offhand enderchestclone:rpg_stat_template", "click 4", "click 5", "screen", "click 1", "close", "use 2 64 0", "screen");
        assertTrue(out.contains("Screen opened: Item Editor (RpgItemScreen)"), out);
        assertTrue(RegistryJobsTest.nth(out, "screen", 1).contains("  | HP\n  | +2\n"), out);
        // Export puts a template holding the stats into the inventory.
        assertEquals("  0: 1 item.enderchestclone.rpg_stat_template (enderchestclone:rpg_stat_template)\n", RegistryJobsTest.after(out, "inv"));
        // Importing an offhand template that holds no stats leaves the item as it was.
        assertTrue(RegistryJobsTest.nth(out, "screen", 2).contains("  | HP\n  | +2\n"), out);
        // The edited item stays in the bench.
        assertTrue(RegistryJobsTest.nth(out, "screen", 3).contains("slot 0: 1 item.minecraft.diamond_sword"), out);

        CompoundTag template = stack(playerFile(world), "enderchestclone:rpg_stat_template");
        assertEquals(2, template.m_128469_("tag").m_128469_("RpgStats").m_128451_("hpBonus"), template.toString());
    }

    @Test
    void theBenchSetsTheTriggerCommandOfTheItemInItsSlot() {
        String out = Play.play(world, "place enderchestclone:item_editor 2 64 0", "give enderchestclone:rpg_repkit", "use 2 64 0",
                "slot 28", "slot 0", "click 2", "type 10 core weapon add benchfired primary x 0", "click 11", "slot 0", "slot 28",
                "close", "use");
        assertEquals("[Server] Registered weapon \"benchfired\" in category \"x\" (primary).\n", RegistryJobsTest.after(out, "use"));
    }

    @Test
    void anRpgItemIsEditedByAnOperatorAndItsStatsShowAsHudBarsAndKillsGiveRpgXp() throws Exception {
        String out = Play.play(world, "give enderchestclone:rpg_ring", "sneak on", "use", "screen", "click 4", "click 3",
                "click 7", "click 7", "click 1", "click 9", "click 11", "click 2", "click 4", "close", "sneak off", "tick 20", "hud",
                "summon minecraft:zombie 3 64 0", "kill 1", "/core rpgloadout enable true", "/core rpgloadout equip",
                "summon minecraft:zombie 3 64 0", "kill 2", "summon minecraft:zombie 3 64 0", "kill 3", "hud");
        assertEquals("Screen opened: Ring (RpgItemScreen)\n", RegistryJobsTest.after(out, "use"));
        String screen = RegistryJobsTest.after(out, "screen");
        for (String group : new String[] {"General Stats", "Attributes", "Elemental Damage", "Resists", "Gun Stats", "Combat Stats"}) {
            assertTrue(screen.contains("ThemedButton " + group + "\n"), screen);
        }
        // The menu opened for the hand reaches the client with that hand, so Appearance is offered.
        assertTrue(screen.contains("11. ThemedButton Appearance"), screen);
        assertEquals("Screen opened: Choose Appearance (WillowItemVariantScreen)\n", RegistryJobsTest.after(out, "click 11"));
        assertEquals("Screen opened: Ring (RpgItemScreen)\n", RegistryJobsTest.nth(out, "click 4", 2));
        // Strength 1 and Dexterity 2 on a permanently active ring: shield 2, ward 2, evasion 2%.
        assertEquals("  | Shield: 0/2\n  | Ward: 0/2\n  | Evasion: 2%\n", RegistryJobsTest.nth(out, "hud", 1));
        // Kills give RPG XP only in RPG mode, which equipping an RPG loadout turns on.
        String hud = RegistryJobsTest.nth(out, "hud", 2);
        assertTrue(hud.contains("  | +50 XP\n  | +50 XP\n  | Level Up! Lv. 2\n"), hud);

        ListTag players = RegistryJobsTest.saved(world, "enderchestclone_rpg_progression").m_128437_("players", 10);
        assertEquals(1, players.size());
        assertEquals(2, players.m_128728_(0).m_128451_("kills"));
        assertEquals(100, players.m_128728_(0).m_128451_("totalXp"));
        // The second appearance picked there is the ring's model variant 1.
        assertEquals(1, stack(playerFile(world), "enderchestclone:rpg_ring").m_128469_("tag").m_128451_("CustomModelData"));
    }

    @Test
    void aFlaskFiresWhenChargedByKillsAndARepkitWaitsForItsCooldown() {
        String out = Play.play(world, "give enderchestclone:rpg_flask", "sneak on", "use", "scroll 3 -5", "click 7",
                "click 2", "click 2", "click 2", "click 2", "click 9", "screen", "click 1", "click 2", "tick",
                "type 8 core weapon add flaskfired primary x 0", "click 9", "close", "sneak off",
                "use", "summon minecraft:zombie 3 64 0", "kill 1", "use", "/core weapon list", "use",
                "give enderchestclone:rpg_repkit", "use", "use", "tick 20", "use");
        assertTrue(RegistryJobsTest.after(out, "screen").contains("  | Max Charges\n  | +1\n  | Charges On Hit\n  | 0\n"
                + "  | Charges On Player Hit\n  | 0\n  | Charges On Kill\n  | +1\n"), out);
        assertEquals("Flask not ready (0/1 charges).\n", RegistryJobsTest.nth(out, "use", 2));
        // A kill fills the flask; using it runs its trigger command and empties it.
        assertEquals("[Server] Registered weapon \"flaskfired\" in category \"x\" (primary).\n", RegistryJobsTest.nth(out, "use", 3));
        assertEquals("flaskfired  [x]  lvl 0  \"flaskfired\"\n", RegistryJobsTest.after(out, "/core weapon list"));
        assertEquals("Flask not ready (0/1 charges).\n", RegistryJobsTest.nth(out, "use", 4));
        assertEquals("", RegistryJobsTest.nth(out, "use", 5));
        assertEquals("Repkit on cooldown (60s left).\n", RegistryJobsTest.nth(out, "use", 6));
        assertEquals("Repkit on cooldown (59s left).\n", RegistryJobsTest.nth(out, "use", 7));
    }

    @Test
    void withoutTheOptionalModsItemsStillRegisterAndTheirPartsTakeTheAbsentPath() {
        String out = Play.play(world, "give minecraft:bow", "/core weapon attachment add hand 1", "give enderchestclone:rpg_belt",
                "sneak on", "use", "click 7", "screen", "click 1", "click 2", "tick", "click 4", "close",
                "login Bob", "as Bob give enderchestclone:rpg_belt", "as Bob sneak on", "as Bob use");
        // Without TaCZ a held item registers as a generic attachment.
        assertEquals("Registered attachment \"minecraft:bow\" [generic].\n", RegistryJobsTest.after(out, "/core weapon attachment add hand 1"));
        assertTrue(RegistryJobsTest.after(out, "screen").startsWith("== Gun Stats (TACZ) (RpgItemStatGroupScreen)\n"), out);
        // Without Iron's Spellbooks no offhand item holds a spell to bind.
        assertEquals("Hold a spell scroll/book with a spell bound to it in your OFFHAND.\n", RegistryJobsTest.after(out, "click 4"));
        assertEquals("[to Bob] You don't have permission to use RPG items.\n", RegistryJobsTest.after(out, "as Bob use"));
    }
}
