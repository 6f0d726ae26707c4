package com.example.enderchestclone.core;

import com.example.enderchestclone.network.packets.S2CSyncDialogueMakerPacket;
import com.example.enderchestclone.registry.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Shift+right-clicking an entity with {@link com.example.enderchestclone.registry.ModItems#DIALOGUE_MAKER}
 * (permission level 2 required) opens the dialogue editor for that entity's
 * {@link CoreNpcBinding}. The entity must already be bound to a quest objective
 * ({@link QuestRuntimeEvents#findBindingForEntity}); this item doesn't create the binding.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class DialogueMakerEvents {

    private DialogueMakerEvents() {}

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The item of the clicking hand, as the click fires once per hand.
        if (!player.m_6144_() || event.getItemStack().m_41720_() != ModItems.DIALOGUE_MAKER.get()) return;
        // Denial does not cancel the event, so the entity's own interaction still runs for players
        // without permission.
        if (!player.m_20310_(2)) {
            player.m_213846_(Component.m_237113_("You don't have permission to use this."));
            return;
        }
        // Cancelled any time the item/shift combo matched, not just for a bound entity.
        event.setCanceled(true);
        // The event has already been cancelled before this check, so this return still blocks the
        // interaction.
        if (!(player.m_9236_() instanceof ServerLevel serverLevel)) return;

        QuestRegistry registry = QuestRegistry.get(serverLevel.m_7654_().m_129783_());
        CoreNpcBinding binding = QuestRuntimeEvents.findBindingForEntity(registry, event.getTarget().m_20148_());
        if (binding == null) {
            player.m_213846_(Component.m_237113_("This entity isn't bound to a quest objective yet - use the Quest Wand's NPC mode to bind it first."));
            return;
        }
        // The entity id from the binding is sent alongside the binding itself.
        S2CSyncDialogueMakerPacket.sendTo(player, binding.entityId, binding);
    }
}
