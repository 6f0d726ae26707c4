/*
 * Declares four block entity types under the enderchestclone namespace, each pairing a block
 * entity constructor with the ModBlocks entry of the same registry name. Nothing is built when the
 * class loads. The registry invokes each supplier during registration, and each RegistryObject
 * then resolves to the type that supplier built.
 */
package com.example.enderchestclone.registry;

import com.example.enderchestclone.block.entity.AmmoExportBlockEntity;
import com.example.enderchestclone.block.entity.CustomSpawnerBlockEntity;
import com.example.enderchestclone.block.entity.ItemEditorBlockEntity;
import com.example.enderchestclone.block.entity.LoadoutChestBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Block entity types for the mod. Each type is bound to its ModBlocks block, which is looked up
 * only inside the supplier, after blocks are registered.
 */
public final class ModBlockEntities {
    /**
     * Entries on this register exist only once it is attached to the mod event bus and the block
     * entity registry fires; calling get() on any RegistryObject below before then throws.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "enderchestclone");

    /**
     * The registry name loadout_chest matches the block's name in ModBlocks, so the block and its
     * block entity type share one id.
     */
    public static final RegistryObject<BlockEntityType<LoadoutChestBlockEntity>> LOADOUT_CHEST = BLOCK_ENTITIES.register("loadout_chest",
        () -> BlockEntityType.Builder.m_155273_(LoadoutChestBlockEntity::new, ModBlocks.LOADOUT_CHEST.get()).m_58966_(null));

    /**
     * Only four of the eight ModBlocks entries get a type here; registry_bench, trade_up,
     * advanced_crafting and willow_item_loader have none in this class.
     */
    public static final RegistryObject<BlockEntityType<CustomSpawnerBlockEntity>> CUSTOM_SPAWNER = BLOCK_ENTITIES.register("custom_spawner",
        () -> BlockEntityType.Builder.m_155273_(CustomSpawnerBlockEntity::new, ModBlocks.CUSTOM_SPAWNER.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<ItemEditorBlockEntity>> ITEM_EDITOR = BLOCK_ENTITIES.register("item_editor",
        () -> BlockEntityType.Builder.m_155273_(ItemEditorBlockEntity::new, ModBlocks.ITEM_EDITOR.get()).m_58966_(null));

    public static final RegistryObject<BlockEntityType<AmmoExportBlockEntity>> AMMO_EXPORT = BLOCK_ENTITIES.register("ammo_export",
        () -> BlockEntityType.Builder.m_155273_(AmmoExportBlockEntity::new, ModBlocks.AMMO_EXPORT.get()).m_58966_(null));

    /**
     * Never instantiated; the class exists only to hold static registrations.
     */
    private ModBlockEntities() {
    }
}
