package com.example.enderchestclone.core;

import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * While a protected spawn is in progress, lifts any cancellation of entities joining the level,
 * so they enter the world even if another listener denied them.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class SpawnerSpawnProtection {

    /**
     * A single static flag shared by every level. Each begin must be followed by an end, or later
     * cancelled joins are let through too.
     */
    private static boolean active = false;

    private SpawnerSpawnProtection() {}

    public static void beginProtectedSpawn() {
        active = true;
    }

    public static void endProtectedSpawn() {
        active = false;
    }

    /**
     * LOWEST priority with receiveCanceled lets this run after other listeners and still see
     * events they cancelled.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (active && event.isCanceled()) {
            event.setCanceled(false);
        }
    }
}
