package com.example.enderchestclone.core;

import com.example.enderchestclone.block.entity.CustomSpawnerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Intercepts spawner-mob drops on death: when the spawner has a loot table for the mob, the
 * rolled table replaces the vanilla drop set. Other mobs drop vanilla as normal.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class SpawnerLootEvents {

    private SpawnerLootEvents() {}

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        LivingEntity entity = event.getEntity();
        // Only runs on the server; client-side drop events are ignored.
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        BlockPos spawnerPos = CustomSpawnerBlockEntity.getSpawnerPos(entity);
        // Without a spawner position, or when the level check fails, vanilla drops stay.
        if (spawnerPos == null || !level.m_46749_(spawnerPos)) {
            return;
        }
        if (!(level.m_7702_(spawnerPos) instanceof CustomSpawnerBlockEntity spawner)) {
            return;
        }
        // The table is looked up by this mob's UUID. Null means the spawner has no table for it,
        // and its vanilla drops are kept.
        CoreLootTable table = spawner.getLootTableFor(entity.m_20148_());
        if (table == null) {
            return;
        }
        // Vanilla drops are replaced wholesale; only the rolled table drops.
        event.getDrops().clear();
        // An empty roll leaves the mob with no drops at all. Rolled stacks appear at the mob's
        // position.
        for (ItemStack stack : QuestLootRoller.roll(table)) {
            event.getDrops().add(new ItemEntity(level, entity.m_20185_(), entity.m_20186_(),
                    entity.m_20189_(), stack));
        }
    }
}
