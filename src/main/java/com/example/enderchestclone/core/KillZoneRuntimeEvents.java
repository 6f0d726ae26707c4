package com.example.enderchestclone.core;

import com.example.enderchestclone.network.packets.S2CKillZoneWarningPacket;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Periodically evaluates all configured kill zones against every loaded player
 * and mob in the zone's dimension and kills anything that isn't inside the
 * zone's bounds.
 *
 * <p>Runs once per second (every 20th server tick) rather than per tick.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class KillZoneRuntimeEvents {

    private KillZoneRuntimeEvents() {
    }

    private static int tickCounter = 0;

    /**
     * Per-zone, per-player countdown seconds remaining. Cleared when the player
     * is back inside the zone, is killed for running out, or logs out.
     */
    private static final Map<String, Map<UUID, Integer>> PLAYER_COUNTDOWNS = new HashMap<>();

    /**
     * Per-zone, per-mob countdown seconds remaining. Cleared when the mob is back
     * inside the zone, is killed for running out, or leaves the level.
     */
    private static final Map<String, Map<UUID, Integer>> MOB_COUNTDOWNS = new HashMap<>();

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase counts, so each server tick adds one to the counter.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // With 20 ticks per second this runs once per second, so countdown values are in whole
        // seconds.
        if (++tickCounter % 20 != 0) {
            return; // evaluate once per second, not per tick
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return;
        }

        KillZoneSavedData data = KillZoneSavedData.get(server.m_129783_());
        if (data.getZones().isEmpty()) {
            return;
        }

        for (ServerLevel level : server.m_129785_()) {
            String dim = level.m_46472_().m_135782_().toString();

            for (KillZone kz : data.getZones().values()) {
                // A zone stays inactive until both corners are set.
                if (kz.zone.pos1 == null || kz.zone.pos2 == null) {
                    continue;
                }
                // Zones of other dimensions are skipped. An entity outside two zones of its
                // dimension is checked by each, with a separate countdown for each zone.
                if (!dim.equals(kz.zone.dimension)) {
                    continue;
                }

                for (ServerPlayer player : level.m_6907_()) {
                    checkPlayer(kz, player);
                }

                for (Entity entity : level.m_8583_()) {
                    if (entity instanceof Mob mob) {
                        checkMob(kz, mob);
                    }
                }
            }
        }
    }

    /**
     * Handles players: timer (if instant kill is off) or instant kill, with the
     * warning HUD kept in sync.
     */
    private static void checkPlayer(KillZone kz, ServerPlayer player) {
        // Returns before the countdown map is touched, so a running countdown stays as it was and
        // its HUD is not cleared while the player is exempt.
        if (player.m_7500_() || player.m_5833_()) {
            return; // creative/spectator are immune to kill zones
        }
        Map<UUID, Integer> map = PLAYER_COUNTDOWNS.computeIfAbsent(kz.id, k -> new HashMap<>());
        boolean inside = kz.zone.contains(player.m_20183_());

        if (inside) {
            // Player is in the zone; stop timer and clear HUD.
            if (map.remove(player.m_20148_()) != null) {
                S2CKillZoneWarningPacket.sendTo(player, false, 0);
            }
            return;
        }

        // Player is outside the zone.
        if (kz.instaKill) {
            // Instant kill: no timer, just die immediately.
            kill(player);
        } else {
            // If player wasn't tracked yet, start their timer now.
            int remaining = map.getOrDefault(player.m_20148_(), kz.timerSeconds) - 1;

            if (remaining <= 0) {
                map.remove(player.m_20148_());
                kill(player);
                // Sent after the kill so the warning HUD does not stay up after death.
                S2CKillZoneWarningPacket.sendTo(player, false, 0);
            } else {
                map.put(player.m_20148_(), remaining);
                S2CKillZoneWarningPacket.sendTo(player, true, remaining);
            }
        }
    }

    /**
     * Shared logic for mobs: timer (if instant kill is off) or instant kill.
     * Mobs do not have a HUD so handles purely server-side.
     */
    private static void checkMob(KillZone kz, Mob mob) {
        Map<UUID, Integer> map = MOB_COUNTDOWNS.computeIfAbsent(kz.id, k -> new HashMap<>());
        boolean inside = kz.zone.contains(mob.m_20183_());

        if (inside) {
            // Mob is in the zone, stop timer.
            map.remove(mob.m_20148_());
            return;
        }


        // Mob is outside the zone.
        if (kz.instaKill) {
            kill(mob);
        } else {
            // If mob wasn't tracked yet, start their timer now.
            int remaining = map.getOrDefault(mob.m_20148_(), kz.timerSeconds) - 1;

            if (remaining <= 0) {
                map.remove(mob.m_20148_());
                kill(mob);
            } else {
                map.put(mob.m_20148_(), remaining);
            }
        }
    }

    private static void kill(LivingEntity entity) {
        MinecraftServer server = entity.m_20194_();
        // Without a server nothing happens, and the entity survives this check.
        if (server == null) {
            return;
        }
        CommandSourceStack source = server.m_129893_().m_81325_(4).m_81329_(entity).m_81324_();
        // "@s" resolves to the entity bound to the source, so only this entity is targeted.
        server.m_129892_().m_230957_(source, "kill @s");
    }

    @SubscribeEvent
    public static void onEntityLeaveLevel(EntityLeaveLevelEvent event) {
        if (event.getLevel() instanceof ServerLevel && event.getEntity() instanceof Mob mob) {
            for (Map<UUID, Integer> map : MOB_COUNTDOWNS.values()) {
                map.remove(mob.m_20148_());
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        Iterator<Map<UUID, Integer>> it = PLAYER_COUNTDOWNS.values().iterator();
        while (it.hasNext()) {
            // Only player countdowns are cleared on logout; mob countdown maps are left as they
            // are.
            it.next().remove(player.m_20148_());
        }
    }
}
