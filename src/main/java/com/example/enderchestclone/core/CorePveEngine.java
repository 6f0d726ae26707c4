/*
 * Drives a PvE run by reading objective definitions from the map and keeping every piece of
 * progress in the pve maps and sets of the CoreMatch. initMatch must run first: it wipes that
 * state and unlocks the first tier. After that, tick polls presence and carry objectives each
 * server tick, while onMobDeath and the block-break handler advance kill and structure objectives
 * as events arrive. Every path ends in completeObjective, which records the completion once, pays
 * out loot and commands, and calls unlockNextTier, which is the only place objectives become
 * active. hudLines and isFullyComplete only read that state.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.block.entity.CustomSpawnerBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Runtime engine for {@code pve} maps: tiered objective progress, unlock cascades,
 * structure damage, progress lines and completion detection. All state lives on the
 * running {@link CoreMatch} (pve* fields); this class only reads the map definition.
 *
 * <p>Objective types:</p>
 * <ul>
 *   <li>{@code capture_hold} / {@code hardpoint} — party members inside the zone
 *       accumulate ticks; a hardpoint resets its progress when the zone is empty,
 *       capture_hold keeps it.</li>
 *   <li>{@code kill_in_zone} / {@code kill_boss} — mob deaths inside the zone (of the
 *       target entity type, if set) count against {@code requiredKills}.</li>
 *   <li>{@code capture_return} — a party member entering the zone picks up the objective
 *       (carry state dies with the carrier); capture ticks accumulate inside the
 *       return zone while the carrier stands there.</li>
 *   <li>{@code destroy_structure} — block breaks inside the zone chip the HP bar.</li>
 * </ul>
 *
 * <p>Tier unlocking: when the unlocked objectives have no incomplete required one, every
 * entry with the lowest not yet unlocked {@code order} unlocks; unlocking force-activates
 * the entry's linked spawner. The run is complete when all required objectives are.</p>
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class CorePveEngine {

    private CorePveEngine() {
    }

    /** Fresh PvE run state and the first tier unlock. */
    static void initMatch(CoreMatch match, CoreMap map, MinecraftServer server) {
        // Each map is cleared before unlocking, because unlockNextTier treats any id already in
        // pveUnlockedObjectives as unlocked, and stale completions from an earlier run would skip
        // tiers.
        match.pveUnlockedObjectives.clear();
        match.pveCompletedObjectives.clear();
        match.pveCaptureTicks.clear();
        match.pveStructureHp.clear();
        match.pveKillCount.clear();
        match.pveCarriers.clear();
        unlockNextTier(match, map, server);
    }

    /** Server tick: advances the polled presence and carry objectives. */
    static void tick(CoreMatch match, CoreMap map, ServerLevel overworld) {
        // Iterates the map's list, not the match set, so when a completion here unlocks entries
        // that come later in the list, those entries are already polled in the same pass.
        for (CorePveObjective objective : map.pveObjectives) {
            if (!match.pveUnlockedObjectives.contains(objective.id)
                || match.pveCompletedObjectives.contains(objective.id)) {
                continue;
            }
            switch (objective.type) {
                // Only hardpoint passes true, so only hardpoint drops its accumulated ticks when
                // the zone empties.
                case "capture_hold", "hardpoint" ->
                    tickPresence(match, map, overworld, objective,
                        objective.type.equals("hardpoint"));
                case "capture_return" ->
                    tickCaptureReturn(match, map, overworld, objective);
                default -> {
                    // Kill/destroy objectives are event-driven, no polling needed.
                }
            }
        }
    }

    /** True once every required objective is complete. */
    static boolean isFullyComplete(CoreMatch match, CoreMap map) {
        // Optional objectives are ignored, and a map with no required objectives counts as
        // complete at once.
        for (CorePveObjective objective : map.pveObjectives) {
            if (objective.required && !match.pveCompletedObjectives.contains(objective.id)) {
                return false;
            }
        }
        return true;
    }

    /** A dying party member drops off any capture carry. */
    static void onPlayerDeath(CoreMatch match, UUID player) {
        // Iterates over a copy so entries can be removed from pveCarriers during the loop; one
        // player carrying several objectives drops all of them, and their capture ticks reset so
        // return progress starts over.
        for (Map.Entry<String, UUID> entry : new HashMap<>(match.pveCarriers).entrySet()) {
            if (entry.getValue().equals(player)) {
                match.pveCarriers.remove(entry.getKey());
                match.pveCaptureTicks.remove(entry.getKey());
            }
        }
    }

    /** A mob died: counts toward the first matching zone kill objective it died in. */
    static void onMobDeath(LivingEntity entity) {
        // Deaths in a level that is not a ServerLevel are ignored.
        if (!(entity.m_9236_() instanceof ServerLevel sl)) {
            return;
        }
        String dimension = sl.m_46472_().m_135782_().toString();
        BlockPos pos = entity.m_20183_();
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
        // An entity type with no registry key becomes the empty string, which can only satisfy
        // objectives with no target type.
        String entityName = entityId != null ? entityId.toString() : "";
        // Any mob death inside a matching zone counts, whoever caused it; the map data is looked
        // up again for each running match.
        for (CoreMatch match : CoreMatchManager.runningMatches()) {
            CoreMapsSavedData maps = CoreMapsSavedData.get(sl.m_7654_().m_129783_());
            CoreMap map = maps.getMap(match.mapName);
            if (map == null || !CoreGamemodes.isPve(map.gamemode)) {
                continue;
            }
            for (CorePveObjective objective : map.pveObjectives) {
                if (!(objective.type.equals("kill_in_zone")
                        || objective.type.equals("kill_boss"))
                    || !match.pveUnlockedObjectives.contains(objective.id)
                    || match.pveCompletedObjectives.contains(objective.id)) {
                    continue;
                }
                CorePveZone zone = objective.zoneId != null ? map.getPveZone(objective.zoneId) : null;
                if (zone == null || !zone.contains(map, dimension, pos)) {
                    continue;
                }
                // A null or blank target accepts every entity type; otherwise the registry id must
                // match ignoring case.
                if (objective.targetEntityType != null && !objective.targetEntityType.isBlank()
                    && !objective.targetEntityType.equalsIgnoreCase(entityName)) {
                    continue;
                }
                // merge starts a missing count at 1 and otherwise adds 1; with requiredKills 3 the
                // third death yields 3 and completes the objective.
                int kills = match.pveKillCount.merge(objective.id, 1, Integer::sum);
                if (kills >= objective.requiredKills) {
                    completeObjective(match, map, sl.m_7654_(), objective);
                }
                // Returning here leaves the whole method, so one death credits only the first
                // matching objective across all running matches.
                return;
            }
        }
    }

    /** A party member broke a block inside a {@code destroy_structure} zone. */
    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        // Only server-side players count, and only toward the match they belong to while it is
        // RUNNING.
        if (!(event.getPlayer() instanceof ServerPlayer player)) {
            return;
        }
        CoreMatch match = CoreMatchManager.findMatchOf(player.m_20148_());
        if (match == null || match.state != CoreMatch.State.RUNNING) {
            return;
        }
        MinecraftServer server = player.m_20194_();
        if (server == null) {
            return;
        }
        CoreMapsSavedData maps = CoreMapsSavedData.get(server.m_129783_());
        CoreMap map = maps.getMap(match.mapName);
        if (map == null || !CoreGamemodes.isPve(map.gamemode)) {
            return;
        }
        // The dimension comes from the breaking player's level, the same string form the zone
        // check uses elsewhere.
        String dimension = player.m_9236_().m_46472_().m_135782_().toString();
        BlockPos pos = event.getPos();
        for (CorePveObjective objective : map.pveObjectives) {
            if (!objective.type.equals("destroy_structure")
                || !match.pveUnlockedObjectives.contains(objective.id)
                || match.pveCompletedObjectives.contains(objective.id)) {
                continue;
            }
            CorePveZone zone = objective.zoneId != null ? map.getPveZone(objective.zoneId) : null;
            if (zone == null || !zone.contains(map, dimension, pos)) {
                continue;
            }
            // HP is seeded with structureMaxHp when the objective unlocks, so each break subtracts
            // 1 from that value.
            int hp = match.pveStructureHp.merge(objective.id, -1, Integer::sum);
            // Announces at multiples of ten and at 5 or below: from 30 HP, breaks announce 20, 10,
            // 5, 4, 3, 2 and 1, and the break that reaches 0 completes instead.
            if (hp > 0 && (hp <= 5 || hp % 10 == 0)) {
                CoreMatchManager.broadcastToMatch(match,
                    Component.m_237113_(
                        objective.name + ": " + hp + " HP remaining!"));
            }
            if (hp <= 0) {
                completeObjective(match, map, server, objective);
            }
            // One break chips only the first matching structure objective; the break event itself
            // is left to proceed.
            return;
        }
    }

    // ========================================================================
    // Objective mechanics
    // ========================================================================

    private static void tickPresence(CoreMatch match, CoreMap map, ServerLevel overworld,
                                     CorePveObjective objective, boolean resetOnEmpty) {
        MinecraftServer server = overworld.m_7654_();
        if (server == null) {
            return;
        }
        CorePveZone zone = objective.zoneId != null ? map.getPveZone(objective.zoneId) : null;
        if (zone == null) {
            return;
        }
        // Presence is yes or no: one tick is added per server tick however many members stand
        // inside, so more players do not capture faster.
        boolean anyInside = false;
        for (UUID id : CoreMatchManager.allPlayers(match)) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            // Offline members are skipped. Positions are tested against the member's own dimension id.
            if (p != null && zone.contains(map,
                p.m_9236_().m_46472_().m_135782_().toString(), p.m_20183_())) {
                anyInside = true;
                break;
            }
        }
        if (anyInside) {
            int ticks = match.pveCaptureTicks.merge(objective.id, 1, Integer::sum);
            // captureSeconds is converted at 20 ticks per second; 30 seconds needs 600 ticks of
            // presence.
            if (ticks >= objective.captureSeconds * 20) {
                completeObjective(match, map, server, objective);
            }
        } else if (resetOnEmpty) {
            match.pveCaptureTicks.remove(objective.id);
        }
    }

    private static void tickCaptureReturn(CoreMatch match, CoreMap map, ServerLevel overworld,
                                          CorePveObjective objective) {
        MinecraftServer server = overworld.m_7654_();
        if (server == null) {
            return;
        }
        CorePveZone captureZone = objective.zoneId != null ? map.getPveZone(objective.zoneId) : null;
        CorePveZone returnZone = objective.returnZoneId != null
            ? map.getPveZone(objective.returnZoneId) : null;
        // Both zones must resolve, or the objective never advances.
        if (captureZone == null || returnZone == null) {
            return;
        }
        UUID carrier = match.pveCarriers.get(objective.id);
        if (carrier == null) {
            // Pickup: first party member inside the capture zone takes it.
            for (UUID id : CoreMatchManager.allPlayers(match)) {
                ServerPlayer p = server.m_6846_().m_11259_(id);
                if (p != null && captureZone.contains(map, p.m_9236_().m_46472_().m_135782_().toString(), p.m_20183_())) {
                    match.pveCarriers.put(objective.id, id);
                    CoreMatchManager.broadcastToMatch(match,
                        Component.m_237113_(
                            p.m_36316_().getName() + " picked up the objective: "
                                + objective.name + "!"));
                    return;
                }
            }
            return;
        }
        ServerPlayer cp = server.m_6846_().m_11259_(carrier);
        // A carrier who went offline or is no longer in the match loses the carry, and capture
        // progress resets.
        if (cp == null || !match.contains(carrier)) {
            match.pveCarriers.remove(objective.id);
            match.pveCaptureTicks.remove(objective.id);
            return;
        }
        // Unlike capture_hold, leaving the return zone discards the accumulated ticks, so the
        // carrier must stay captureSeconds without a break.
        if (returnZone.contains(map, cp.m_9236_().m_46472_().m_135782_().toString(), cp.m_20183_())) {
            int ticks = match.pveCaptureTicks.merge(objective.id, 1, Integer::sum);
            if (ticks >= objective.captureSeconds * 20) {
                completeObjective(match, map, server, objective);
            }
        } else {
            match.pveCaptureTicks.remove(objective.id);
        }
    }

    // ========================================================================
    // Completion + tier unlocking
    // ========================================================================

    private static void completeObjective(CoreMatch match, CoreMap map, MinecraftServer server,
                                          CorePveObjective objective) {
        // Set.add returns false for an id already present, so late events or ticks after
        // completion do nothing.
        if (!match.pveCompletedObjectives.add(objective.id)) {
            return;
        }
        // Clearing progress and carrier here keeps the carrier-death and HUD paths from acting on
        // a finished objective.
        match.pveCaptureTicks.remove(objective.id);
        match.pveCarriers.remove(objective.id);
        String verb = objective.type.equals("kill_boss")
            ? "Boss defeated" : "Objective complete";
        CoreMatchManager.broadcastToMatch(match,
            Component.m_237113_(verb + ": " + objective.name + "!"));
        // Reward loot for every online party member; overflow is dropped.
        if (objective.rewardLootTable != null) {
            for (UUID id : CoreMatchManager.allPlayers(match)) {
                ServerPlayer p = server.m_6846_().m_11259_(id);
                if (p == null) {
                    continue;
                }
                // The table is rolled inside the player loop, so each online member gets an
                // independent roll.
                for (ItemStack st
                    : QuestLootRoller.roll(objective.rewardLootTable)) {
                    if (!p.m_150109_().m_36054_(st.m_41777_())) {
                        p.m_36176_(st.m_41777_(), false);
                    }
                }
            }
        }
        // Commands run before the next tier unlocks, so the completion message and command effects
        // come before any New objective announcements.
        runOnCompleteCommands(server, match, objective);
        unlockNextTier(match, map, server);
    }

    /**
     * One call unlocks at most one tier; a tier whose entries are all optional lets the following
     * tier unlock on the next completion of any objective.
     */
    private static void unlockNextTier(CoreMatch match, CoreMap map, MinecraftServer server) {
        // The next tier waits while an unlocked required objective is still incomplete.
        for (CorePveObjective objective : map.pveObjectives) {
            if (match.pveUnlockedObjectives.contains(objective.id) && objective.required
                && !match.pveCompletedObjectives.contains(objective.id)) {
                return;
            }
        }
        // Finds the lowest order among objectives not yet unlocked; with orders 0, 0, 1 and 2, the
        // first call unlocks both order-0 entries, and order 1 waits until the required ones among
        // them are complete.
        int nextOrder = Integer.MAX_VALUE;
        for (CorePveObjective objective : map.pveObjectives) {
            if (!match.pveUnlockedObjectives.contains(objective.id) && objective.order < nextOrder) {
                nextOrder = objective.order;
            }
        }
        if (nextOrder == Integer.MAX_VALUE) {
            return; // Everything already unlocked.
        }
        for (CorePveObjective objective : map.pveObjectives) {
            if (objective.order != nextOrder || match.pveUnlockedObjectives.contains(objective.id)) {
                continue;
            }
            match.pveUnlockedObjectives.add(objective.id);
            // Structure HP is seeded at unlock so the block-break handler counts down from
            // structureMaxHp.
            if (objective.type.equals("destroy_structure")) {
                match.pveStructureHp.put(objective.id, objective.structureMaxHp);
            }
            activateLinkedSpawner(server, map, objective);
            CoreMatchManager.broadcastToMatch(match,
                Component.m_237113_("New objective: " + objective.name));
        }
    }

    /** Force the entry's linked spawner on. */
    private static void activateLinkedSpawner(MinecraftServer server, CoreMap map, CorePveObjective objective) {
        if (objective.linkedSpawnerPos == null) {
            return;
        }
        ServerLevel level = resolveLevel(server, map, objective);
        // Does nothing unless the block entity at the position is a CustomSpawnerBlockEntity.
        if (level.m_7702_(objective.linkedSpawnerPos)
            instanceof CustomSpawnerBlockEntity spawner) {
            spawner.setForcedActive(true);
        }
    }

    private static ServerLevel resolveLevel(MinecraftServer server, CoreMap map, CorePveObjective objective) {
        CorePveZone zone = objective.zoneId != null ? map.getPveZone(objective.zoneId) : null;
        // The level comes from the first dimension of the objective's zone; with no zone the
        // overworld id is used.
        String dimension = zone != null ? zone.firstDimension(map) : "minecraft:overworld";
        ResourceKey<Level> key =
            ResourceKey.m_135785_(
                Registries.f_256858_,
                new ResourceLocation(dimension));
        ServerLevel level = server.m_129880_(key);
        // An id with no loaded level falls back to server.m_129783_(), the same level the saved
        // map data is read from.
        return level != null ? level : server.m_129783_();
    }

    private static void runOnCompleteCommands(MinecraftServer server, CoreMatch match, CorePveObjective objective) {
        if (objective.onCompleteCommands.isEmpty()) {
            return;
        }
        // The whole command list runs once per online member, so a command without %player% still
        // runs once for each of them.
        for (UUID id : CoreMatchManager.allPlayers(match)) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p == null) {
                continue;
            }
            // The source is rebuilt for each member from that member's entity, position and level.
            CommandSourceStack source = server.m_129893_()
                .m_81325_(4)
                .m_81329_(p)
                .m_81348_(p.m_20182_())
                .m_81327_(p.m_284548_());
            for (String raw : objective.onCompleteCommands) {
                // Placeholders are replaced in order: for a member named Steve, give %player%
                // diamond becomes give Steve diamond.
                String command = raw.replace("%player%", p.m_36316_().getName())
                    .replace("%map%", match.mapName)
                    .replace("%objectiveid%", objective.id);
                try {
                    server.m_129892_().m_230957_(source, command);
                } catch (RuntimeException e) {
                    p.m_213846_(Component.m_237113_(
                        "PvE objective command hook failed: " + command + " (" + e.getMessage() + ")"));
                }
            }
        }
    }

    // ========================================================================
    // HUD
    // ========================================================================

    /** The live progress lines of the active objectives. */
    static List<String> hudLines(CoreMatch match, CoreMap map) {
        List<String> lines = new ArrayList<>();
        for (CorePveObjective objective : map.pveObjectives) {
            // Only active objectives are shown: unlocked and not yet completed.
            if (!match.pveUnlockedObjectives.contains(objective.id)
                || match.pveCompletedObjectives.contains(objective.id)) {
                continue;
            }
            String progress = switch (objective.type) {
                case "capture_hold", "hardpoint",
                    "capture_return" ->
                    (match.pveCaptureTicks.getOrDefault(objective.id, 0) / 20) + "/"
                        + objective.captureSeconds + "s";
                case "kill_in_zone", "kill_boss" ->
                    match.pveKillCount.getOrDefault(objective.id, 0) + "/" + objective.requiredKills;
                case "destroy_structure" ->
                    Math.max(0, match.pveStructureHp.getOrDefault(objective.id,
                        objective.structureMaxHp)) + " HP";
                default -> "";
            };
            // Optional objectives get a (side) suffix, for example Gate (side): 12 HP.
            lines.add(objective.name + (objective.required ? "" : " (side)") + ": " + progress);
        }
        return lines;
    }

}
