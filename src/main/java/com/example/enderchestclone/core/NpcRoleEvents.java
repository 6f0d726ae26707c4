/*
 * Once every 20 server ticks, walks every quest, objective and NPC binding in the quest registry
 * and drives the bound mobs' vanilla AI. Escort bindings with a non-empty path are steered toward
 * their current waypoint. Guard bindings without a live target are pointed at a monster within
 * range. The per-entity waypoint index and the tick counter are static, in-memory state: escorts
 * resume at waypoint 0 after a restart, and map entries are never removed here.
 */
package com.example.enderchestclone.core;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Drives quest-NPC role behaviours ({@code escort} / {@code guard}) by
 * resyncing vanilla mob AI on the bound entities once a second.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class NpcRoleEvents {
    /**
     * Compared as a square against the squared block distance, so 2.0 means within 4.0 squared, or
     * 2 blocks.
     */
    private static final double WAYPOINT_ARRIVAL_DISTANCE = 2.0;
    /**
     * Used as the half-size of an axis-aligned box, not a sphere radius, so corner targets can be
     * up to about 20.8 blocks away (12 × √3).
     */
    private static final double GUARD_AGGRO_RADIUS = 12.0;

    private NpcRoleEvents() {
    }

    /**
     * Only incremented on END-phase ticks, because the phase check short-circuits first.
     */
    private static int tickCounter = 0;
    /** Current escort waypoint index per bound entity. */
    private static final Map<UUID, Integer> ESCORT_WAYPOINT_INDEX = new HashMap<>();

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // With the counter advancing once per server tick, the work below runs every 20th tick,
        // about once a second.
        if (event.phase != TickEvent.Phase.END || ++tickCounter % 20 != 0) {
            return;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }

        QuestRegistry registry = QuestRegistry.get(server.m_129783_());
        for (CoreQuest quest : registry.getQuests().values()) {
            for (CoreObjective objective : quest.objectives) {
                for (CoreNpcBinding binding : objective.npcBindings) {
                    // The continue keeps an escort binding out of the guard branch. An escort with
                    // an empty path fails both checks and is left idle.
                    if ("escort".equals(binding.role) && !binding.pathPoints.isEmpty()) {
                        tickEscort(server, binding);
                        continue;
                    }
                    if ("guard".equals(binding.role)) {
                        tickGuard(server, binding);
                    }
                }
            }
        }
    }

    @Nullable
    private static Entity findEntity(MinecraftServer server, UUID entityId) {
        // Searches every loaded level and returns the first match. Returns null when the entity
        // isn't loaded anywhere, and callers then skip the binding.
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(entityId);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    /** Walks the escort along its path, advancing to the next waypoint on arrival. */
    private static void tickEscort(MinecraftServer server, CoreNpcBinding binding) {
        // Roles apply only to living mobs; other entity types and dead mobs are skipped.
        if (!(findEntity(server, binding.entityId) instanceof Mob mob) || !mob.m_6084_()) {
            return;
        }

        // The modulo keeps a stale index in range if the path shrank. For example, a stored index
        // of 4 with 3 points becomes 1.
        int index = ESCORT_WAYPOINT_INDEX.getOrDefault(binding.entityId, 0) % binding.pathPoints.size();
        BlockPos waypoint = binding.pathPoints.get(index);
        // Compares the mob's block position to the waypoint as squared distance, so arrival means
        // within 2 blocks.
        if (mob.m_20183_().m_123331_(waypoint) <= WAYPOINT_ARRIVAL_DISTANCE * WAYPOINT_ARRIVAL_DISTANCE) {
            // Wraps after the last point, so the escort loops its path. For example, with 3 points
            // the index goes 2 → 0.
            index = (index + 1) % binding.pathPoints.size();
            ESCORT_WAYPOINT_INDEX.put(binding.entityId, index);
            waypoint = binding.pathPoints.get(index);
        }
        // Targets the block centre horizontally at speed 1.0. The order is reissued every second,
        // so a mob pushed off course recovers on the next pass.
        mob.m_21573_().m_26519_(waypoint.m_123341_() + 0.5, waypoint.m_123342_(), waypoint.m_123343_() + 0.5, 1.0);
    }

    /** Points an idle guard at the first nearby monster. */
    private static void tickGuard(MinecraftServer server, CoreNpcBinding binding) {
        if (!(findEntity(server, binding.entityId) instanceof Mob mob) || !mob.m_6084_()) {
            return;
        }

        // Keep an existing live target.
        if (mob.m_5448_() != null && mob.m_5448_().m_6084_()) {
            return;
        }

        if (!(mob.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        // Box around the guard grown by the radius on all sides; only Monster instances are
        // returned.
        List<Monster> nearby = level.m_45976_(Monster.class, mob.m_20191_().m_82400_(GUARD_AGGRO_RADIUS));
        // A guard that is itself a monster must not pick itself as target.
        nearby.remove(mob);
        if (!nearby.isEmpty()) {
            // Takes the first entry the level query returned, which is not necessarily the nearest
            // monster.
            mob.m_6710_(nearby.get(0));
        }
    }
}
