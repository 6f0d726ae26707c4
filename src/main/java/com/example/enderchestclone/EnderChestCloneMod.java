/*
 * Wires the mod into Forge when the loader constructs it. Deferred registers for blocks, items,
 * block entities, menu types and creative tabs are attached to the mod event bus, networking is
 * set up, and four listeners are added. On client setup, each menu type is bound to the screen
 * class that displays it, and the loadout chest block entity gets its renderer. Everything is
 * attached during construction, before the bus posts the registration and setup events these
 * listeners depend on.
 */
package com.example.enderchestclone;

import com.example.enderchestclone.capability.ModCapabilityEvents;
import com.example.enderchestclone.client.gui.AdvancedCraftingScreen;
import com.example.enderchestclone.client.gui.AdvancedMapEditorScreen;
import com.example.enderchestclone.client.gui.AmmoExportScreen;
import com.example.enderchestclone.client.gui.ChestMorphScreen;
import com.example.enderchestclone.client.gui.CoreGuideScreen;
import com.example.enderchestclone.client.gui.KillZoneManagerScreen;
import com.example.enderchestclone.client.gui.KillZoneScreen;
import com.example.enderchestclone.client.gui.LoadoutChestScreen;
import com.example.enderchestclone.client.gui.LoadoutEditScreen;
import com.example.enderchestclone.client.gui.LootTableScreen;
import com.example.enderchestclone.client.gui.MobEggsScreen;
import com.example.enderchestclone.client.gui.NpcManagerScreen;
import com.example.enderchestclone.client.gui.NpcToolScreen;
import com.example.enderchestclone.client.gui.QuestWandScreen;
import com.example.enderchestclone.client.gui.RankWandScreen;
import com.example.enderchestclone.client.gui.RegistryBenchScreen;
import com.example.enderchestclone.client.gui.RpgItemScreen;
import com.example.enderchestclone.client.gui.SpawnerHotbarScreen;
import com.example.enderchestclone.client.gui.SpawnerScreen;
import com.example.enderchestclone.client.gui.TradeUpScreen;
import com.example.enderchestclone.client.gui.WandScreen;
import com.example.enderchestclone.client.render.LoadoutChestBlockEntityRenderer;
import com.example.enderchestclone.core.CuriosCompat;
import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.registry.ModBlockEntities;
import com.example.enderchestclone.registry.ModBlocks;
import com.example.enderchestclone.registry.ModCreativeModeTabs;
import com.example.enderchestclone.registry.ModItems;
import com.example.enderchestclone.registry.ModMenuTypes;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * The mod entry point. All registrations are hooked onto the mod event bus on construction.
 */
@Mod(EnderChestCloneMod.MOD_ID)
public class EnderChestCloneMod
{
    public static final String MOD_ID = "enderchestclone";

    public EnderChestCloneMod()
    {
        // Everything below goes on the mod-specific bus, which carries registration and lifecycle
        // events rather than in-game events.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        // Deferred registrations.
        ModBlocks.BLOCKS.register(bus);
        ModItems.ITEMS.register(bus);
        ModBlockEntities.BLOCK_ENTITIES.register(bus);
        ModMenuTypes.MENU_TYPES.register(bus);
        ModCreativeModeTabs.CREATIVE_MODE_TABS.register(bus);

        ModNetworking.register();

        // The client setup and renderer events are only posted on the client, so these two
        // listeners never run on a dedicated server.
        bus.addListener(this::clientSetup);
        bus.addListener(this::registerRenderers);
        // Curios slot and capability registration are handed to static methods of other classes,
        // which the bus matches to their own event parameter types.
        bus.addListener(CuriosCompat::registerCustomSlots);
        bus.addListener(ModCapabilityEvents::register);
    }

    /**
     * Binds each menu type to the screen constructor the client uses when a menu of that type is
     * opened for the player.
     */
    private void clientSetup(FMLClientSetupEvent event)
    {
        // Client setup can run in parallel with other mods, so the screen bindings are queued to
        // run later on the main thread, where the shared screen registry is written from one
        // thread.
        event.enqueueWork(() -> {
            // Each call maps a registered menu type to a factory that builds the screen from the
            // menu, the player inventory and the title.
            MenuScreens.m_96206_(ModMenuTypes.LOADOUT_CHEST.get(), LoadoutChestScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.WAND_MENU.get(), WandScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.SPAWNER_MENU.get(), SpawnerScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.QUEST_WAND_MENU.get(), QuestWandScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.LOOT_TABLE_MENU.get(), LootTableScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.RANK_WAND_MENU.get(), RankWandScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.MOB_EGGS_MENU.get(), MobEggsScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.CORE_GUIDE_MENU.get(), CoreGuideScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.LOADOUT_EDIT_MENU.get(), LoadoutEditScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.CHEST_MORPH_MENU.get(), ChestMorphScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.NPC_TOOL_MENU.get(), NpcToolScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.NPC_MANAGER_MENU.get(), NpcManagerScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.SPAWNER_HOTBAR_MENU.get(), SpawnerHotbarScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.REGISTRY_BENCH_MENU.get(), RegistryBenchScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.AMMO_EXPORT_MENU.get(), AmmoExportScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.KILL_ZONE_MENU.get(), KillZoneScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.KILL_ZONE_MANAGER_MENU.get(), KillZoneManagerScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.ADVANCED_MAP_EDITOR_MENU.get(), AdvancedMapEditorScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.RPG_ITEM_MENU.get(), RpgItemScreen::new);
            // The RPG item, item editor, spawner attributes and NPC attributes menu types all open
            // RpgItemScreen, so that one screen class is built for each of those four menus.
            MenuScreens.m_96206_(ModMenuTypes.ITEM_EDITOR_MENU.get(), RpgItemScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.SPAWNER_ATTRIBUTES_MENU.get(), RpgItemScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.NPC_ATTRIBUTES_MENU.get(), RpgItemScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.TRADE_UP_MENU.get(), TradeUpScreen::new);
            MenuScreens.m_96206_(ModMenuTypes.ADVANCED_CRAFTING_MENU.get(), AdvancedCraftingScreen::new);
        });
    }

    private void registerRenderers(EntityRenderersEvent.RegisterRenderers event)
    {
        // Calling get() on the block entity supplier works here because registries are filled
        // before renderers are registered.
        event.registerBlockEntityRenderer(ModBlockEntities.LOADOUT_CHEST.get(), LoadoutChestBlockEntityRenderer::new);
    }
}
