package com.example.enderchestclone.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Periodically polls every CORE trigger room's zone against each player, and fires
 * the room's {@link CoreTriggerRoom#commands} for anyone who has just entered one they
 * weren't already inside at the last poll.
 *
 * <p>Also enforces a room's level gate: if a room has {@link CoreTriggerRoom#levelGateEnabled}
 * and the player's level is below {@link CoreTriggerRoom#requiredLevel}, the player is sent
 * back to the last position they were allowed to be in and shown a message - unless they're
 * in creative or spectator.
 *
 * <p>Polled on {@link TickEvent.PlayerTickEvent} (every 10 ticks).
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class RoomTriggerEvents {
    private RoomTriggerEvents() {}

    /** Ticks seen per player, so each player is polled every 10 of their own ticks. */
    private static final Map<UUID, Integer> CHECK_COUNTERS = new HashMap<>();
    /** Room IDs each player was inside during the last completed poll. */
    private static final Map<UUID, Set<String>> PLAYERS_INSIDE = new HashMap<>();
    /** The last position each player was allowed to be in (not inside any gated room they
     *  couldn't legitimately enter) - where a level-gated entry attempt rolls the player
     *  back to. */
    private static final Map<UUID, BlockPos> LAST_SAFE_POS = new HashMap<>();

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase counts, so each tick advances the counter once.
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // The first call yields 1, so the first poll happens on the player's 10th tick, then on
        // the 20th, and so on.
        int checkCounter = CHECK_COUNTERS.merge(player.m_20148_(), 1, Integer::sum);
        if (checkCounter % 10 != 0) return;

        CoreTriggerRoomSavedData data = CoreTriggerRoomSavedData.get(player.m_284548_().m_7654_().m_129783_());
        // With no rooms, this returns before the membership set is touched, so the previous poll's
        // set is kept.
        if (data.getRooms().isEmpty()) return;

        String dim = player.m_9236_().m_46472_().m_135782_().toString();
        // The stored set is reused and overwritten at the end rather than replaced.
        Set<String> currentlyInside = PLAYERS_INSIDE.computeIfAbsent(player.m_20148_(), k -> new HashSet<>());
        Set<String> nowInside = new HashSet<>();
        boolean blockedFromEntering = false;

        for (CoreTriggerRoom room : data.getRooms().values()) {
            if (room.zone.pos1 == null || room.zone.pos2 == null) continue;
            // The dimension string is built the same way RoomToolEvents records it, so a plain
            // string comparison is enough.
            if (!dim.equals(room.zone.dimension)) continue;
            if (!room.zone.contains(player.m_20183_())) continue;

            // Level gate check - a blocked player is not counted as inside this room.
            if (room.levelGateEnabled && !player.m_7500_() && !player.m_5833_()) {
                // Progression data is read only for gated rooms whose gate applies, so ungated
                // rooms cost no lookup.
                int playerLevel = PlayerProgressionSavedData.get(player.m_284548_().m_7654_().m_129783_())
                        .getLevel(player.m_20148_());
                if (playerLevel < room.requiredLevel) {
                    blockedFromEntering = true;
                    // Skipping nowInside means the room's commands fire later, once the player
                    // enters with a high enough level.
                    continue;
                }
            }

            nowInside.add(room.id);
            // Commands fire only on the outside-to-inside transition. Staying inside fires
            // nothing, and leaving and re-entering fires them again.
            if (!currentlyInside.contains(room.id)) {
                runCommands(player, room);
            }
        }

        if (blockedFromEntering) {
            BlockPos safe = LAST_SAFE_POS.get(player.m_20148_());
            // With no safe position recorded yet, the player is not moved and only the message is
            // sent. The message repeats on every poll while the player stays blocked.
            if (safe != null) {
                // Adding 0.5 centres the player on the block horizontally, and y stays at the
                // block's base.
                player.m_6021_(safe.m_123341_() + 0.5D, safe.m_123342_(), safe.m_123343_() + 0.5D);
            }
            player.m_213846_(Component.m_237113_("You need a higher level to enter this area."));
        } else {
            // The safe position updates only on unblocked polls, so it is at most 10 ticks old.
            LAST_SAFE_POS.put(player.m_20148_(), player.m_20183_());
        }

        currentlyInside.clear();
        currentlyInside.addAll(nowInside);
    }

    private static void runCommands(ServerPlayer player, CoreTriggerRoom room) {
        if (room.commands.isEmpty()) return;
        MinecraftServer server = player.m_20194_();
        if (server == null) return;
        // This source is built once and reused for every command of this room.
        CommandSourceStack source = server.m_129893_()
                .m_81325_(4)
                .m_81329_(player)
                .m_81348_(player.m_20182_())
                .m_81327_(player.m_284548_());
        for (String raw : room.commands) {
            // The placeholders are replaced literally. For player Sam in room vault, "say %player%
            // entered %room%" becomes "say Sam entered vault".
            String command = raw
                    .replace("%player%", player.m_36316_().getName())
                    .replace("%room%", room.id);
            // A failing command is reported to the player, and the remaining commands still run.
            try {
                server.m_129892_().m_230957_(source, command);
            } catch (RuntimeException e) {
                player.m_213846_(Component.m_237113_("Room \"" + room.id + "\" command hook failed: " + command + " (" + e.getMessage() + ")"));
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // A safe position recorded in another dimension does not apply in the new one.
        LAST_SAFE_POS.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Dropping all per-player state means a player who relogs starts a fresh counter. Their
        // first poll then treats every zone they stand in as newly entered and runs its commands.
        PLAYERS_INSIDE.remove(event.getEntity().m_20148_());
        LAST_SAFE_POS.remove(event.getEntity().m_20148_());
        CHECK_COUNTERS.remove(event.getEntity().m_20148_());
    }
}
