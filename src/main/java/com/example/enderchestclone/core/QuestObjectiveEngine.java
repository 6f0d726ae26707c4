package com.example.enderchestclone.core;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * The Core runtime's engine for driving objective progress: completing or
 * failing objectives, checking availability via their conditions, and
 * applying on-fail actions such as skipping, retrying or trying alternates.
 */
final class QuestObjectiveEngine {

    /**
     * Static helpers only.
     */
    private QuestObjectiveEngine() {}

    /**
     * Joins the objective's availability conditions with its availabilityLogic. An empty condition
     * list gets whatever evaluateAll returns for it.
     */
    static boolean isAvailable(ServerPlayer player, CoreQuest quest, CoreObjective objective) {
        return QuestConditionEvaluator.evaluateAll(player, quest, objective.availabilityConditions, objective.availabilityLogic);
    }

    /**
     * Completes an objective if its availability conditions currently pass and
     * it isn't already complete. Returns {@code false} without doing anything
     * if the objective is unknown, already complete or not available yet, and
     * fails it through {@link #failObjective} when a fail condition holds.
     */
    static boolean tryComplete(MinecraftServer server, ServerPlayer player, CoreQuest quest, String objectiveId) {
        // The completed check runs before availability, so a finished objective is never rewarded
        // again even when its conditions still pass.
        CoreObjective objective = quest.getObjective(objectiveId);
        if (objective == null) return false;
        QuestRegistry registry = QuestRegistry.get(player.m_284548_().m_7654_().m_129783_());
        if (registry.isObjectiveComplete(player.m_20148_(), quest.id, objective.id)) return false;
        // Any holding fail condition fails the objective instead, once until its FAILED flag is
        // cleared (a retry clears it).
        if (!objective.failConditions.isEmpty()
                && QuestConditionEvaluator.evaluateAll(player, quest, objective.failConditions, "OR")) {
            if (!registry.isObjectiveFailed(player.m_20148_(), quest.id, objective.id)) failObjective(server, player, quest, objective);
            return false;
        }
        if (!isAvailable(player, quest, objective)) return false;
        completeObjective(server, player, quest, objective);
        return true;
    }

    /**
     * No availability or duplicate check here; callers that need them go through tryComplete.
     */
    static void completeObjective(MinecraftServer server, ServerPlayer player, CoreQuest quest, CoreObjective objective) {
        QuestRegistry registry = QuestRegistry.get(player.m_284548_().m_7654_().m_129783_());
        // Recorded before commands run and before checkQuestCompletion, so the all-objectives
        // check counts this one.
        registry.markObjectiveComplete(player.m_20148_(), quest.id, objective.id);
        if (quest.debug) {
            player.m_213846_(Component.m_237113_("[quest debug] " + quest.id + ": objective \"" + objective.id + "\" completed."));
        }
        player.m_213846_(Component.m_237113_("Objective complete: " + objective.name));

        if (objective.lootTable != null) grantLoot(player, quest, objective.lootTable);
        QuestCommandExecutor.runAll(server, player, quest, objective.id, objective.onCompleteCommands);

        checkQuestCompletion(server, player, quest);
    }

    /** Marks the objective failed and applies its {@link CoreObjective#onFailAction}. */
    static void failObjective(MinecraftServer server, ServerPlayer player, CoreQuest quest, CoreObjective objective) {
        QuestRegistry registry = QuestRegistry.get(player.m_284548_().m_7654_().m_129783_());
        registry.markObjectiveFailed(player.m_20148_(), quest.id, objective.id);
        if (quest.debug) {
            player.m_213846_(Component.m_237113_("[quest debug] " + quest.id + ": objective \"" + objective.id + "\" failed -> " + objective.onFailAction));
        }

        switch (objective.onFailAction) {
            case "skipObjective" -> {
                // A skip records the objective as complete as well as failed, so it counts toward
                // quest completion.
                registry.markObjectiveComplete(player.m_20148_(), quest.id, objective.id);
                player.m_213846_(Component.m_237113_("Objective skipped: " + objective.name));
                checkQuestCompletion(server, player, quest);
            }
            case "retryObjective" -> {
                registry.clearObjectiveProgress(player.m_20148_(), quest.id, objective.id);
                player.m_213846_(Component.m_237113_("Objective failed, retry available: " + objective.name));
            }
            case "triggerAlternateObjective" -> {
                player.m_213846_(Component.m_237113_("Objective failed: " + objective.name));
                // Each alternate goes through tryComplete, so unknown, finished or unavailable
                // ones are skipped silently. Several may complete, and each one checks the quest.
                for (String altId : objective.alternateObjectiveIds) {
                    tryComplete(server, player, quest, altId);
                }
            }
            case "failQuest" -> {
                player.m_213846_(Component.m_237113_("Objective failed: " + objective.name));
                failQuest(server, player, quest);
            }
            // Any other action only sends the message, and the objective stays marked failed.
            default -> player.m_213846_(Component.m_237113_("Objective failed: " + objective.name));
        }
    }

    /**
     * Completes and rewards the quest once it is in progress and all of its
     * objectives are complete.
     */
    static void checkQuestCompletion(MinecraftServer server, ServerPlayer player, CoreQuest quest) {
        QuestRegistry registry = QuestRegistry.get(player.m_284548_().m_7654_().m_129783_());
        // Constant-first equals tolerates a null status. A quest that is FAILED or not in progress
        // is never rewarded here.
        if (!"IN_PROGRESS".equals(registry.getStatus(player.m_20148_(), quest.id))) return;
        if (!registry.areAllObjectivesComplete(player.m_20148_(), quest.id)) return;
        QuestCommands.completeQuestAndReward(registry, player, quest.id);
    }

    static void failQuest(MinecraftServer server, ServerPlayer player, CoreQuest quest) {
        QuestRegistry registry = QuestRegistry.get(player.m_284548_().m_7654_().m_129783_());
        // Status is set before the fail commands run. The null objective id marks them as
        // quest-level commands.
        registry.setStatus(player.m_20148_(), quest.id, "FAILED");
        player.m_213846_(Component.m_237113_("Quest failed: " + quest.name));
        QuestCommandExecutor.runAll(server, player, quest, null, quest.onFailCommands);
    }

    private static void grantLoot(ServerPlayer player, CoreQuest quest, CoreLootTable table) {
        List<ItemStack> rolled = QuestLootRoller.roll(table, player, quest);
        for (ItemStack stack : rolled) {
            if (!player.m_150109_().m_36054_(stack)) {
                player.m_36176_(stack, false);
            }
        }
    }
}
