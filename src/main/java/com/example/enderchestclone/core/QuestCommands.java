/*
 * Registers an operator-only command tree under "core quest" for creating, deleting, listing and
 * editing quests and for starting, stopping and completing them for an online player. Each handler
 * reads its arguments from the command context, fetches the shared quest registry through
 * registry(ctx) and answers the sender on either a success or an error branch. Start and stop both
 * go through setStatus, which also clears objective progress. Complete goes through
 * completeQuestAndReward, which is public so that other code can grant a completion and its
 * rewards without a command.
 */
package com.example.enderchestclone.core;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The operator-only {@code /core quest ...} subtree.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class QuestCommands {

    private QuestCommands() {}

    /**
     * Tab completion for every "id" argument except the one in create, built from the registry's
     * current quest ids at the moment the suggestions are asked for.
     */
    private static final SuggestionProvider<CommandSourceStack> QUEST_IDS =
            (ctx, builder) -> SharedSuggestionProvider.m_82970_(
                    registry(ctx).questIds(), builder);

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The permission check is placed on the "quest" node, so it covers every subcommand below
        // it. In create the name is optional: "create mine" passes a null name, while "create mine
        // Deep Miner" passes "Deep Miner" as the greedy rest of the line.
        dispatcher.register(Commands.m_82127_("core")
                .then(Commands.m_82127_("quest")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("create")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .executes(ctx -> createQuest(ctx, null))
                                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                                .executes(ctx -> createQuest(ctx, StringArgumentType.getString(ctx, "name"))))))
                        .then(Commands.m_82127_("delete")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .suggests(QUEST_IDS)
                                        .executes(QuestCommands::deleteQuest)))
                        .then(Commands.m_82127_("list")
                                .executes(QuestCommands::listQuests))
                        .then(Commands.m_82127_("setdescription")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .suggests(QUEST_IDS)
                                        .then(Commands.m_82129_("description", StringArgumentType.greedyString())
                                                .executes(QuestCommands::setDescription))))
                        .then(Commands.m_82127_("setreward")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .suggests(QUEST_IDS)
                                        .executes(QuestCommands::setReward)))
                        .then(Commands.m_82127_("start")
                                .then(Commands.m_82129_("player", StringArgumentType.word())
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(QUEST_IDS)
                                                .executes(ctx -> setStatus(ctx, "IN_PROGRESS", "started")))))
                        .then(Commands.m_82127_("stop")
                                .then(Commands.m_82129_("player", StringArgumentType.word())
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(QUEST_IDS)
                                                .executes(ctx -> setStatus(ctx, "NOT_STARTED", "stopped")))))
                        .then(Commands.m_82127_("complete")
                                .then(Commands.m_82129_("player", StringArgumentType.word())
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .suggests(QUEST_IDS)
                                                .executes(QuestCommands::completeQuest))))));
    }

    /**
     * The registry's createQuest returns false when the id is taken, which selects the error
     * branch. Either way the command returns 1.
     */
    private static int createQuest(CommandContext<CommandSourceStack> ctx, String name) {
        String id = StringArgumentType.getString(ctx, "id");
        QuestRegistry registry = registry(ctx);
        if (registry.createQuest(id, name)) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Created quest \"" + id + "\"."), true);
        } else {
            ctx.getSource().m_81352_(Component.m_237113_("A quest named \"" + id + "\" already exists."));
        }
        return 1;
    }

    private static int deleteQuest(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        if (registry(ctx).deleteQuest(id)) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Deleted quest \"" + id + "\"."), true);
        } else {
            ctx.getSource().m_81352_(Component.m_237113_("No such quest: " + id));
        }
        return 1;
    }

    /**
     * Each quest gets its own line, and the reward suffix is added only when a reward item is set.
     * For example, a quest "mine" named "Miner" with 3 diamonds prints: mine  "Miner"  [reward:
     * minecraft:diamond x3].
     */
    private static int listQuests(CommandContext<CommandSourceStack> ctx) {
        QuestRegistry registry = registry(ctx);
        // The count is used only to detect an empty registry, so that the empty case still gets a
        // reply.
        int count = 0;
        for (CoreQuest quest : registry.getQuests().values()) {
            ctx.getSource().m_288197_(
                    () -> Component.m_237113_(
                            quest.id + "  \"" + quest.name + "\""
                                    + (quest.rewardItemId != null
                                            ? "  [reward: " + quest.rewardItemId + " x" + quest.rewardCount + "]"
                                            : "")),
                    false);
            count++;
        }
        if (count == 0) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("No quests registered yet."), false);
        }
        return 1;
    }

    private static int setDescription(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        String description = StringArgumentType.getString(ctx, "description");
        if (registry(ctx).setDescription(id, description)) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Updated description for \"" + id + "\"."), true);
        } else {
            ctx.getSource().m_81352_(Component.m_237113_("No such quest: " + id));
        }
        return 1;
    }

    /** Reads the reward item from the player's main hand at command time. */
    private static int setReward(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // An empty hand stops the command with a return of 0 before the registry is touched, so an
        // existing reward is left as it was.
        String id = StringArgumentType.getString(ctx, "id");
        ServerPlayer player = ctx.getSource().m_81375_();
        ItemStack held = player.m_21205_();
        if (held.m_41619_()) {
            ctx.getSource().m_81352_(Component.m_237113_("You must hold the reward item."));
            return 0;
        }
        // The reward copies the whole held stack: its registry id, its tag if it has one, and its
        // size. Holding 16 torches therefore sets the reward to 16 torches.
        String itemId = ForgeRegistries.ITEMS.getKey(held.m_41720_()).toString();
        CompoundTag nbt = held.m_41783_() != null ? held.m_41783_().m_6426_() : null;

        int count = held.m_41613_();
        if (registry(ctx).setReward(id, itemId, count, nbt)) {
            ctx.getSource().m_288197_(
                    () -> Component.m_237113_("Reward for \"" + id + "\" set to " + itemId + " x" + count + "."),
                    true);
        } else {
            ctx.getSource().m_81352_(Component.m_237113_("No such quest: " + id));
        }
        return 1;
    }

    private static int setStatus(CommandContext<CommandSourceStack> ctx, String status, String verb) {
        String playerName = StringArgumentType.getString(ctx, "player");
        String id = StringArgumentType.getString(ctx, "id");
        MinecraftServer server = ctx.getSource().m_81377_();
        // The player is looked up by name among the online players only. Offline players get the
        // error reply and a return of 0.
        ServerPlayer target = server.m_6846_().m_11255_(playerName);
        if (target == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such player online: " + playerName));
            return 0;
        }
        QuestRegistry registry = registry(ctx);
        // The quest object is fetched before the status changes, because it is needed afterwards
        // for the onStart commands.
        CoreQuest quest = registry.getQuest(id);
        // A null previous status is how the registry reports an unknown quest id. No progress is
        // reset in that case.
        String previous = registry.setStatus(target.m_20148_(), id, status);
        if (previous == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such quest: " + id));
            return 0;
        }
        // Starting / stopping a quest always clears saved objective progress.
        registry.resetObjectiveProgress(target.m_20148_(), id);
        // Run the onStart commands whenever the quest is started.
        if ("IN_PROGRESS".equals(status) && quest != null) {
            QuestCommandExecutor.runAll(server, target, quest, null, quest.onStartCommands);
        }
        ctx.getSource().m_288197_(
                () -> Component.m_237113_("Quest \"" + id + "\" " + verb + " for " + playerName + "."),
                true);
        target.m_213846_(Component.m_237113_("Quest \"" + id + "\" " + verb + "."));
        return 1;
    }

    /**
     * The player lookup matches setStatus. All other validation and the rewards are handled by
     * completeQuestAndReward, whose non-null result becomes the error reply.
     */
    private static int completeQuest(CommandContext<CommandSourceStack> ctx) {
        String playerName = StringArgumentType.getString(ctx, "player");
        String id = StringArgumentType.getString(ctx, "id");
        MinecraftServer server = ctx.getSource().m_81377_();
        ServerPlayer target = server.m_6846_().m_11255_(playerName);
        if (target == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such player online: " + playerName));
            return 0;
        }
        String error = completeQuestAndReward(registry(ctx), target, id);
        if (error != null) {
            ctx.getSource().m_81352_(Component.m_237113_(error));
            return 0;
        }
        ctx.getSource().m_288197_(
                () -> Component.m_237113_("Quest \"" + id + "\" completed for " + playerName + "."),
                true);
        return 1;
    }

    /**
     * Marks a quest COMPLETED, gives the configured reward item (if any), rolls any
     * configured main loot table into the player's inventory, notifies the player
     * and runs the quest's onComplete commands.
     *
     * @return {@code null} on success, otherwise a human-readable error message.
     */
    @Nullable
    public static String completeQuestAndReward(QuestRegistry registry, ServerPlayer target, String id) {
        // The status is set to COMPLETED whatever it was before, and nothing here checks it.
        // Calling this twice for the same player and quest therefore hands out the rewards twice.
        CoreQuest quest = registry.getQuest(id);
        if (quest == null) {
            return "No such quest: " + id;
        }
        registry.setStatus(target.m_20148_(), id, "COMPLETED");

        // Direct item reward, placed straight into the inventory (or dropped at the
        // player's feet if the inventory is full).
        if (quest.rewardItemId != null) {
            // If the stored id resolves to no item, the direct reward is skipped silently, while
            // the loot table and the commands still run.
            Item rewardItem = ForgeRegistries.ITEMS.getValue(new ResourceLocation(quest.rewardItemId));
            if (rewardItem != null) {
                ItemStack reward = new ItemStack(rewardItem, quest.rewardCount);
                if (quest.rewardNbt != null) {
                    reward.m_41751_(quest.rewardNbt.m_6426_());
                }
                if (!target.m_150109_().m_36054_(reward)) {
                    target.m_36176_(reward, false);
                }
            }
        }

        // Condition-gated loot-table reward.
        if (quest.mainLootTable != null) {
            // The player and the quest are passed to the roller so that each loot entry's
            // conditions are checked against this player.
            for (ItemStack stack : QuestLootRoller.roll(quest.mainLootTable, target, quest)) {
                if (!target.m_150109_().m_36054_(stack)) {
                    target.m_36176_(stack, false);
                }
            }
        }
        target.m_213846_(Component.m_237113_("Quest \"" + quest.name + "\" completed!"));
        // The onComplete commands run only when the player has a server. The player's completion
        // message is sent either way.
        if (target.m_20194_() != null) {
            QuestCommandExecutor.runAll(target.m_20194_(), target, quest, null, quest.onCompleteCommands);
        }
        return null;
    }

    /**
     * Every handler reads and writes the registry through this helper, so they all share one store
     * tied to the server.
     */
    private static QuestRegistry registry(CommandContext<CommandSourceStack> ctx) {
        return QuestRegistry.get(ctx.getSource().m_81377_().m_129783_());
    }
}
