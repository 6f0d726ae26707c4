/*
 * When the client logs out, resets the match HUD and match status state so values from the session
 * just left are not carried into the next one.
 */
package com.example.enderchestclone.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enderchestclone", value = Dist.CLIENT)
public final class ClientSessionResetEvents {
    private ClientSessionResetEvents() {
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientMatchHudState.clear();
        ClientMatchStatusState.clear();
    }
}
