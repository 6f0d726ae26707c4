/*
 * On the server, a right-click on a non-player living entity that has dialogue cancels the normal
 * interaction. It then sends the player the text of node 0 and its three response texts, tagged
 * with the target's UUID and node index 0. Players holding the quest wand in their main hand are
 * skipped, so the wand keeps its own click handling.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.network.packets.S2CShowNpcDialogueNodePacket;
import com.example.enderchestclone.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class NpcDialogueRuntimeEvents {
    private NpcDialogueRuntimeEvents() {
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Only the server side reads dialogue data and sends the packet.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Admin tools keep their own click behavior; don't hijack them with dialogue.
        if (isWand(player)) {
            return;
        }

        if (!(event.getTarget() instanceof LivingEntity target) || target instanceof Player) {
            return;
        }

        NpcDialogueData data = NpcDialogueData.get(target);
        if (!data.hasAnyDialogue()) {
            return;
        }

        // Cancelled only once dialogue is known to exist, so the target's own interaction runs as
        // usual on entities without dialogue.
        event.setCanceled(true);

        NpcDialogueData.Node startNode = data.nodes[0];
        // Empty response texts are copied as well, so the array always has RESPONSE_COUNT entries
        // in slot order.
        String[] responseTexts = new String[NpcDialogueData.RESPONSE_COUNT];
        for (int i = 0; i < NpcDialogueData.RESPONSE_COUNT; i++) {
            responseTexts[i] = startNode.responses[i].text;
        }

        S2CShowNpcDialogueNodePacket.sendTo(player, target.m_20148_(), 0, startNode.text, responseTexts);
    }

    private static boolean isWand(ServerPlayer player) {
        // Checks the main hand only; holding the wand in the off hand does not suppress dialogue.
        return player.m_21205_().m_41720_() == ModItems.QUEST_WAND.get();
    }
}
