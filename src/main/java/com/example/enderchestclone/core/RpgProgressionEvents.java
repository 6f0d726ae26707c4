package com.example.enderchestclone.core;

import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.S2CXpPopupPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Server-side progression listeners: XP and kill counting for mob kills, and
 * death counting for players, both only for players in RPG mode.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class RpgProgressionEvents {
    private RpgProgressionEvents() {}

    /**
     * Single death handler: player deaths go to the death counter, every other
     * entity death is treated as a possible mob kill.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Every Player death goes to onPlayerDeath, so a player killed by another player never
        // earns kill XP.
        if (event.getEntity() instanceof Player) {
            onPlayerDeath(event);
        } else {
            onMobKilled(event);
        }
    }

    private static void onMobKilled(LivingDeathEvent event) {
        // Only deaths credited to a server player count as kills.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)) return;
        if (!RpgModeState.isRpgMode(killer.m_20148_())) return;

        // Progression is always stored in the overworld, whatever dimension the kill happened in.
        RpgProgressionSavedData progression = RpgProgressionSavedData.get(
                killer.m_284548_().m_7654_().m_129783_());
        // The level is read before the XP is added, so comparing it with the level after detects a
        // level-up.
        int levelBefore = progression.getLevel(killer.m_20148_());
        // Flat 50 XP per mob kill.
        progression.recordKill(killer.m_20148_());
        int xp = 50;
        int levelAfter = progression.addXp(killer.m_20148_(), xp);
        ModNetworking.CHANNEL.send(PacketDistributor.PLAYER.with(() -> killer),
                new S2CXpPopupPacket(xp, false, levelAfter > levelBefore, levelAfter));
    }

    private static void onPlayerDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        if (!RpgModeState.isRpgMode(victim.m_20148_())) return;
        // Deaths during a match are not counted here.
        if (com.example.enderchestclone.core.CoreMatchManager.isInMatch(victim.m_20148_())) return;
        RpgProgressionSavedData.get(victim.m_284548_().m_7654_().m_129783_())
                .recordDeath(victim.m_20148_());
    }
}
