/*
 * Reacts to player ticks and entity right-clicks on the server and turns them into quest progress
 * through QuestRegistry and QuestObjectiveEngine.tryComplete. Every ten ticks, onPlayerTick checks
 * IN_PROGRESS quests for zone objectives that contain the player's block position. Right-clicking
 * an entity finds the first NPC binding for it in quest creation order, then sends dialogue and
 * offers, opens a vendor shop, or completes a target objective, cancelling the event only if one
 * of these happened. startQuestForPlayer sets the status, wipes earlier objective marks and then
 * runs the quest's start commands, in that order.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.network.packets.S2CNpcShopPacket;
import com.example.enderchestclone.network.packets.S2COfferQuestsPacket;
import com.example.enderchestclone.network.packets.S2CShowDialoguePacket;
import com.example.enderchestclone.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Drives the runtime side of quests: NPC interactions and zone polling. Block-trigger events are
 * owned by {@link QuestTriggerEvents}.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class QuestRuntimeEvents {

    /**
     * Only static event handlers and helpers live here, so instances are not needed.
     */
    private QuestRuntimeEvents() {
    }

    /** Zone objectives poll player position every 10 game ticks. */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The END phase and the ServerPlayer check restrict polling to the server side, after the
        // tick has updated the player.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (player.m_9236_().m_46467_() % 10 != 0) {
            return;
        }
        QuestRegistry registry = QuestRegistry.get(player.m_284548_().m_7654_().m_129783_());
        // The level's dimension key as a string, compared to zone.dimension so a zone only counts
        // in its own dimension.
        String dimension = player.m_9236_().m_46472_().m_135782_().toString();
        for (CoreQuest quest : registry.getQuests().values()) {
            // Only quests the player has IN_PROGRESS are polled; NOT_STARTED, COMPLETED and FAILED
            // quests are skipped.
            if (!QuestRegistry.IN_PROGRESS.equals(registry.getStatus(player.m_20148_(), quest.id))) {
                continue;
            }
            for (CoreObjective objective : quest.objectives) {
                if (objective.zone == null || !dimension.equals(objective.zone.dimension)) {
                    continue;
                }
                // Already completed objectives are skipped so a player standing in the zone does
                // not call tryComplete every poll.
                if (registry.isObjectiveComplete(player.m_20148_(), quest.id, objective.id)) {
                    continue;
                }
                if (objective.zone.contains(player.m_20183_())) {
                    QuestObjectiveEngine.tryComplete(player.m_20194_(), player, quest, objective.id);
                }
            }
        }
    }

    /** Right-clicking a bound NPC delivers its per-state dialogue. Skipped while holding the wand. */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // The click fires once per hand; the NPC answers the main hand's only.
        if (!(event.getEntity() instanceof ServerPlayer player) || isWand(player)
                || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        QuestRegistry registry = QuestRegistry.get(player.m_284548_().m_7654_().m_129783_());
        UUID targetId = event.getTarget().m_20148_();
        // Quests are scanned in creation order, and the first binding whose entity id matches is
        // the only one handled.
        for (CoreQuest quest : registry.getQuests().values()) {
            for (CoreObjective objective : quest.objectives) {
                for (CoreNpcBinding binding : objective.npcBindings) {
                    if (!binding.entityId.equals(targetId)) {
                        continue;
                    }
                    boolean handledSomething = false;
                    String status = registry.getStatus(player.m_20148_(), quest.id);
                    // Dialogue is keyed by the player's status for this quest, e.g. IN_PROGRESS
                    // picks the lines authored for a quest in progress.
                    List<String> lines = binding.dialogueByQuestState.get(status);
                    if (lines != null && !lines.isEmpty()) {
                        S2CShowDialoguePacket.sendTo(player, lines, false);
                        // NPC 提供可接任务 → 下发给客户端
                        sendOfferableQuests(registry, player, binding);
                        handledSomething = true;
                    }
                    if ("vendor".equals(binding.role) && !binding.vendorItems.isEmpty()) {
                        S2CNpcShopPacket.sendTo(player, targetId, binding);
                        handledSomething = true;
                    }
                    // 目标型 NPC：交谈即判定（仅在 IN_PROGRESS 且尚未完成时）
                    if ("target".equals(binding.role) && QuestRegistry.IN_PROGRESS.equals(status)
                            && !registry.isObjectiveComplete(player.m_20148_(), quest.id, objective.id)) {
                        QuestObjectiveEngine.tryComplete(player.m_20194_(), player, quest, objective.id);
                        handledSomething = true;
                    }
                    if (handledSomething) {
                        // When nothing was handled the event stays uncanceled and the click
                        // proceeds normally.
                        event.setCanceled(true);
                    }
                    // Returning after the first match means later bindings for the same entity in
                    // other quests or objectives are never consulted.
                    return;
                }
            }
        }
    }

    /**
     * 该 NPC 提供的、玩家尚未开始的任务 → 下发接取窗。
     */
    private static void sendOfferableQuests(QuestRegistry registry, ServerPlayer player, CoreNpcBinding binding) {
        // An empty offer list exits early, so no packet is built.
        if (binding.offerQuestIds.isEmpty()) {
            return;
        }
        List<S2COfferQuestsPacket.Offer> offers = new ArrayList<>();
        for (String questId : binding.offerQuestIds) {
            CoreQuest offeredQuest = registry.getQuest(questId);
            // Unknown quest ids and quests the player has already started, finished or failed are
            // left out.
            if (offeredQuest != null && QuestRegistry.NOT_STARTED.equals(registry.getStatus(player.m_20148_(), questId))) {
                offers.add(new S2COfferQuestsPacket.Offer(questId, offeredQuest.name, offeredQuest.description));
            }
        }
        // A packet is sent only when at least one quest qualifies.
        if (!offers.isEmpty()) {
            S2COfferQuestsPacket.sendTo(player, offers);
        }
    }

    /** Start a quest for a player: set IN_PROGRESS, fresh objective progress, run onStart commands. */
    public static void startQuestForPlayer(MinecraftServer server, ServerPlayer player, CoreQuest quest) {
        QuestRegistry registry = QuestRegistry.get(player.m_284548_().m_7654_().m_129783_());
        // Status is set before the reset and the commands, so they run with the quest already
        // IN_PROGRESS.
        registry.setStatus(player.m_20148_(), quest.id, QuestRegistry.IN_PROGRESS);
        // Clearing completed and failed marks means a restarted quest begins with every objective
        // open again.
        registry.resetObjectiveProgress(player.m_20148_(), quest.id);
        QuestCommandExecutor.runAll(server, player, quest, null, quest.onStartCommands);
    }

    /** @return the first NPC binding referencing this entity, or null. */
    @Nullable
    public static CoreNpcBinding findBindingForEntity(QuestRegistry registry, UUID entityId) {
        // Uses the same creation-order scan as onEntityInteract, so both resolve a shared entity
        // to the same binding.
        for (CoreQuest quest : registry.getQuests().values()) {
            for (CoreObjective objective : quest.objectives) {
                for (CoreNpcBinding binding : objective.npcBindings) {
                    if (binding.entityId.equals(entityId)) {
                        return binding;
                    }
                }
            }
        }
        return null;
    }

    /** Delegates to {@link QuestObjectiveEngine#tryComplete}. */
    public static boolean tryCompleteObjective(MinecraftServer server, ServerPlayer player,
            CoreQuest quest, String objectiveId) {
        return QuestObjectiveEngine.tryComplete(server, player, quest, objectiveId);
    }

    private static boolean isWand(ServerPlayer player) {
        return player.m_21205_().m_41720_() == ModItems.QUEST_WAND.get();
    }
}
