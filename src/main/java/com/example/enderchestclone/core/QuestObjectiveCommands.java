/*
 * Registers a Brigadier command tree under "core quest" that lets operators edit quest and
 * objective definitions held by QuestRegistry, plus two read-only commands. Each editing handler
 * follows the same order. It resolves the quest, and usually the objective, from the registry for
 * the source's server. It then changes one field or appends to one list, calls markDirty, and
 * returns 1. A failed lookup or validation sends a message and returns 0 before anything is
 * changed. The values these commands store are the ones QuestObjectiveEngine reads when it
 * completes or fails objectives.
 */
package com.example.enderchestclone.core;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Brigadier registration for the quest-objective authoring and inspection
 * layer. All commands require op level 2.
 *
 * Authoring commands edit the in-memory {@link CoreQuest}/{@link CoreObjective}
 * models and mark the registry dirty.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class QuestObjectiveCommands {

    /**
     * Static-only holder; the Forge event bus calls the static handler below, so no instance is
     * ever needed.
     */
    private QuestObjectiveCommands() {}

    /**
     * Found through the class-level EventBusSubscriber annotation, so this runs whenever the
     * server registers its commands.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The requires check with 2 sits on the "quest" node, so every branch below inherits it.
        // Optional arguments are modelled by putting executes on both the shorter and the longer
        // node: create works with or without a name, and addcondition/setfailcondition work with
        // or without args. Greedy string arguments must stay last because they swallow the rest of
        // the input. There are two "oncomplete" branches: the one under "objective" takes an
        // objectiveId, and the quest-level one does not. setfailcondition appends to the fail list
        // exactly as addcondition does and never clears earlier entries.
        dispatcher.register(Commands.m_82127_("core")
            .then(Commands.m_82127_("quest")
                .requires(src -> src.m_6761_(2))
                .then(Commands.m_82127_("objective")
                    .then(Commands.m_82127_("create")
                        .then(Commands.m_82129_("questId", StringArgumentType.word()).suggests(QUEST_IDS)
                            .then(Commands.m_82129_("objectiveId", StringArgumentType.word())
                                .executes(ctx -> createObjective(ctx, null))
                                .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                    .executes(ctx -> createObjective(ctx, StringArgumentType.getString(ctx, "name")))))))
                    .then(Commands.m_82127_("addcondition")
                        .then(Commands.m_82129_("questId", StringArgumentType.word()).suggests(QUEST_IDS)
                            .then(Commands.m_82129_("objectiveId", StringArgumentType.word())
                                .then(Commands.m_82129_("conditionType", StringArgumentType.word())
                                    .executes(ctx -> addCondition(ctx, false))
                                    .then(Commands.m_82129_("args", StringArgumentType.greedyString())
                                        .executes(ctx -> addCondition(ctx, false)))))))
                    .then(Commands.m_82127_("setlogic")
                        .then(Commands.m_82129_("questId", StringArgumentType.word()).suggests(QUEST_IDS)
                            .then(Commands.m_82129_("objectiveId", StringArgumentType.word())
                                .then(Commands.m_82129_("logic", StringArgumentType.word())
                                    .executes(QuestObjectiveCommands::setLogic)))))
                    .then(Commands.m_82127_("setvisibility")
                        .then(Commands.m_82129_("questId", StringArgumentType.word()).suggests(QUEST_IDS)
                            .then(Commands.m_82129_("objectiveId", StringArgumentType.word())
                                .then(Commands.m_82129_("visibility", StringArgumentType.word())
                                    .executes(QuestObjectiveCommands::setVisibility)))))
                    .then(Commands.m_82127_("setfailcondition")
                        .then(Commands.m_82129_("questId", StringArgumentType.word()).suggests(QUEST_IDS)
                            .then(Commands.m_82129_("objectiveId", StringArgumentType.word())
                                .then(Commands.m_82129_("conditionType", StringArgumentType.word())
                                    .executes(ctx -> addCondition(ctx, true))
                                    .then(Commands.m_82129_("args", StringArgumentType.greedyString())
                                        .executes(ctx -> addCondition(ctx, true)))))))
                    .then(Commands.m_82127_("setonfail")
                        .then(Commands.m_82129_("questId", StringArgumentType.word()).suggests(QUEST_IDS)
                            .then(Commands.m_82129_("objectiveId", StringArgumentType.word())
                                .then(Commands.m_82129_("action", StringArgumentType.word())
                                    .executes(QuestObjectiveCommands::setOnFail)))))
                    .then(Commands.m_82127_("addalternate")
                        .then(Commands.m_82129_("questId", StringArgumentType.word()).suggests(QUEST_IDS)
                            .then(Commands.m_82129_("objectiveId", StringArgumentType.word())
                                .then(Commands.m_82129_("altObjectiveId", StringArgumentType.word())
                                    .executes(QuestObjectiveCommands::addAlternate)))))
                    .then(Commands.m_82127_("setparallelgroup")
                        .then(Commands.m_82129_("questId", StringArgumentType.word()).suggests(QUEST_IDS)
                            .then(Commands.m_82129_("groupId", StringArgumentType.word())
                                .then(Commands.m_82129_("objectiveIds", StringArgumentType.greedyString())
                                    .executes(QuestObjectiveCommands::setParallelGroup)))))
                    .then(Commands.m_82127_("setweight")
                        .then(Commands.m_82129_("questId", StringArgumentType.word()).suggests(QUEST_IDS)
                            .then(Commands.m_82129_("objectiveId", StringArgumentType.word())
                                .then(Commands.m_82129_("weight", IntegerArgumentType.integer(0))
                                    .executes(QuestObjectiveCommands::setWeight)))))
                    .then(Commands.m_82127_("oncomplete")
                        .then(Commands.m_82127_("addcommand")
                            .then(Commands.m_82129_("questId", StringArgumentType.word()).suggests(QUEST_IDS)
                                .then(Commands.m_82129_("objectiveId", StringArgumentType.word())
                                    .then(Commands.m_82129_("command", StringArgumentType.greedyString())
                                        .executes(QuestObjectiveCommands::objectiveOnComplete)))))))
                .then(Commands.m_82127_("oncomplete")
                    .then(Commands.m_82127_("addcommand")
                        .then(Commands.m_82129_("questId", StringArgumentType.word()).suggests(QUEST_IDS)
                            .then(Commands.m_82129_("command", StringArgumentType.greedyString())
                                .executes(QuestObjectiveCommands::questOnComplete)))))
                .then(Commands.m_82127_("onstart")
                    .then(Commands.m_82127_("addcommand")
                        .then(Commands.m_82129_("questId", StringArgumentType.word()).suggests(QUEST_IDS)
                            .then(Commands.m_82129_("command", StringArgumentType.greedyString())
                                .executes(QuestObjectiveCommands::questOnStart)))))
                .then(Commands.m_82127_("onfail")
                    .then(Commands.m_82127_("addcommand")
                        .then(Commands.m_82129_("questId", StringArgumentType.word()).suggests(QUEST_IDS)
                            .then(Commands.m_82129_("command", StringArgumentType.greedyString())
                                .executes(QuestObjectiveCommands::questOnFail)))))
                .then(Commands.m_82127_("placeholder")
                    .then(Commands.m_82127_("list")
                        .executes(QuestObjectiveCommands::placeholderList)))
                .then(Commands.m_82127_("debug")
                    .then(Commands.m_82129_("questId", StringArgumentType.word()).suggests(QUEST_IDS)
                        .then(Commands.m_82129_("value", BoolArgumentType.bool())
                            .executes(QuestObjectiveCommands::setDebug))))));
    }

    /**
     * Runs at tab-completion time, so quests created since registration appear immediately. Only
     * questId arguments use it; objective ids get no suggestions.
     */
    private static final SuggestionProvider<CommandSourceStack> QUEST_IDS =
        (ctx, builder) -> SharedSuggestionProvider.m_82970_(registry(ctx).questIds(), builder);

    // ---- Handlers ---------------------------------------------------------

    private static int createObjective(CommandContext<CommandSourceStack> ctx, @Nullable String name) {
        // name is null when the short form of create runs, and that null is passed straight to
        // CoreQuest.createObjective.
        String questId = StringArgumentType.getString(ctx, "questId");
        String objectiveId = StringArgumentType.getString(ctx, "objectiveId");
        CoreQuest quest = registry(ctx).getQuest(questId);
        if (quest == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such quest: " + questId));
            return 0;
        }
        // A null result from createObjective is reported as a duplicate objective id, and nothing
        // is marked dirty.
        if (quest.createObjective(objectiveId, name) == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Objective \"" + objectiveId + "\" already exists on \"" + questId + "\"."));
            return 0;
        }
        markDirty(ctx);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Created objective \"" + objectiveId + "\" on \"" + questId + "\"."), true);
        return 1;
    }

    /**
     * The fail flag only chooses the target list: true appends to failConditions, false to
     * availabilityConditions. The condition type itself is not validated here.
     */
    private static int addCondition(CommandContext<CommandSourceStack> ctx, boolean fail) {
        CoreObjective objective = requireObjective(ctx);
        if (objective == null) return 0;
        String type = StringArgumentType.getString(ctx, "conditionType");
        List<String> args;
        // Brigadier's getString throws IllegalArgumentException when the args node was not part of
        // the parsed command, which is how the short form is detected. For example, "has_item
        // minecraft:diamond 3" yields type "has_item" with args ["minecraft:diamond", "3"].
        try {
            args = Arrays.asList(StringArgumentType.getString(ctx, "args").split(" "));
        } catch (IllegalArgumentException e) {
            // Neither this immutable list nor the fixed-size Arrays.asList result supports adding
            // elements, so CoreCondition receives a list it cannot grow.
            args = List.of(); // optional argument not provided
        }
        CoreCondition cond = new CoreCondition(type, args);
        (fail ? objective.failConditions : objective.availabilityConditions).add(cond);
        markDirty(ctx);
        ctx.getSource().m_288197_(() -> Component.m_237113_((fail ? "Fail" : "Availability") + " condition \"" + type + "\" added to \"" + objective.id + "\"."), true);
        return 1;
    }

    private static int setLogic(CommandContext<CommandSourceStack> ctx) {
        CoreObjective objective = requireObjective(ctx);
        if (objective == null) return 0;
        // Upper-casing with Locale.ROOT makes "or", "Or" and "OR" all match, regardless of the
        // server's locale. The stored value is always upper-case.
        String logic = StringArgumentType.getString(ctx, "logic").toUpperCase(Locale.ROOT);
        if (!List.of("AND", "OR", "NOT").contains(logic)) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown logic \"" + logic + "\" - use AND/OR/NOT."));
            return 0;
        }
        // Only availability conditions use this value, through isAvailable in
        // QuestObjectiveEngine. tryComplete always evaluates fail conditions with "OR", whatever
        // is set here.
        objective.availabilityLogic = logic;
        markDirty(ctx);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Logic for \"" + objective.id + "\" set to " + logic + "."), true);
        return 1;
    }

    private static int setVisibility(CommandContext<CommandSourceStack> ctx) {
        CoreObjective objective = requireObjective(ctx);
        if (objective == null) return 0;
        // Unlike logic, visibility is matched exactly and case-sensitively, so "Hidden" is
        // rejected while "hidden" is accepted.
        String visibility = StringArgumentType.getString(ctx, "visibility");
        if (!List.of("hidden", "revealed", "revealedOnCondition").contains(visibility)) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown visibility \"" + visibility + "\" - use hidden/revealed/revealedOnCondition."));
            return 0;
        }
        objective.visibility = visibility;
        markDirty(ctx);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Visibility for \"" + objective.id + "\" set to " + visibility + "."), true);
        return 1;
    }

    private static int setOnFail(CommandContext<CommandSourceStack> ctx) {
        CoreObjective objective = requireObjective(ctx);
        if (objective == null) return 0;
        String action = StringArgumentType.getString(ctx, "action");
        // These four names are the cases handled by failObjective's switch in
        // QuestObjectiveEngine. Any other value would only reach its default branch, which just
        // reports the failure.
        if (!List.of("failQuest", "skipObjective", "retryObjective", "triggerAlternateObjective").contains(action)) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown action \"" + action + "\" - use failQuest/skipObjective/retryObjective/triggerAlternateObjective."));
            return 0;
        }
        objective.onFailAction = action;
        markDirty(ctx);
        ctx.getSource().m_288197_(() -> Component.m_237113_("On-fail action for \"" + objective.id + "\" set to " + action + "."), true);
        return 1;
    }

    private static int addAlternate(CommandContext<CommandSourceStack> ctx) {
        CoreObjective objective = requireObjective(ctx);
        if (objective == null) return 0;
        // The alternate id is not checked against the quest. failObjective passes each alternate
        // to tryComplete, which returns false for an id that getObjective cannot resolve.
        // Alternates are only tried when onFailAction is triggerAlternateObjective.
        String altId = StringArgumentType.getString(ctx, "altObjectiveId");
        objective.alternateObjectiveIds.add(altId);
        markDirty(ctx);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Added alternate \"" + altId + "\" to \"" + objective.id + "\"."), true);
        return 1;
    }

    private static int setParallelGroup(CommandContext<CommandSourceStack> ctx) {
        String questId = StringArgumentType.getString(ctx, "questId");
        String groupId = StringArgumentType.getString(ctx, "groupId");
        CoreQuest quest = registry(ctx).getQuest(questId);
        if (quest == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such quest: " + questId));
            return 0;
        }
        // Ids are separated by single spaces, and unknown ids are skipped rather than rejected.
        // For example, "a b c" where only a and c exist sets the group on two objectives and
        // reports "Grouped 2/3".
        String[] objectiveIds = StringArgumentType.getString(ctx, "objectiveIds").split(" ");
        int applied = 0;
        for (String objectiveId : objectiveIds) {
            CoreObjective objective = quest.getObjective(objectiveId);
            if (objective == null) continue;
            objective.parallelGroupId = groupId;
            applied++;
        }
        // Runs and returns 1 even when no id matched, in which case the message reads "Grouped
        // 0/N".
        markDirty(ctx);
        // applied changes inside the loop, so it is copied into an effectively final local that
        // the message lambda can capture.
        int finalApplied = applied;
        ctx.getSource().m_288197_(() -> Component.m_237113_(
            "Grouped " + finalApplied + "/" + objectiveIds.length + " objective(s) into parallel group \"" + groupId + "\"."), true);
        return 1;
    }

    private static int setWeight(CommandContext<CommandSourceStack> ctx) {
        CoreObjective objective = requireObjective(ctx);
        if (objective == null) return 0;
        // The integer(0) argument type already rejects negative weights at parse time, so no range
        // check is needed here.
        int weight = IntegerArgumentType.getInteger(ctx, "weight");
        objective.weight = weight;
        markDirty(ctx);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Weight for \"" + objective.id + "\" set to " + weight + "."), true);
        return 1;
    }

    private static int objectiveOnComplete(CommandContext<CommandSourceStack> ctx) {
        CoreObjective objective = requireObjective(ctx);
        if (objective == null) return 0;
        // The greedy argument keeps the whole command text verbatim, spaces included.
        // completeObjective later hands the list to QuestCommandExecutor.runAll together with the
        // objective's id.
        String command = StringArgumentType.getString(ctx, "command");
        objective.onCompleteCommands.add(command);
        markDirty(ctx);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Added on-complete command to \"" + objective.id + "\"."), true);
        return 1;
    }

    private static int questOnComplete(CommandContext<CommandSourceStack> ctx) {
        // Each quest hook passes a getter for its own list, so lookup, error reporting and
        // dirty-marking are shared in one place.
        return addQuestHookCommand(ctx, quest -> quest.onCompleteCommands, "on-complete");
    }

    private static int questOnStart(CommandContext<CommandSourceStack> ctx) {
        return addQuestHookCommand(ctx, quest -> quest.onStartCommands, "on-start");
    }

    private static int questOnFail(CommandContext<CommandSourceStack> ctx) {
        return addQuestHookCommand(ctx, quest -> quest.onFailCommands, "on-fail");
    }

    /**
     * The getter must return the quest's live list, because the command is appended to whatever
     * list it returns.
     */
    private static int addQuestHookCommand(CommandContext<CommandSourceStack> ctx,
                                            Function<CoreQuest, List<String>> listGetter,
                                            String label) {
        String questId = StringArgumentType.getString(ctx, "questId");
        CoreQuest quest = registry(ctx).getQuest(questId);
        if (quest == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such quest: " + questId));
            return 0;
        }
        String command = StringArgumentType.getString(ctx, "command");
        listGetter.apply(quest).add(command);
        markDirty(ctx);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Added " + label + " command to \"" + questId + "\"."), true);
        return 1;
    }

    private static int placeholderList(CommandContext<CommandSourceStack> ctx) {
        // Read-only: nothing is edited, so markDirty is not called.
        ctx.getSource().m_288197_(() -> Component.m_237113_("Supported placeholders (not yet substituted at runtime):"), false);
        for (String placeholder : new String[]{"%player%", "%questid%", "%objectiveid%", "%timeremaining%"}) {
            // The enhanced-for variable is effectively final on each iteration, so every lambda
            // captures its own placeholder.
            ctx.getSource().m_288197_(() -> Component.m_237113_("  " + placeholder), false);
        }
        return 1;
    }

    /**
     * When quest.debug is true, completeObjective and failObjective in QuestObjectiveEngine send
     * extra "[quest debug]" messages to the player.
     */
    private static int setDebug(CommandContext<CommandSourceStack> ctx) {
        String questId = StringArgumentType.getString(ctx, "questId");
        CoreQuest quest = registry(ctx).getQuest(questId);
        if (quest == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such quest: " + questId));
            return 0;
        }
        boolean value = BoolArgumentType.getBool(ctx, "value");
        // Only the definition-level flag changes here; it is read whenever the engine processes
        // any player's progress in this quest.
        quest.debug = value;
        markDirty(ctx);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Debug logging for \"" + questId + "\" set to " + value + "."), true);
        return 1;
    }

    // ---- Helpers ----------------------------------------------------------

    @Nullable
    private static CoreObjective requireObjective(CommandContext<CommandSourceStack> ctx) {
        // Reads both the questId and objectiveId arguments, so it may only be called from branches
        // whose tree declares both. It sends its own error message, which is why callers simply
        // return 0 on null.
        String questId = StringArgumentType.getString(ctx, "questId");
        String objectiveId = StringArgumentType.getString(ctx, "objectiveId");
        CoreQuest quest = registry(ctx).getQuest(questId);
        if (quest == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such quest: " + questId));
            return null;
        }
        // The quest lookup runs first, so a missing quest is reported as such rather than as a
        // missing objective.
        CoreObjective objective = quest.getObjective(objectiveId);
        if (objective == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such objective \"" + objectiveId + "\" on \"" + questId + "\"."));
            return null;
        }
        return objective;
    }

    private static void markDirty(CommandContext<CommandSourceStack> ctx) {
        // Every editing handler calls this after a successful change, via m_77762_ on the
        // registry, so that edits made only in memory are flagged on the registry.
        registry(ctx).m_77762_();
    }

    private static QuestRegistry registry(CommandContext<CommandSourceStack> ctx) {
        // The registry is fetched anew on every call from the command source's server rather than
        // cached in a field.
        return QuestRegistry.get(ctx.getSource().m_81377_().m_129783_());
    }
}
