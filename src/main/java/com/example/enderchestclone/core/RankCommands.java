/*
 * Registers /core player setrank, setelo and rank, each naming one player. setrank turns a rank id
 * or name into that rank's minimum ELO and stores it. setelo stores a raw ELO and reports the rank
 * it maps to, and rank only reads. All three work on the per-player stats in
 * PlayerProgressionSavedData taken from the overworld. setelo and rank also ask
 * LoadoutSlotConfigSavedData whether the bronze rank counts when mapping ELO to a rank.
 */
package com.example.enderchestclone.core;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Arrays;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The {@code /core player setrank|setelo|rank} admin-command group. All
 * subcommands require permission level 2.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class RankCommands {

    private RankCommands() {}

    /**
     * Tab completion lists every CoreRank id. What setrank actually accepts is decided by
     * CoreRank.byIdOrName.
     */
    private static final SuggestionProvider<CommandSourceStack> RANK_IDS =
            (ctx, builder) -> SharedSuggestionProvider.m_82981_(
                    Arrays.stream(CoreRank.values()).map(r -> r.id), builder);

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The permission-level-2 check sits on the player node, so it guards all three subcommands
        // beneath it.
        dispatcher.register(
                Commands.m_82127_("core")
                        .then(Commands.m_82127_("player")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82127_("setrank")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .then(Commands.m_82129_("rank", StringArgumentType.word())
                                                        .suggests(RANK_IDS)
                                                        .executes(RankCommands::setRank))))
                                .then(Commands.m_82127_("setelo")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .then(Commands.m_82129_("elo", IntegerArgumentType.integer(0))
                                                        .executes(RankCommands::setElo))))
                                .then(Commands.m_82127_("rank")
                                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                .executes(RankCommands::showRank))))
        );
    }

    /**
     * The player argument throws a syntax error when no single player matches. An unknown rank
     * reports an error and returns 0; success returns 1.
     */
    private static int setRank(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
        String rankArg = StringArgumentType.getString(ctx, "rank");
        CoreRank rank = CoreRank.byIdOrName(rankArg);
        if (rank == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Unknown rank \"" + rankArg + "\"."));
            return 0;
        }
        // Storing the rank's minElo puts the player at the bottom of that rank. This path never
        // reads the bronze setting.
        PlayerProgressionSavedData.get(ctx.getSource().m_81377_().m_129783_())
                .setElo(target.m_20148_(), rank.minElo);
        // Passing true lets the feedback be broadcast to other ops and logged. The read-only rank
        // query passes false.
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                target.m_36316_().getName() + " set to " + rank.displayName + " (" + rank.minElo + " ELO)."), true);
        target.m_213846_(Component.m_237113_("Your rank was set to " + rank.displayName + "."));
        return 1;
    }

    private static int setElo(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
        // The integer(0) bound makes the parser reject negative values before this method runs.
        int elo = IntegerArgumentType.getInteger(ctx, "elo");
        PlayerProgressionSavedData.get(ctx.getSource().m_81377_().m_129783_())
                .setElo(target.m_20148_(), elo);
        boolean bronzeEnabled = LoadoutSlotConfigSavedData.get(ctx.getSource().m_81377_().m_129783_()).isBronzeRankEnabled();
        // The rank is derived after storing and only feeds the feedback message. Whether bronze is
        // enabled can change which rank a given ELO maps to.
        CoreRank rank = CoreRank.forElo(elo, bronzeEnabled);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                target.m_36316_().getName() + " set to " + elo + " ELO (" + rank.displayName + ")."), true);
        return 1;
    }

    private static int showRank(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
        PlayerProgressionSavedData data = PlayerProgressionSavedData.get(ctx.getSource().m_81377_().m_129783_());
        // Read only: the stored ELO is mapped to a rank for display.
        PlayerProgressionSavedData.Stats stats = data.getStats(target.m_20148_());
        boolean bronzeEnabled = LoadoutSlotConfigSavedData.get(ctx.getSource().m_81377_().m_129783_()).isBronzeRankEnabled();
        CoreRank rank = CoreRank.forElo(stats.elo, bronzeEnabled);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                target.m_36316_().getName() + ": " + rank.displayName + " (" + stats.elo + " ELO)."), false);
        return 1;
    }
}
