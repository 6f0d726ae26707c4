/*
 * Registers eight blocks through one deferred register for the enderchestclone namespace. Each
 * block is built from its own block class and the same m_284310_() properties. The suppliers run
 * only when Forge fires block registration, and each RegistryObject then resolves to the single
 * instance its supplier built. ModBlockEntities reads four of these entries inside its own
 * suppliers, and the ModItems block items rely on the names given here.
 */
package com.example.enderchestclone.registry;

import com.example.enderchestclone.block.AdvancedCraftingBlock;
import com.example.enderchestclone.block.AmmoExportBlock;
import com.example.enderchestclone.block.CustomSpawnerBlock;
import com.example.enderchestclone.block.ItemEditorBlock;
import com.example.enderchestclone.block.LoadoutChestBlock;
import com.example.enderchestclone.block.RegistryBenchBlock;
import com.example.enderchestclone.block.TradeUpBlock;
import com.example.enderchestclone.block.WillowItemLoaderBlock;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holder for every block registered under the "enderchestclone" namespace. Each name matches the
 * BlockItem registered for it in ModItems.
 */
public final class ModBlocks {
    /**
     * This register must be attached to the mod event bus before block registration for any entry
     * below to exist; ModBlockEntities.BLOCK_ENTITIES depends on these entries.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "enderchestclone");

    /**
     * Existing worlds store blocks by this id, and the matching names in ModBlockEntities and
     * ModItems must change together with any rename here.
     */
    public static final RegistryObject<Block> LOADOUT_CHEST = BLOCKS.register("loadout_chest",
        () -> new LoadoutChestBlock(BlockBehaviour.Properties.m_284310_()));

    public static final RegistryObject<Block> CUSTOM_SPAWNER = BLOCKS.register("custom_spawner",
        () -> new CustomSpawnerBlock(BlockBehaviour.Properties.m_284310_()));

    /**
     * Registry bench, trade up, advanced crafting and willow item loader have no block entity type
     * in ModBlockEntities, unlike loadout_chest, custom_spawner, item_editor and ammo_export.
     */
    public static final RegistryObject<Block> REGISTRY_BENCH = BLOCKS.register("registry_bench",
        () -> new RegistryBenchBlock(BlockBehaviour.Properties.m_284310_()));

    public static final RegistryObject<Block> ITEM_EDITOR = BLOCKS.register("item_editor",
        () -> new ItemEditorBlock(BlockBehaviour.Properties.m_284310_()));

    public static final RegistryObject<Block> AMMO_EXPORT = BLOCKS.register("ammo_export",
        () -> new AmmoExportBlock(BlockBehaviour.Properties.m_284310_()));

    public static final RegistryObject<Block> TRADE_UP = BLOCKS.register("trade_up",
        () -> new TradeUpBlock(BlockBehaviour.Properties.m_284310_()));

    public static final RegistryObject<Block> ADVANCED_CRAFTING = BLOCKS.register("advanced_crafting",
        () -> new AdvancedCraftingBlock(BlockBehaviour.Properties.m_284310_()));

    public static final RegistryObject<Block> WILLOW_ITEM_LOADER = BLOCKS.register("willow_item_loader",
        () -> new WillowItemLoaderBlock(BlockBehaviour.Properties.m_284310_()));

    /**
     * Never instantiated; the class exists only to hold static registrations.
     */
    private ModBlocks() {
    }
}
