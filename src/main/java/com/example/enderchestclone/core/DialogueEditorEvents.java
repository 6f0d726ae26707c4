package com.example.enderchestclone.core;

import com.example.enderchestclone.network.packets.S2CShowDialoguePacket;
import com.example.enderchestclone.registry.ModItems;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Shift+right-clicking an entity with {@link com.example.enderchestclone.registry.ModItems#DIALOGUE_EDITOR}
 * (permission level 2 required) shows a preview of the dialogue box with sample text.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class DialogueEditorEvents {

    /** Sample text shown in the preview. */
    private static final List<String> PREVIEW_LINES = List.of("Villager: Welcome, traveler!",
            "This is a preview of the dialogue box.");

    private DialogueEditorEvents() {}

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Only the server-side event passes this check, so the client-side interaction is never
        // cancelled here.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The item of the clicking hand, as the click fires once per hand.
        if (!player.m_6144_() || event.getItemStack().m_41720_() != ModItems.DIALOGUE_EDITOR.get()) return;
        // A player without permission gets the message, but the event is not cancelled, so the
        // normal entity interaction still happens.
        if (!player.m_20310_(2)) {
            player.m_213846_(Component.m_237113_("You don't have permission to use this."));
            return;
        }
        // Cancelling stops the target entity's own interaction once the preview is shown.
        event.setCanceled(true);
        S2CShowDialoguePacket.sendTo(player, PREVIEW_LINES, true);
    }
}
