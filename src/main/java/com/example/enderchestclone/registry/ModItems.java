/*
 * Declares each item the mod adds as a deferred registry entry in the "enderchestclone" namespace,
 * so the item objects are only built when the item registry event runs. Nine entries are
 * BlockItems that wrap blocks held in ModBlocks, which ties their creation to those blocks already
 * existing. The rest are bare Items or the two custom item classes, and each of these is built
 * with m_41487_(1). Other code reaches an item through its RegistryObject field, and get() on that
 * field works only after registration has run.
 */
package com.example.enderchestclone.registry;

import com.example.enderchestclone.item.LootTablePaperItem;
import com.example.enderchestclone.item.RpgStatTemplateItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {
    /**
     * Each register call below only records a name and a supplier, so nothing exists until ITEMS
     * is attached to the mod event bus. Each name becomes an id such as "enderchestclone:bomb".
     * Registering the same name twice on one DeferredRegister is rejected.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "enderchestclone");

    /**
     * ModBlocks.LOADOUT_CHEST.get() sits inside the supplier on purpose, because blocks are
     * registered before items. When this lambda runs the block is already filled in, while calling
     * get() as this class initializes would fail on an unfilled entry. Every BlockItem entry in
     * this class relies on the same ordering.
     */
    public static final RegistryObject<Item> LOADOUT_CHEST = ITEMS.register("loadout_chest",
        () -> new BlockItem(ModBlocks.LOADOUT_CHEST.get(), new Item.Properties()));

    /**
     * A bare Item holds no behaviour of its own in this class. Its only difference from the block
     * items is the m_41487_(1) call on its properties, and every non-block entry here repeats that
     * call.
     */
    public static final RegistryObject<Item> BOMB = ITEMS.register("bomb",
        () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> MATCHMAKING_WAND = ITEMS.register("matchmaking_wand",
        () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> CUSTOM_SPAWNER = ITEMS.register("custom_spawner",
        () -> new BlockItem(ModBlocks.CUSTOM_SPAWNER.get(), new Item.Properties()));

    public static final RegistryObject<Item> REGISTRY_BENCH = ITEMS.register("registry_bench",
        () -> new BlockItem(ModBlocks.REGISTRY_BENCH.get(), new Item.Properties()));

    public static final RegistryObject<Item> ITEM_EDITOR = ITEMS.register("item_editor",
        () -> new BlockItem(ModBlocks.ITEM_EDITOR.get(), new Item.Properties()));

    public static final RegistryObject<Item> AMMO_EXPORT = ITEMS.register("ammo_export",
        () -> new BlockItem(ModBlocks.AMMO_EXPORT.get(), new Item.Properties()));

    public static final RegistryObject<Item> TRADE_UP = ITEMS.register("trade_up",
        () -> new BlockItem(ModBlocks.TRADE_UP.get(), new Item.Properties()));

    public static final RegistryObject<Item> ADVANCED_CRAFTING = ITEMS.register("advanced_crafting",
        () -> new BlockItem(ModBlocks.ADVANCED_CRAFTING.get(), new Item.Properties()));

    public static final RegistryObject<Item> WILLOW_ITEM_LOADER = ITEMS.register("willow_item_loader",
        () -> new BlockItem(ModBlocks.WILLOW_ITEM_LOADER.get(), new Item.Properties()));

    /**
     * The tool entries from here down to RPG_RIVEN all share the same construction. Only the
     * registry name tells them apart, so changing the properties of one does not affect the others
     * unless each line is edited.
     */
    public static final RegistryObject<Item> SPAWNER_WAND = ITEMS.register("spawner_wand",
        () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> SPAWNER_PATH_TOOL = ITEMS.register("spawner_path_tool",
        () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> BOUNDARY_TOOL = ITEMS.register("boundary_tool",
        () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> ROOM_TOOL = ITEMS.register("room_tool",
        () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> QUEST_WAND = ITEMS.register("quest_wand",
        () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> RANK_WAND = ITEMS.register("rank_wand",
        () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> LAYOUT_WAND = ITEMS.register("layout_wand",
        () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> CORE_GUIDE = ITEMS.register("core_guide",
        () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> MORPH_TOOL = ITEMS.register("morph_tool",
        () -> new Item(new Item.Properties().m_41487_(1)));

    /**
     * LootTablePaperItem and RpgStatTemplateItem, on the next entry, are the only custom item
     * classes registered here. They receive the same properties as the bare tools, so any
     * behaviour unique to them comes from those classes.
     */
    public static final RegistryObject<Item> LOOT_TABLE_PAPER = ITEMS.register("loot_table_paper",
        () -> new LootTablePaperItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> RPG_STAT_TEMPLATE = ITEMS.register("rpg_stat_template",
        () -> new RpgStatTemplateItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> NPC_TOOL = ITEMS.register("npc_tool",
        () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> DIALOGUE_EDITOR = ITEMS.register("dialogue_editor",
        () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> DIALOGUE_MAKER = ITEMS.register("dialogue_maker",
        () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> KILL_ZONE_TOOL = ITEMS.register("kill_zone_tool",
        () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> ADVANCED_MAP_EDITOR = ITEMS.register("advanced_map_editor",
        () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> RPG_SHIELD_MOD = ITEMS.register("rpg_shield_mod",
        () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> RPG_FLASK = ITEMS.register("rpg_flask",
        () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> RPG_REPKIT = ITEMS.register("rpg_repkit",
        () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> RPG_BELT = ITEMS.register("rpg_belt",
        () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> RPG_AMULET = ITEMS.register("rpg_amulet",
        () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> RPG_RING = ITEMS.register("rpg_ring",
        () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> RPG_RELIC = ITEMS.register("rpg_relic",
        () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> RPG_CLASS_MOD = ITEMS.register("rpg_class_mod",
        () -> new Item(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> RPG_RIVEN = ITEMS.register("rpg_riven",
        () -> new Item(new Item.Properties().m_41487_(1)));

    /**
     * The private constructor keeps this a holder of static registry fields. Callers use the
     * fields directly and never create an instance.
     */
    private ModItems() {
    }
}
