package com.example.enderchestclone.core;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Admin shortcuts that force-trigger core-mode state changes for testing instead of waiting on real play.
 * Op level 2 only.
 *
 * <p>Each bomb command takes an optional {@code <map>} argument. Every command first runs the same auto-start logic:
 * <ul>
 *   <li>Already in a RUNNING match: just uses it (the map argument isn't needed).</li>
 *   <li>Not in a RUNNING match, {@code <map>} given: joins/starts that map, then runs the trigger.</li>
 *   <li>Not in a RUNNING match, no {@code <map>} given, exactly one map exists: uses that one.</li>
 *   <li>Otherwise (no/multiple maps, none specified): errors.</li>
 * </ul>
 *
 * <ul>
 *   <li>{@code /core test plant [<map>]} - force-place the bomb at yourself.</li>
 *   <li>{@code /core test defuse [<map>]} - force a successful defuse, ending the round for the defenders.</li>
 *   <li>{@code /core test detonate [<map>]} - detonate a planted bomb immediately.</li>
 *   <li>{@code /core test addteamkills <map> <team> <amount>} - bump a team's kill counter by hand, for
 *       verifying auto-end-on-kill-limit.</li>
 *   <li>{@code /core test addplayerkills <map> <amount>} - same idea for FFA, bumping your own personal kill
 *       counter.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class TestCommands {

    /**
     * Holds only static command handlers and is never instantiated.
     */
    private TestCommands() {}

    /**
     * Suggests every saved map name, whether or not a match runs on it. It only offers choices;
     * the handlers still check that the name exists.
     */
    private static final SuggestionProvider<CommandSourceStack> MAP_NAMES = (context, builder) -> {
        CoreMapsSavedData data = CoreMapsSavedData.get(context.getSource().m_81377_().m_129783_());
        return SharedSuggestionProvider.m_82970_(data.getMaps().keySet(), builder);
    };

    /**
     * Suggests team names for the map already typed under mapArgName, so that argument must come
     * earlier in the same branch.
     */
    private static SuggestionProvider<CommandSourceStack> teamNamesFor(String mapArgName) {
        return (context, builder) -> {
            CoreMapsSavedData data = CoreMapsSavedData.get(context.getSource().m_81377_().m_129783_());
            CoreMap map = data.getMap(com.mojang.brigadier.arguments.StringArgumentType.getString(context, mapArgName));
            // An unknown or mistyped map gives an empty suggestion list rather than an error.
            if (map == null) return builder.buildFuture();
            return SharedSuggestionProvider.m_82970_(map.teamNames(), builder);
        };
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Each bomb subcommand runs the same handler with and without the map token, so the
        // handlers must cope with a missing map argument. The kill subcommands always require map.
        // Amount is limited to 1..1000.
        dispatcher.register(Commands.m_82127_("core")
                .then(Commands.m_82127_("test")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("plant")
                                .executes(TestCommands::plant)
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES).executes(TestCommands::plant)))
                        .then(Commands.m_82127_("defuse")
                                .executes(TestCommands::defuse)
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES).executes(TestCommands::defuse)))
                        .then(Commands.m_82127_("detonate")
                                .executes(TestCommands::detonate)
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES).executes(TestCommands::detonate)))
                        .then(Commands.m_82127_("addteamkills")
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("team", StringArgumentType.word()).suggests(teamNamesFor("map"))
                                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 1000))
                                                        .executes(TestCommands::addTeamKills)))))
                        .then(Commands.m_82127_("addplayerkills")
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1, 1000))
                                                .executes(TestCommands::addPlayerKills)))))
        );
    }

    /**
     * Joins or starts a match first, then force-plants. Returns 1 on success and 0 on any error,
     * whether from joining or from the plant itself.
     */
    private static int plant(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String joinError = ensureInRunningMatch(ctx, player);
        if (joinError != null) {
            ctx.getSource().m_81352_(Component.m_237113_(joinError));
            return 0;
        }
        // Reached only once the player is in a RUNNING match. A null result means success.
        String error = CoreMatchManager.testForcePlant(player);
        return report(ctx, error, "Bomb planted at your position.");
    }

    private static int defuse(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String joinError = ensureInRunningMatch(ctx, player);
        if (joinError != null) {
            ctx.getSource().m_81352_(Component.m_237113_(joinError));
            return 0;
        }
        String error = CoreMatchManager.testForceDefuse(player);
        return report(ctx, error, "Bomb defused - round ended for the defenders.");
    }

    private static int detonate(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String joinError = ensureInRunningMatch(ctx, player);
        if (joinError != null) {
            ctx.getSource().m_81352_(Component.m_237113_(joinError));
            return 0;
        }
        String error = CoreMatchManager.testDetonateBomb(player);
        return report(ctx, error, "Bomb detonated - round ended for the attackers.");
    }

    /**
     * The map argument only picks what to join when the player is not already in a RUNNING match.
     * If they are, the kills go to that match, even if it is on another map.
     */
    private static int addTeamKills(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String joinError = ensureInRunningMatch(ctx, player);
        if (joinError != null) {
            ctx.getSource().m_81352_(Component.m_237113_(joinError));
            return 0;
        }
        String team = com.mojang.brigadier.arguments.StringArgumentType.getString(ctx, "team");
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        // Looked up again because ensureInRunningMatch may have just created the match.
        CoreMatch match = CoreMatchManager.findMatchOf(player.m_20148_());
        if (match == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Not in a running match."));
            return 0;
        }
        // Calls addKill once per kill; the argument range caps this at 1000 calls.
        for (int i = 0; i < amount; i++) {
            match.addKill(team);
        }
        // Shows the total after all additions. For example, 3 existing plus 5 added reads "now 8".
        ctx.getSource().m_288197_(() -> Component.m_237113_("Added " + amount + " kill(s) to team \"" + team + "\" (now " + match.killsOf(team) + ") - verify the match ends once this reaches the map's kill limit."), true);
        return 1;
    }

    /**
     * Same flow as addTeamKills, but credits the calling player's own counter in whichever running
     * match they end up in.
     */
    private static int addPlayerKills(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        String joinError = ensureInRunningMatch(ctx, player);
        if (joinError != null) {
            ctx.getSource().m_81352_(Component.m_237113_(joinError));
            return 0;
        }
        int amount = IntegerArgumentType.getInteger(ctx, "amount");
        CoreMatch match = CoreMatchManager.findMatchOf(player.m_20148_());
        if (match == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Not in a running match."));
            return 0;
        }
        for (int i = 0; i < amount; i++) {
            match.addPlayerKill(player.m_20148_());
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_("Added " + amount + " kill(s) to you (now " + match.killsOf(player.m_20148_()) + ") - verify FFA ends once this reaches the map's kill limit."), true);
        return 1;
    }

    /**
     * Returns null if the player is now in a RUNNING match (joining/starting the one named by {@code <map>}, or
     * the only map if none specified, if not already there), or a non-null error string describing why that
     * isn't possible.
     */
    @Nullable
    private static String ensureInRunningMatch(CommandContext<CommandSourceStack> ctx, ServerPlayer player) {
        // An existing RUNNING match always wins, and the map argument is then ignored entirely.
        CoreMatch existing = CoreMatchManager.findMatchOf(player.m_20148_());
        if (existing != null && existing.state == CoreMatch.State.RUNNING) return null;

        CoreMapsSavedData data = CoreMapsSavedData.get(ctx.getSource().m_81377_().m_129783_());

        String mapName = mapArgOrNull(ctx);
        if (mapName == null) {
            // Without a map argument, the choice is only unambiguous when exactly one map exists.
            // Zero maps or two or more is an error.
            if (data.getMaps().size() != 1) {
                return "Not in a running match - specify a map, e.g. /core test plant <map> (this joins/starts it for you).";
            }
            // The key set has exactly one entry here, so next() returns that single map name.
            mapName = data.getMaps().keySet().iterator().next();
        }
        // The name is checked before joining, so join never receives an unknown map.
        if (data.getMap(mapName) == null) {
            return "No such map: " + mapName;
        }

        // The join result is not used; success is judged by looking the match up again.
        CoreMatchManager.join(player, mapName, data);
        CoreMatch match = CoreMatchManager.findMatchOf(player.m_20148_());
        if (match == null) {
            return "Couldn't join \"" + mapName + "\".";
        }
        // The player may be in a match that is not running yet, so it is force-started. A null
        // from forceStart is taken as running, and the state is not checked again.
        if (match.state != CoreMatch.State.RUNNING) {
            String startError = CoreMatchManager.forceStart(mapName, data);
            if (startError != null) return startError;
        }
        return null;
    }

    /**
     * Returns the map argument, or null when the command was run without one.
     */
    @Nullable
    private static String mapArgOrNull(CommandContext<CommandSourceStack> ctx) {
        try {
            return StringArgumentType.getString(ctx, "map");
        } catch (IllegalArgumentException e) {
            return null; // argument wasn't given (executes() directly on /core test <subcommand>, no map token)
        }
    }

    /**
     * Sends the error and returns 0 when error is non-null; otherwise sends successMessage and
     * returns 1.
     */
    private static int report(CommandContext<CommandSourceStack> ctx, @Nullable String error, String successMessage) {
        if (error != null) {
            ctx.getSource().m_81352_(Component.m_237113_(error));
            return 0;
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_(successMessage), true);
        return 1;
    }
}
