/*
 * At the end of each client tick, sends one loadout-open request per press of the loadout key and
 * flips the match HUD visibility per press of the toggle key. It then advances the dialogue state.
 */
package com.example.enderchestclone.client;

import com.example.enderchestclone.network.ModNetworking;
import com.example.enderchestclone.network.packets.C2SOpenLoadoutPacket;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enderchestclone", value = Dist.CLIENT)
public final class ModKeyMappingHandler {
    private ModKeyMappingHandler() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Handles input only once per tick, since the event fires in both the start and end
        // phases.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Each true result from the mapping sends its own packet, so several presses within one
        // tick are not merged.
        while (ModKeyMappings.OPEN_LOADOUT.m_90859_()) {
            ModNetworking.CHANNEL.sendToServer(new C2SOpenLoadoutPacket());
        }
        while (ModKeyMappings.TOGGLE_MATCH_HUD.m_90859_()) {
            ClientMatchHudState.toggleHiddenByPlayer();
        }
        ClientDialogueState.tick();
    }
}
