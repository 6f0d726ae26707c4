/*
 * Registers the mod's menu types, each through IForgeMenuType.create so the client can rebuild a
 * menu from a window id, the player's inventory and a buffer of extra data sent when the menu
 * opens. Each factory reads only the fields its menu needs, and those reads must follow the order
 * the opening side wrote them. Server-side containers are replaced on the client by fresh, empty
 * handlers or by null. The handler sizes set the slot layout, and slot contents then come through
 * the menu's normal synchronisation. Nothing here exists until MENU_TYPES is attached to the mod
 * event bus.
 */
package com.example.enderchestclone.registry;

import java.util.UUID;

import com.example.enderchestclone.capability.ClassicCsLoadout;
import com.example.enderchestclone.capability.LoadoutPresetStorage;
import com.example.enderchestclone.capability.RpgLoadoutInventory;
import com.example.enderchestclone.menu.AdvancedCraftingMenu;
import com.example.enderchestclone.menu.AdvancedMapEditorMenu;
import com.example.enderchestclone.menu.AmmoExportMenu;
import com.example.enderchestclone.menu.ChestMorphMenu;
import com.example.enderchestclone.menu.CoreGuideMenu;
import com.example.enderchestclone.menu.ItemEditorMenu;
import com.example.enderchestclone.menu.KillZoneManagerMenu;
import com.example.enderchestclone.menu.KillZoneMenu;
import com.example.enderchestclone.menu.LoadoutChestMenu;
import com.example.enderchestclone.menu.LoadoutEditMenu;
import com.example.enderchestclone.menu.LootTableMenu;
import com.example.enderchestclone.menu.MobEggsMenu;
import com.example.enderchestclone.menu.NpcAttributesMenu;
import com.example.enderchestclone.menu.NpcManagerMenu;
import com.example.enderchestclone.menu.NpcToolMenu;
import com.example.enderchestclone.menu.QuestWandMenu;
import com.example.enderchestclone.menu.RankWandMenu;
import com.example.enderchestclone.menu.RegistryBenchMenu;
import com.example.enderchestclone.menu.RpgItemMenu;
import com.example.enderchestclone.menu.SpawnerAttributesMenu;
import com.example.enderchestclone.menu.SpawnerHotbarMenu;
import com.example.enderchestclone.menu.SpawnerMenu;
import com.example.enderchestclone.menu.TradeUpMenu;
import com.example.enderchestclone.menu.WandMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModMenuTypes {
    /**
     * Ids here share the namespace and sometimes the name with item ids, such as "loadout_chest".
     * They sit in a different registry, so the names do not clash.
     */
    public static final DeferredRegister<MenuType<?>> MENU_TYPES = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "enderchestclone");

    public static final RegistryObject<MenuType<LoadoutChestMenu>> LOADOUT_CHEST = MENU_TYPES.register("loadout_chest",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> {
            // There are two 27-slot handlers and two 1-slot cell handlers, so the client menu gets
            // 2×27 + 2×1 = 56 container slots. These counts have to match the server-side menu, or
            // slot updates would land on the wrong indices.
            IItemHandler[] handlers = new IItemHandler[2];
            IItemHandler[] cellHandlers = new IItemHandler[2];
            for (int i = 0; i < handlers.length; i++) {
                handlers[i] = new ItemStackHandler(27);
                cellHandlers[i] = new ItemStackHandler(1);
            }
            // The buffer starts with a boolean flag, and a position follows only when that flag is
            // true. For example, a false flag reads a single boolean and leaves pos null, and the
            // menu receives null as its last argument.
            BlockPos pos = extraData.readBoolean() ? extraData.m_130135_() : null;
            // Every other store passed here is new and empty on the client: the preset storage,
            // the RPG and classic loadouts, and three single-slot handlers. They only give the
            // menu its shape until synchronised contents arrive.
            return new LoadoutChestMenu(windowId, playerInventory, handlers, cellHandlers,
                new LoadoutPresetStorage(), new ItemStackHandler(1), new RpgLoadoutInventory(), new ClassicCsLoadout(),
                new ItemStackHandler(1), new ItemStackHandler(1), pos);
        }));

    public static final RegistryObject<MenuType<WandMenu>> WAND_MENU = MENU_TYPES.register("wand_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> new WandMenu(windowId)));

    public static final RegistryObject<MenuType<SpawnerMenu>> SPAWNER_MENU = MENU_TYPES.register("spawner_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> {
            // A position is the only field read, so whatever opens this menu must write exactly
            // one position and nothing before it. The second constructor argument is null on the
            // client.
            BlockPos pos = extraData.m_130135_();
            return new SpawnerMenu(windowId, null, pos);
        }));

    public static final RegistryObject<MenuType<QuestWandMenu>> QUEST_WAND_MENU = MENU_TYPES.register("quest_wand_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> {
            // This uses the same flag-first layout as the loadout chest. When the flag is true, it
            // reads two strings (title, then description) and then a UUID in that fixed order.
            // When the flag is false, nothing more is read and the one-argument constructor is
            // used.
            boolean hasQuestData = extraData.readBoolean();
            if (hasQuestData) {
                String title = extraData.m_130277_();
                String description = extraData.m_130277_();
                UUID targetId = extraData.m_130259_();
                return new QuestWandMenu(windowId, title, description, targetId);
            }
            return new QuestWandMenu(windowId);
        }));

    public static final RegistryObject<MenuType<LootTableMenu>> LOOT_TABLE_MENU = MENU_TYPES.register("loot_table_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> {
            // 9 * 5 = 45 slots, matching a five-row, nine-column grid. The buffer is ignored and
            // the last argument is null.
            return new LootTableMenu(windowId, playerInventory, new ItemStackHandler(9 * 5), null);
        }));

    public static final RegistryObject<MenuType<RankWandMenu>> RANK_WAND_MENU = MENU_TYPES.register("rank_wand_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> new RankWandMenu(windowId)));

    public static final RegistryObject<MenuType<MobEggsMenu>> MOB_EGGS_MENU = MENU_TYPES.register("mob_eggs_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> {
            // Same single-position read as the spawner menu, again with null for the second
            // argument.
            BlockPos pos = extraData.m_130135_();
            return new MobEggsMenu(windowId, null, pos);
        }));

    public static final RegistryObject<MenuType<LoadoutEditMenu>> LOADOUT_EDIT_MENU = MENU_TYPES.register("loadout_edit_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> new LoadoutEditMenu(windowId, playerInventory, new ItemStackHandler(14), null)));

    public static final RegistryObject<MenuType<ChestMorphMenu>> CHEST_MORPH_MENU = MENU_TYPES.register("chest_morph_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> {
            // The position is the only extra data this menu takes from the buffer.
            BlockPos pos = extraData.m_130135_();
            return new ChestMorphMenu(windowId, pos);
        }));

    public static final RegistryObject<MenuType<CoreGuideMenu>> CORE_GUIDE_MENU = MENU_TYPES.register("core_guide_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> new CoreGuideMenu(windowId)));

    public static final RegistryObject<MenuType<NpcToolMenu>> NPC_TOOL_MENU = MENU_TYPES.register("npc_tool_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> new NpcToolMenu(windowId, playerInventory, extraData.m_130259_())));

    public static final RegistryObject<MenuType<NpcManagerMenu>> NPC_MANAGER_MENU = MENU_TYPES.register("npc_manager_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> new NpcManagerMenu(windowId)));

    public static final RegistryObject<MenuType<AmmoExportMenu>> AMMO_EXPORT_MENU = MENU_TYPES.register("ammo_export_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> new AmmoExportMenu(windowId, playerInventory, new ItemStackHandler(6 * 6))));

    public static final RegistryObject<MenuType<SpawnerHotbarMenu>> SPAWNER_HOTBAR_MENU = MENU_TYPES.register("spawner_hotbar_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> new SpawnerHotbarMenu(windowId, playerInventory, extraData.m_130135_())));

    public static final RegistryObject<MenuType<RegistryBenchMenu>> REGISTRY_BENCH_MENU = MENU_TYPES.register("registry_bench_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> new RegistryBenchMenu(windowId, playerInventory)));

    public static final RegistryObject<MenuType<TradeUpMenu>> TRADE_UP_MENU = MENU_TYPES.register("trade_up_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> new TradeUpMenu(windowId)));

    public static final RegistryObject<MenuType<AdvancedCraftingMenu>> ADVANCED_CRAFTING_MENU = MENU_TYPES.register("advanced_crafting_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> new AdvancedCraftingMenu(windowId, playerInventory)));

    public static final RegistryObject<MenuType<KillZoneMenu>> KILL_ZONE_MENU = MENU_TYPES.register("kill_zone_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> new KillZoneMenu(windowId)));

    public static final RegistryObject<MenuType<KillZoneManagerMenu>> KILL_ZONE_MANAGER_MENU = MENU_TYPES.register("kill_zone_manager_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> new KillZoneManagerMenu(windowId)));

    public static final RegistryObject<MenuType<AdvancedMapEditorMenu>> ADVANCED_MAP_EDITOR_MENU = MENU_TYPES.register("advanced_map_editor_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> new AdvancedMapEditorMenu(windowId)));

    public static final RegistryObject<MenuType<RpgItemMenu>> RPG_ITEM_MENU = MENU_TYPES.register("rpg_item_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> new RpgItemMenu(windowId, null, extraData.m_130066_(InteractionHand.class))));

    public static final RegistryObject<MenuType<RpgItemMenu>> ITEM_EDITOR_MENU = MENU_TYPES.register("item_editor_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> new ItemEditorMenu(windowId, new ItemStackHandler(1), playerInventory)));

    public static final RegistryObject<MenuType<RpgItemMenu>> SPAWNER_ATTRIBUTES_MENU = MENU_TYPES.register("spawner_attributes_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> new SpawnerAttributesMenu(windowId, new ItemStackHandler(1), playerInventory)));

    public static final RegistryObject<MenuType<RpgItemMenu>> NPC_ATTRIBUTES_MENU = MENU_TYPES.register("npc_attributes_menu",
        () -> IForgeMenuType.create((windowId, playerInventory, extraData) -> new NpcAttributesMenu(windowId, new ItemStackHandler(1), playerInventory)));

    /**
     * The private constructor leaves the class as a holder of static registry fields that is never
     * instantiated.
     */
    private ModMenuTypes() {
    }
}
