/*
 * Registers the /core command tree when Forge fires RegisterCommandsEvent and sends each
 * subcommand to a handler in this class. A handler reads its parsed arguments, changes the named
 * CoreMap (or the lobby) inside the shared CoreMapsSavedData, calls markDirty after a change, and
 * sends a message back to the command source. Many handlers hand the actual edit to a public
 * static helper with the same name; the helper takes plain values and returns null or an error
 * string (or a boolean), so other code can make the same edits without a command context.
 * Brigadier argument types bound the numeric input on the command path, while the public helpers
 * that accept raw numbers clamp it themselves. Map and team completions are read live from the
 * saved data, and start, stop, join and team switching are passed to CoreMatchManager.
 */
package com.example.enderchestclone.core;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * {@code /core} - builds and configures named game maps, and lets players
 * join them.
 *
 * <p>Every subcommand that targets a map takes it as its first argument,
 * tab-complete with {@link #MAP_NAMES}.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class CoreCommands {

	/**
	 * The class holds only static members, so the private constructor keeps it from being
	 * instantiated.
	 */
	private CoreCommands() {}

	/** Map-name tab-completion shared by every subcommand that targets one. */
	private static final SuggestionProvider<CommandSourceStack> MAP_NAMES =
			(ctx, builder) -> SharedSuggestionProvider.m_82970_(
					CoreMapsSavedData.get(ctx.getSource().m_81377_().m_129783_()).getMaps().keySet(), builder);

	private static final int AMMO_STACK_SIZE = 64;
	/**
	 * Per-slot bounds for setAmmoCount. The setammocount argument itself accepts 0..9999, and
	 * these pairs narrow the value again for each slot: primary 64..320, secondary 64..192,
	 * explosive 1..5.
	 */
	private static final int PRIMARY_MIN = 64;
	private static final int PRIMARY_MAX = 320;
	private static final int SECONDARY_MIN = 64;
	private static final int SECONDARY_MAX = 192;
	private static final int EXPLOSIVE_MIN = 1;
	private static final int EXPLOSIVE_MAX = 5;

	/**
	 * Team-name tab-completion against the map named by the sibling {@code map}
	 * argument, so `/core renameteam Arena <tab>` lists Arena's teams. If that
	 * argument refers to no map, the suggestion is empty.
	 */
	private static SuggestionProvider<CommandSourceStack> teamNamesFor(String mapArgName) {
		// A new provider is built for each call, keyed by argument name. It rereads the saved data
		// and the map argument every time completion is requested, so teams added a moment ago
		// appear and the list follows whatever map the player has typed. mapArgName must name an
		// argument that comes before the node this provider is attached to, because the context
		// only holds arguments that were already parsed.
		return (ctx, builder) -> {
			CoreMapsSavedData data = CoreMapsSavedData.get(ctx.getSource().m_81377_().m_129783_());
			CoreMap map = data.getMap(StringArgumentType.getString(ctx, mapArgName));
			// An unknown or misspelled map gives an empty suggestion list instead of an error,
			// because buildFuture is called with nothing added.
			if (map == null) return builder.buildFuture();
			return SharedSuggestionProvider.m_82970_(map.teamNames(), builder);
		};
	}

	/**
	 * Forge finds this method through the class-level EventBusSubscriber annotation, which is why
	 * it is static. The whole tree is registered again whenever the event fires.
	 */
	@SubscribeEvent
	public static void onRegisterCommands(RegisterCommandsEvent event) {
		CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
		// Every branch except join and switchteam carries the same requires(m_6761_(2)) predicate,
		// and Brigadier hides and rejects any node whose predicate fails. Most branches have the
		// shape literal, then map word, then value argument, with executes only on the last node,
		// so an incomplete command fails to parse instead of running. Bounds given to integer(min,
		// max) and doubleArg reject out-of-range values before a handler runs. word() accepts a
		// single unquoted token, so map and team names cannot contain spaces. For join, executes
		// appears on both the map node and the team node, which makes the team optional. The slot
		// suggestions for setammocount are only hints: any word parses and is checked later in
		// setAmmoCount.
		dispatcher.register(Commands.m_82127_("core")
				// Create / delete maps.
				.then(Commands.m_82127_("create").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word())
								.executes(CoreCommands::create)))
				.then(Commands.m_82127_("delete").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.executes(CoreCommands::delete)))
				// Team management.
				.then(Commands.m_82127_("addteam").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("team", StringArgumentType.word())
										.executes(CoreCommands::addTeam))))
				.then(Commands.m_82127_("removeteam").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("team", StringArgumentType.word()).suggests(teamNamesFor("map"))
										.executes(CoreCommands::removeTeam))))
				.then(Commands.m_82127_("renameteam").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("team", StringArgumentType.word()).suggests(teamNamesFor("map"))
										.then(Commands.m_82129_("newName", StringArgumentType.word())
												.executes(CoreCommands::renameTeam)))))
				.then(Commands.m_82127_("setspawn").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("team", StringArgumentType.word()).suggests(teamNamesFor("map"))
										.executes(CoreCommands::setSpawn))))
				// Match settings.
				.then(Commands.m_82127_("setobj").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("killLimit", IntegerArgumentType.integer(1, 1000))
										.executes(CoreCommands::setObj))))
				.then(Commands.m_82127_("settimer").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("seconds", IntegerArgumentType.integer(30, 3600))
										.executes(CoreCommands::setTimer))))
				.then(Commands.m_82127_("setminplayers").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 64))
										.executes(CoreCommands::setMinPlayers))))
				.then(Commands.m_82127_("setmaxplayers").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 64))
										.executes(CoreCommands::setMaxPlayers))))
				.then(Commands.m_82127_("setteamswap").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("allowed", BoolArgumentType.bool())
										.executes(CoreCommands::setTeamSwap))))
				.then(Commands.m_82127_("setgamemode").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("gamemode", StringArgumentType.word())
										.executes(CoreCommands::setGamemode))))
				// SnD bomb sites.
				.then(Commands.m_82127_("bombsite").requires(src -> src.m_6761_(2))
						.then(Commands.m_82127_("add")
								.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
										.executes(CoreCommands::addBombSite)))
						.then(Commands.m_82127_("clear")
								.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
										.executes(CoreCommands::clearBombSites))))
				// SnD round flow.
				.then(Commands.m_82127_("setroundstowin").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 50))
										.executes(CoreCommands::setRoundsToWin))))
				.then(Commands.m_82127_("setmaxrounds").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 99))
										.executes(CoreCommands::setMaxRounds))))
				// Hardpoint objective points.
				.then(Commands.m_82127_("objective").requires(src -> src.m_6761_(2))
						.then(Commands.m_82127_("add")
								.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
										.executes(CoreCommands::addObjectivePoint)))
						.then(Commands.m_82127_("clear")
								.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
										.executes(CoreCommands::clearObjectivePoints))))
				.then(Commands.m_82127_("setcapturetime").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 60))
										.executes(CoreCommands::setCaptureTime))))
				.then(Commands.m_82127_("sethardpointrotation").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("seconds", IntegerArgumentType.integer(15, 600))
										.executes(CoreCommands::setHardpointRotation))))
				// Payload mode waypoints.
				.then(Commands.m_82127_("payload").requires(src -> src.m_6761_(2))
						.then(Commands.m_82127_("add")
								.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
										.executes(CoreCommands::addPayloadWaypoint)))
						.then(Commands.m_82127_("clear")
								.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
										.executes(CoreCommands::clearPayloadWaypoints))))
				.then(Commands.m_82127_("setpayloadspeed").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("blocksPerSecond", DoubleArgumentType.doubleArg(0.1, 5.0))
										.executes(CoreCommands::setPayloadSpeed))))
				// Buy phase.
				.then(Commands.m_82127_("setbuytime").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 120))
										.executes(CoreCommands::setBuyTime))))
				.then(Commands.m_82127_("setstartmoney").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, 1_000_000))
										.executes(CoreCommands::setStartMoney))))
				// Movement / ammo rules.
				.then(Commands.m_82127_("setparcool").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("enabled", BoolArgumentType.bool())
										.executes(CoreCommands::setParcoolEnabled))))
				// Match-wide magazine policy: whether empty magazines refill for
				// everyone, and what each ammo slot's magazine holds (capped per slot).
				.then(Commands.m_82127_("setinfiniteammo").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("enabled", BoolArgumentType.bool())
										.executes(CoreCommands::setInfiniteAmmo))))
				.then(Commands.m_82127_("setammocount").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("slot", StringArgumentType.word())
										.suggests((ctx, builder) -> SharedSuggestionProvider.m_82967_(
												new String[] {"primary", "secondary", "explosive"}, builder))
										.then(Commands.m_82129_("count", IntegerArgumentType.integer(0, 9999))
												.executes(CoreCommands::setAmmoCount)))))
				// Respawn invincibility.
				.then(Commands.m_82127_("setinvincibility").requires(src -> src.m_6761_(2))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("seconds", IntegerArgumentType.integer(0, 30))
										.executes(CoreCommands::setInvincibility))))
				// Lobby point.
				.then(Commands.m_82127_("setlobby").requires(src -> src.m_6761_(2))
						.executes(CoreCommands::setLobby))
				// Admin force start / stop.
				.then(Commands.m_82127_("start").requires(src -> src.m_6761_(2))
						.executes(ctx -> forceStartStop(ctx, true, null))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.executes(ctx -> forceStartStop(ctx, true, StringArgumentType.getString(ctx, "map")))))
				.then(Commands.m_82127_("stop").requires(src -> src.m_6761_(2))
						.executes(ctx -> forceStartStop(ctx, false, null))
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.executes(ctx -> forceStartStop(ctx, false, StringArgumentType.getString(ctx, "map")))))
				// Player commands.
				.then(Commands.m_82127_("join")
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.executes(CoreCommands::join)
								.then(Commands.m_82129_("team", StringArgumentType.word()).suggests(teamNamesFor("map"))
										.executes(CoreCommands::joinTeam))))
				.then(Commands.m_82127_("switchteam")
						.then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
								.then(Commands.m_82129_("team", StringArgumentType.word()).suggests(teamNamesFor("map"))
										.executes(CoreCommands::switchTeam)))));
	}

	// ---------------------------------------------------------------------
	// Map create / delete
	// ---------------------------------------------------------------------

	private static int create(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		// The create path goes through the public createMap, so command and non-command callers
		// share the same duplicate-name rule.
		boolean created = createMap(mapName, data(ctx));
		if (created) {
			// Both branches return 1, so only the message shows whether a map was actually
			// created.
			ctx.getSource().m_288197_(() -> Component.m_237113_("Created map \"" + mapName + "\"."), true);
		} else {
			ctx.getSource().m_81352_(Component.m_237113_("A map named \"" + mapName + "\" already exists."));
		}
		return 1;
	}

	/** Create a new named map entry. Returns false if the name is already taken. */
	public static boolean createMap(String mapName, CoreMapsSavedData data) {
		// Detecting an existing name is left to CoreMapsSavedData.createMap; its boolean result is
		// passed back unchanged.
		return data.createMap(mapName);
	}

	private static int delete(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		CoreMapsSavedData data = data(ctx);
		// The boolean from deleteMap alone decides which message is sent; an unknown name changes
		// nothing.
		if (data.deleteMap(mapName)) {
			ctx.getSource().m_288197_(() -> Component.m_237113_("Deleted map \"" + mapName + "\"."), true);
		} else {
			ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
		}
		return 1;
	}

	// ---------------------------------------------------------------------
	// Team management
	// ---------------------------------------------------------------------

	private static int addTeam(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		String teamName = StringArgumentType.getString(ctx, "team");
		CoreMapsSavedData data = data(ctx);
		// A null result means the team was added. Any other value is a ready-to-send reason,
		// passed on as it stands.
		String result = addTeam(mapName, teamName, data);
		if (result == null) {
			ctx.getSource().m_288197_(() -> Component.m_237113_(
					"Added team \"" + teamName + "\" to \"" + mapName + "\"."), true);
		} else {
			ctx.getSource().m_81352_(Component.m_237113_(result));
		}
		return 1;
	}

	/**
	 * Add a team to a named map, enforcing the 8-team cap. Returns {@code null}
	 * on success, or a human-readable reason on failure.
	 */
	@Nullable
	public static String addTeam(String mapName, String teamName, CoreMapsSavedData data) {
		// The helper checks its rules in a fixed order: the map must exist, then there must be
		// room for a team, then the name must be free. The first rule that fails decides the
		// message.
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			return "No such map: " + mapName;
		}
		// The team count is read from teamSpawns.size(), so each team is one entry there. Because
		// the cap is checked before the name, trying to add an existing name to a map that already
		// has 8 teams reports the cap, not the duplicate.
		if (map.teamSpawns.size() >= 8) {
			return "\"" + mapName + "\" already has the maximum of 8 teams.";
		}
		// map.addTeam returns false when the name is already present, and in that case the map is
		// left unchanged.
		if (!map.addTeam(teamName)) {
			return "\"" + mapName + "\" already has a team named \"" + teamName + "\".";
		}
		// markDirty is reached only after a real change, so a rejected request never marks the
		// data for saving.
		data.markDirty();
		return null;
	}

	private static int removeTeam(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		String teamName = StringArgumentType.getString(ctx, "team");
		CoreMapsSavedData data = data(ctx);
		// The reply names the team even when the map itself is missing, because the helper folds
		// both failures into a single false.
		if (removeTeam(mapName, teamName, data)) {
			ctx.getSource().m_288197_(() -> Component.m_237113_(
					"Removed team \"" + teamName + "\" from \"" + mapName + "\"."), true);
		} else {
			ctx.getSource().m_81352_(Component.m_237113_("No such team \"" + teamName + "\" on \"" + mapName + "\"."));
		}
		return 1;
	}

	/** Remove a team from a named map. Returns false if it wasn't there. */
	public static boolean removeTeam(String mapName, String teamName, CoreMapsSavedData data) {
		CoreMap map = data.getMap(mapName);
		// A missing map and a missing team both give false here, and the short-circuit keeps
		// removeTeam from being called on null.
		if (map == null || !map.removeTeam(teamName)) {
			return false;
		}
		data.markDirty();
		return true;
	}

	private static int renameTeam(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		String teamName = StringArgumentType.getString(ctx, "team");
		String newName = StringArgumentType.getString(ctx, "newName");
		CoreMapsSavedData data = data(ctx);
		// Unlike create and addTeam, this handler returns 0 on failure, so the command result
		// tells failure apart from success.
		String error = renameTeam(mapName, teamName, newName, data);
		if (error != null) {
			ctx.getSource().m_81352_(Component.m_237113_(error));
			return 0;
		}
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Renamed team \"" + teamName + "\" to \"" + newName + "\" on \"" + mapName + "\"."), true);
		return 1;
	}

	/**
	 * Rename a team on a named map. Returns {@code null} on success, or a reason on failure.
	 */
	@Nullable
	public static String renameTeam(String mapName, String oldTeamName, String newTeamName, CoreMapsSavedData data) {
		// Three checks run before any change, so renameTeam is only reached when the old name
		// exists and the new one is free.
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			return "No such map: " + mapName;
		}
		if (!map.hasTeam(oldTeamName)) {
			return "\"" + mapName + "\" has no team named \"" + oldTeamName + "\".";
		}
		// This check runs after the old-name check, so renaming a team to its own name fails here
		// with the "already has" message.
		if (map.hasTeam(newTeamName)) {
			return "\"" + mapName + "\" already has a team named \"" + newTeamName + "\".";
		}
		// Both preconditions were just checked, so the rename is unconditional here. markDirty
		// follows only this path.
		map.renameTeam(oldTeamName, newTeamName);
		data.markDirty();
		return null;
	}

	private static int setSpawn(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		String mapName = StringArgumentType.getString(ctx, "map");
		String teamName = StringArgumentType.getString(ctx, "team");
		CoreMapsSavedData data = data(ctx);
		// The throws clause on this handler lets the exception from m_81375_ pass up to Brigadier.
		// Handlers that do not call m_81375_ have no throws clause.
		ServerPlayer player = ctx.getSource().m_81375_();
		// The player object is passed to the helper, which reads the position from it. Nothing is
		// fixed to a location until TdmLocation.of runs.
		String error = setSpawn(mapName, teamName, player, data);
		if (error != null) {
			ctx.getSource().m_81352_(Component.m_237113_(error));
			return 0;
		}
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Added a spawn for team \"" + teamName + "\" on \"" + mapName + "\" at your position."), true);
		return 1;
	}

	/**
	 * Record a spawn point for a team on a named map. Returns {@code null} on
	 * success, or a reason on failure.
	 */
	@Nullable
	public static String setSpawn(String mapName, String teamName, ServerPlayer player, CoreMapsSavedData data) {
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			return "No such map: " + mapName;
		}
		// The team must already exist, so the spawn list for it is present before spawnsFor is
		// used.
		if (!map.hasTeam(teamName)) {
			return "\"" + mapName + "\" has no team named \"" + teamName + "\" - add it first.";
		}
		// The new spawn is appended, so running setspawn several times builds a list of spawns for
		// the team instead of replacing one. The location is taken from the player at the moment
		// of the call.
		map.spawnsFor(teamName).add(TdmLocation.of(player));
		data.markDirty();
		return null;
	}

	/**
	 * This handler and the plain setters below it all work the same way: fetch the map, report an
	 * unknown name with 0, write the parsed value straight into the field, call markDirty, and
	 * confirm. There is no helper method in between.
	 */
	private static int setObj(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		int killLimit = IntegerArgumentType.getInteger(ctx, "killLimit");
		CoreMapsSavedData data = data(ctx);
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
			return 0;
		}
		// killLimit is already within 1..1000 because of the argument type, so it is stored
		// without further checks.
		map.killLimit = killLimit;
		data.markDirty();
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Kill limit for \"" + mapName + "\" set to " + killLimit + "."), true);
		return 1;
	}

	private static int setTimer(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
		CoreMapsSavedData data = data(ctx);
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
			return 0;
		}
		// Parsing has already limited seconds to 30..3600, the same range setMapConfig clamps to.
		map.timerSeconds = seconds;
		data.markDirty();
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Match duration for \"" + mapName + "\" set to " + seconds + "s."), true);
		return 1;
	}

	private static int setMinPlayers(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		int count = IntegerArgumentType.getInteger(ctx, "count");
		CoreMapsSavedData data = data(ctx);
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
			return 0;
		}
		// The value is stored as given. This path does not compare it with maxPlayers, unlike
		// setMapConfig, which raises maxPlayers to at least minPlayers.
		map.minPlayers = count;
		data.markDirty();
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Minimum players for \"" + mapName + "\" set to " + count + "."), true);
		return 1;
	}

	private static int setMaxPlayers(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		int count = IntegerArgumentType.getInteger(ctx, "count");
		CoreMapsSavedData data = data(ctx);
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
			return 0;
		}
		// Stored as given within 1..64, with no comparison against minPlayers on this path.
		map.maxPlayers = count;
		data.markDirty();
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Maximum players for \"" + mapName + "\" set to " + count + "."), true);
		return 1;
	}

	private static int setTeamSwap(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		boolean allowed = BoolArgumentType.getBool(ctx, "allowed");
		CoreMapsSavedData data = data(ctx);
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
			return 0;
		}
		// Only the flag is stored here; nothing in this class reads it.
		map.allowTeamSwapDuringMatch = allowed;
		data.markDirty();
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Mid-match team swapping for \"" + mapName + "\" " + (allowed ? "enabled" : "disabled") + "."), true);
		return 1;
	}

	private static int setGamemode(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		String gamemode = StringArgumentType.getString(ctx, "gamemode");
		CoreMapsSavedData data = data(ctx);
		// Any single word is accepted as the gamemode. The helper does not check it against a list
		// of known modes.
		String error = setGamemode(mapName, gamemode, data);
		if (error != null) {
			ctx.getSource().m_81352_(Component.m_237113_(error));
			return 0;
		}
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Gamemode for \"" + mapName + "\" set to \"" + gamemode + "\"."), true);
		return 1;
	}

	/** Set a map's gamemode label. Returns {@code null} on success, or a reason on failure. */
	@Nullable
	public static String setGamemode(String mapName, String gamemode, CoreMapsSavedData data) {
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			return "No such map: " + mapName;
		}
		// The label is stored verbatim, case included.
		map.gamemode = gamemode;
		data.markDirty();
		return null;
	}

	// ---------------------------------------------------------------------
	// SnD: bomb sites, round flow
	// ---------------------------------------------------------------------

	private static int addBombSite(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		String mapName = StringArgumentType.getString(ctx, "map");
		CoreMapsSavedData data = data(ctx);
		ServerPlayer player = ctx.getSource().m_81375_();
		// The site is recorded at the position of the player who ran the command, so the console
		// cannot use this branch.
		String error = addBombSite(mapName, player, data);
		if (error != null) {
			ctx.getSource().m_81352_(Component.m_237113_(error));
			return 0;
		}
		// The map is read again after the helper succeeds so the reply can count the sites.
		// Because size() is taken after the append, the first site is reported as #1.
		CoreMap map = data.getMap(mapName);
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Added bomb site #" + map.bombSites.size() + " on \"" + mapName + "\" at your position."), true);
		return 1;
	}

	/** Add a bomb site at the player's position. Returns {@code null} on success. */
	@Nullable
	public static String addBombSite(String mapName, ServerPlayer player, CoreMapsSavedData data) {
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			return "No such map: " + mapName;
		}
		// Sites are appended in the order they are added. Adding one never removes or renumbers
		// earlier ones.
		map.bombSites.add(TdmLocation.of(player));
		data.markDirty();
		return null;
	}

	private static int clearBombSites(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		CoreMapsSavedData data = data(ctx);
		// The clear helper returns false only when the map is missing; clearing a map that has no
		// sites still succeeds.
		if (!clearBombSites(mapName, data)) {
			ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
			return 0;
		}
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Cleared bomb sites on \"" + mapName + "\"."), true);
		return 1;
	}

	private static int setRoundsToWin(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		int count = IntegerArgumentType.getInteger(ctx, "count");
		CoreMapsSavedData data = data(ctx);
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
			return 0;
		}
		// Stored on its own within 1..50. This path does not compare it with maxRounds.
		map.roundsToWin = count;
		data.markDirty();
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Rounds to win for \"" + mapName + "\" set to " + count + "."), true);
		return 1;
	}

	private static int setMaxRounds(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		int count = IntegerArgumentType.getInteger(ctx, "count");
		CoreMapsSavedData data = data(ctx);
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
			return 0;
		}
		// Stored within 1..99 on its own, separately from roundsToWin.
		map.maxRounds = count;
		data.markDirty();
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Max rounds for \"" + mapName + "\" set to " + count + "."), true);
		return 1;
	}

	// ---------------------------------------------------------------------
	// Hardpoint: objective points (auto-lettered)
	// ---------------------------------------------------------------------

	private static int addObjectivePoint(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		String mapName = StringArgumentType.getString(ctx, "map");
		CoreMapsSavedData data = data(ctx);
		ServerPlayer player = ctx.getSource().m_81375_();
		String error = addObjectivePoint(mapName, player, data);
		if (error != null) {
			ctx.getSource().m_81352_(Component.m_237113_(error));
			return 0;
		}
		CoreMap map = data.getMap(mapName);
		// The point just added is the last in the list, so its index is size() - 1. With three
		// points, index 2 gives the label "C".
		String name = objectiveLabel(map.objectivePoints.size() - 1);
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Added objective point \"" + name + "\" on \"" + mapName + "\" at your position."), true);
		return 1;
	}

	/** Add the next lettered objective point (A, B, C...) at the player's position. */
	@Nullable
	public static String addObjectivePoint(String mapName, ServerPlayer player, CoreMapsSavedData data) {
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			return "No such map: " + mapName;
		}
		// Only the location is stored. Its letter comes from its position in the list through
		// objectiveLabel, so clearing the list and adding again starts over at "A".
		map.objectivePoints.add(TdmLocation.of(player));
		data.markDirty();
		return null;
	}

	/** Set the capture time of a map's hardpoint objectives (clamped 1-300s). Null on success. */
	@Nullable
	public static String setCaptureSeconds(String mapName, int seconds, CoreMapsSavedData data) {
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			return "No such map: " + mapName;
		}
		// Clamps to 1..300: 0 is stored as 1 and 500 as 300. The setcapturetime command does not
		// call this helper; it writes its parsed 1..60 value directly.
		map.captureSeconds = Math.max(1, Math.min(300, seconds));
		data.markDirty();
		return null;
	}

	/** Set the Hardpoint rotation interval (clamped 15-600s). Null on success. */
	@Nullable
	public static String setHardpointRotationSeconds(String mapName, int seconds, CoreMapsSavedData data) {
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			return "No such map: " + mapName;
		}
		// Clamps to 15..600: 10 is stored as 15 and 900 as 600, the same range the
		// sethardpointrotation argument allows.
		map.hardpointRotationSeconds = Math.max(15, Math.min(600, seconds));
		data.markDirty();
		return null;
	}

	private static int addPayloadWaypoint(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		String mapName = StringArgumentType.getString(ctx, "map");
		CoreMapsSavedData data = data(ctx);
		ServerPlayer player = ctx.getSource().m_81375_();
		String error = addPayloadWaypoint(mapName, player, data);
		if (error != null) {
			ctx.getSource().m_81352_(Component.m_237113_(error));
			return 0;
		}
		CoreMap map = data.getMap(mapName);
		// size() is taken after the append, so the first waypoint is reported as #1. The waypoint
		// order is the order in which they were added.
		int index = map.payloadWaypoints.size();
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Added payload waypoint #" + index + " on \"" + mapName + "\" at your position."), true);
		return 1;
	}

	/** Add the next payload waypoint at the player's position. Null on success. */
	@Nullable
	public static String addPayloadWaypoint(String mapName, ServerPlayer player, CoreMapsSavedData data) {
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			return "No such map: " + mapName;
		}
		// Waypoints are appended, so they have to be placed in the order they should be followed.
		map.payloadWaypoints.add(TdmLocation.of(player));
		data.markDirty();
		return null;
	}

	/** Clear all payload waypoints on a map. Returns false if the map doesn't exist. */
	public static boolean clearPayloadWaypoints(String mapName, CoreMapsSavedData data) {
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			return false;
		}
		// Emptying the list leaves the map itself, and its other settings, unchanged.
		map.payloadWaypoints.clear();
		data.markDirty();
		return true;
	}

	private static int clearPayloadWaypoints(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		CoreMapsSavedData data = data(ctx);
		if (!clearPayloadWaypoints(mapName, data)) {
			ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
			return 0;
		}
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Cleared payload waypoints on \"" + mapName + "\"."), true);
		return 1;
	}

	/** Set the payload creep speed in blocks/second (clamped 0.1-5). Null on success. */
	@Nullable
	public static String setPayloadSpeed(String mapName, double blocksPerSecond, CoreMapsSavedData data) {
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			return "No such map: " + mapName;
		}
		// Clamps to 0.1..5.0: 7.5 is stored as 5.0 and 0.0 as 0.1.
		map.payloadSpeed = Math.max(0.1, Math.min(5.0, blocksPerSecond));
		data.markDirty();
		return null;
	}

	private static int setPayloadSpeed(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		double blocksPerSecond = DoubleArgumentType.getDouble(ctx, "blocksPerSecond");
		CoreMapsSavedData data = data(ctx);
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
			return 0;
		}
		// DoubleArgumentType has already bounded the value to 0.1..5.0, the same range the public
		// helper clamps to, so it is written directly.
		map.payloadSpeed = blocksPerSecond;
		data.markDirty();
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Payload speed for \"" + mapName + "\" set to " + blocksPerSecond + " blocks/s."), true);
		return 1;
	}

	/** The letter label for an objective point index (0 = A, 1 = B, ..., 26 = AA). */
	public static String objectiveLabel(int index) {
		// Builds the label the way spreadsheet columns are lettered: A..Z, then AA..AZ, BA and so
		// on, with no zero digit.
		StringBuilder sb = new StringBuilder();
		int n = index;
		// The do-while makes index 0 still emit one letter, so 0 gives "A" and not an empty
		// string.
		do {
			// Letters come out least significant first, so each one is inserted at the front.
			sb.insert(0, (char) ('A' + (n % 26)));
			// Subtracting 1 is what removes the zero digit. For 26 the first step gives 'A' with n
			// = 1 - 1 = 0, the second gives 'A' with n = -1, so the result is "AA"; 27 gives "AB",
			// 701 gives "ZZ" and 702 gives "AAA".
			n = (n / 26) - 1;
		} while (n >= 0);
		return sb.toString();
	}

	private static int clearObjectivePoints(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		CoreMapsSavedData data = data(ctx);
		// A false result means the map does not exist; a map that has no points still clears
		// successfully.
		if (!clearObjectivePoints(mapName, data)) {
			ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
			return 0;
		}
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Cleared objective points on \"" + mapName + "\"."), true);
		return 1;
	}

	private static int setCaptureTime(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
		CoreMapsSavedData data = data(ctx);
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
			return 0;
		}
		// Parsing has already bounded this to 1..60, narrower than the 1..300 that
		// setCaptureSeconds clamps to.
		map.captureSeconds = seconds;
		data.markDirty();
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Capture time for \"" + mapName + "\" set to " + seconds + "s."), true);
		return 1;
	}

	private static int setHardpointRotation(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
		CoreMapsSavedData data = data(ctx);
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
			return 0;
		}
		// Parsing has already limited this to 15..600.
		map.hardpointRotationSeconds = seconds;
		data.markDirty();
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Hardpoint rotation time for \"" + mapName + "\" set to " + seconds + "s."), true);
		return 1;
	}

	// ---------------------------------------------------------------------
	// Buy phase: start money / buy window
	// ---------------------------------------------------------------------

	private static int setBuyTime(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
		CoreMapsSavedData data = data(ctx);
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
			return 0;
		}
		// Zero is within the accepted 0..120 range and is stored like any other value.
		map.buyTimeSeconds = seconds;
		data.markDirty();
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Buy window for \"" + mapName + "\" set to " + seconds + "s."), true);
		return 1;
	}

	private static int setStartMoney(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		int amount = IntegerArgumentType.getInteger(ctx, "amount");
		CoreMapsSavedData data = data(ctx);
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
			return 0;
		}
		// Accepted range is 0..1,000,000; zero is allowed.
		map.startMoney = amount;
		data.markDirty();
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Starting money for \"" + mapName + "\" set to $" + amount + "."), true);
		return 1;
	}

	// ---------------------------------------------------------------------
	// Movement: the per-map ParCool toggle
	// ---------------------------------------------------------------------

	private static int setParcoolEnabled(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
		CoreMapsSavedData data = data(ctx);
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
			return 0;
		}
		// The setting is stored whether or not ParCool is loaded, so it is already in place if the
		// mod is installed later.
		map.parcoolEnabled = enabled;
		// Only the confirmation text depends on ParcoolCompat.isLoaded(); the stored value and the
		// return value are the same either way.
		data.markDirty();		if (!ParcoolCompat.isLoaded()) {
			ctx.getSource().m_288197_(() -> Component.m_237113_(
					"Parkour for \"" + mapName + "\" set to " + (enabled ? "enabled" : "disabled")
							+ " (ParCool isn't installed on this server, so this has no effect right now)."), true);
		} else {
			ctx.getSource().m_288197_(() -> Component.m_237113_(
					"Parkour for \"" + mapName + "\" " + (enabled ? "enabled" : "disabled") + "."), true);
		}
		return 1;
	}

	/** Set a map's infinite-ammo policy. Null on success. */
	@Nullable
	public static String setInfiniteAmmo(String mapName, boolean enabled, CoreMapsSavedData data) {
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			return "No such map: " + mapName;
		}
		// Only the map field is written; nothing in this class reads it.
		map.infiniteAmmoEnabled = enabled;
		data.markDirty();
		return null;
	}

	private static int setInfiniteAmmo(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
		CoreMapsSavedData data = data(ctx);
		// Error handling is left to the helper, so this handler only turns the returned string
		// into a message.
		String error = setInfiniteAmmo(mapName, enabled, data);
		if (error != null) {
			ctx.getSource().m_81352_(Component.m_237113_(error));
			return 0;
		}
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Infinite ammo for \"" + mapName + "\" " + (enabled ? "enabled" : "disabled") + "."), true);
		return 1;
	}

	/** Set one ammo slot's magazine size (clamped to the per-slot cap). Null on success. */
	@Nullable
	public static String setAmmoCount(String mapName, String slot, int count, CoreMapsSavedData data) {
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			return "No such map: " + mapName;
		}
		// Lower-casing with Locale.ROOT lets "PRIMARY" and "Primary" match the same case whatever
		// the server's default locale is.
		switch (slot.toLowerCase(Locale.ROOT)) {
			// Each slot passes count to Mth.m_14045_ together with its own MIN and MAX constants,
			// so the three fields are kept within different bounds.
			case "primary" -> map.ammoCountPrimary = Mth.m_14045_(count, PRIMARY_MIN, PRIMARY_MAX);
			case "secondary" -> map.ammoCountSecondary = Mth.m_14045_(count, SECONDARY_MIN, SECONDARY_MAX);
			case "explosive" -> map.ammoCountExplosive = Mth.m_14045_(count, EXPLOSIVE_MIN, EXPLOSIVE_MAX);
			// An unknown slot returns before markDirty, so a typo changes and marks nothing.
			default -> {
				return "Unknown ammo slot \"" + slot + "\" - use primary, secondary, or explosive.";
			}
		}
		// Reached only after one of the three fields was written.
		data.markDirty();
		return null;
	}

	private static int setAmmoCount(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		String slot = StringArgumentType.getString(ctx, "slot");
		int count = IntegerArgumentType.getInteger(ctx, "count");
		CoreMapsSavedData data = data(ctx);
		String error = setAmmoCount(mapName, slot, count, data);
		if (error != null) {
			ctx.getSource().m_81352_(Component.m_237113_(error));
			return 0;
		}
		CoreMap map = data.getMap(mapName);
		// The value is read back from the map so the reply shows what was actually stored after
		// the per-slot bounds. The default branch can safely mean explosive because setAmmoCount
		// has already rejected every other slot name.
		int stored = switch (slot.toLowerCase(Locale.ROOT)) {
			case "primary" -> map.ammoCountPrimary;
			case "secondary" -> map.ammoCountSecondary;
			default -> map.ammoCountExplosive;
		};
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				slot + " ammo count for \"" + mapName + "\" set to " + stored + "."), true);
		return 1;
	}

	private static int setInvincibility(CommandContext<CommandSourceStack> ctx) {
		String mapName = StringArgumentType.getString(ctx, "map");
		int seconds = IntegerArgumentType.getInteger(ctx, "seconds");
		CoreMapsSavedData data = data(ctx);
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
			return 0;
		}
		// Parsing has already limited this to 0..30; 0 is accepted.
		map.respawnInvincibilitySeconds = seconds;
		data.markDirty();
		ctx.getSource().m_288197_(() -> Component.m_237113_(
				"Respawn invincibility for \"" + mapName + "\" set to " + seconds + "s."), true);
		return 1;
	}

	/**
	 * Apply a full settings preset to a map in one call. Returns {@code null} on
	 * success or a human-readable reason on failure.
	 */
	public static String setMapConfig(String mapName, String gamemode, int killLimit, int timerSeconds,
									  int minPlayers, int maxPlayers, boolean allowTeamSwap,
									  CoreMapsSavedData data) {
		// Basic settings only. Gameplay-extra fields retain their current values
		// unless another overload explicitly supplies them.
		CoreMap existing = data.getMap(mapName);
		// The map's current parcool flag is carried forward so this overload does not change it.
		// When the map is missing the value does not matter, because the private overload returns
		// the "No such map" error first.
		boolean parcoolEnabled = existing == null || existing.parcoolEnabled;
		// The round, bomb and objective values passed here are positional fillers. With
		// applyExtras false the private overload never writes them, so the map keeps its current
		// values for those fields.
		return setMapConfig(mapName, gamemode, killLimit, timerSeconds, minPlayers, maxPlayers,
				allowTeamSwap, 4, 7, 5, 7, 45, 8, 90, parcoolEnabled, data, false);
	}

	/** Apply the basic settings plus the round, bomb and objective timings. */
	public static String setMapConfig(String mapName, String gamemode, int killLimit, int timerSeconds,
								  int minPlayers, int maxPlayers, boolean allowTeamSwap,
								  int roundsToWin, int maxRounds, int plantSeconds, int defuseSeconds,
								  int bombFuseSeconds, int captureSeconds,
								  int hardpointRotationSeconds, boolean parcoolEnabled,
								  CoreMapsSavedData data) {
		// Passing applyExtras true makes the private overload also clamp and write the round,
		// bomb, capture and rotation fields.
		return setMapConfig(mapName, gamemode, killLimit, timerSeconds, minPlayers, maxPlayers,
				allowTeamSwap, roundsToWin, maxRounds, plantSeconds, defuseSeconds, bombFuseSeconds,
				captureSeconds, hardpointRotationSeconds, parcoolEnabled, data, true);
	}

	private static String setMapConfig(String mapName, String gamemode, int killLimit, int timerSeconds,
								  int minPlayers, int maxPlayers, boolean allowTeamSwap,
								  int roundsToWin, int maxRounds, int plantSeconds, int defuseSeconds,
								  int bombFuseSeconds, int captureSeconds,
								  int hardpointRotationSeconds, boolean parcoolEnabled,
								  CoreMapsSavedData data, boolean applyExtras) {
		// The map is checked first, so an unknown name changes nothing and leaves the data
		// unmarked.
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			return "No such map: " + mapName;
		}
		// A null or blank gamemode leaves the current label as it is, so callers can change the
		// other settings without knowing the mode.
		if (gamemode != null && !gamemode.isBlank()) {
			map.gamemode = gamemode;
		}
		// Clamp to the hard caps so this entry point can't store out-of-range values.
		map.killLimit = Math.max(1, Math.min(1000, killLimit));
		// Each value is clamped to the same range its command argument allows. For example,
		// timerSeconds 10 becomes 30 and 5000 becomes 3600.
		map.timerSeconds = Math.max(30, Math.min(3600, timerSeconds));
		map.minPlayers = Math.max(1, Math.min(64, minPlayers));
		// maxPlayers is raised to at least minPlayers, which is why minPlayers has to be set on
		// the line before. With min 10 and max 4, both end up as 10.
		map.maxPlayers = Math.max(map.minPlayers, Math.min(64, maxPlayers));
		map.allowTeamSwapDuringMatch = allowTeamSwap;
		// The parcool flag is always written. The basic overload keeps it unchanged only because
		// it passes the current value back in.
		map.parcoolEnabled = parcoolEnabled;
		// These fields are written only when applyExtras is true, which is how the basic overload
		// leaves them untouched.
		if (applyExtras) {
			map.roundsToWin = Math.max(1, Math.min(50, roundsToWin));
			map.maxRounds = Math.max(1, Math.min(99, maxRounds));
			map.plantSeconds = Math.max(1, Math.min(60, plantSeconds));
			map.defuseSeconds = Math.max(1, Math.min(60, defuseSeconds));
			map.bombFuseSeconds = Math.max(5, Math.min(300, bombFuseSeconds));
			// Here captureSeconds is clamped to 1..60, the same range as the setcapturetime
			// argument.
			map.captureSeconds = Math.max(1, Math.min(60, captureSeconds));
			map.hardpointRotationSeconds = Math.max(15, Math.min(600, hardpointRotationSeconds));
		}
		// markDirty is called once, after all the fields are written.
		data.markDirty();
		return null;
	}

	/** Clear all bomb sites on a map. Returns false if the map doesn't exist. */
	public static boolean clearBombSites(String mapName, CoreMapsSavedData data) {
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			return false;
		}
		// Only the sites are removed; the rest of the map is kept.
		map.bombSites.clear();
		data.markDirty();
		return true;
	}

	/** Clear all objective points on a map. Returns false if the map doesn't exist. */
	public static boolean clearObjectivePoints(String mapName, CoreMapsSavedData data) {
		CoreMap map = data.getMap(mapName);
		if (map == null) {
			return false;
		}
		// The point labels come from list positions, so the next point added after this is
		// labelled "A" again.
		map.objectivePoints.clear();
		data.markDirty();
		return true;
	}

	private static int setLobby(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		ServerPlayer player = ctx.getSource().m_81375_();
		CoreMapsSavedData data = data(ctx);
		// The lobby is a single point on the saved data, not part of any map, so this branch has
		// no map argument.
		data.setLobby(TdmLocation.of(player));
		ctx.getSource().m_288197_(() -> Component.m_237113_("Lobby point set to your position."), true);
		return 1;
	}

	/** Admin start/stop: falls back to the only map when none is given. */
	private static int forceStartStop(CommandContext<CommandSourceStack> ctx, boolean start, String explicitMap) {
		CoreMapsSavedData data = data(ctx);
		String mapName = explicitMap;
		if (mapName == null) {
			// The bare start and stop forms only work when exactly one map exists. With no maps or
			// with several, the handler returns a usage message.
			if (data.getMaps().size() != 1) {
				ctx.getSource().m_81352_(Component.m_237113_("Specify a map: /core " + (start ? "start" : "stop") + " <map>"));
				return 0;
			}
			// With exactly one map, the only key is the one to use.
			mapName = data.getMaps().keySet().iterator().next();
		}
		// mapName may be reassigned above, so it is not effectively final. The lambdas below
		// therefore capture this copy instead.
		String resolvedMap = mapName;
		// This checks explicit names as well as the one picked above, so CoreMatchManager is only
		// called for a map that exists.
		if (data.getMap(resolvedMap) == null) {
			ctx.getSource().m_81352_(Component.m_237113_("No such map: " + resolvedMap));
			return 0;
		}
		if (start) {
			// forceStart returns an error string or null; any refusal is passed to the source as
			// it stands.
			String error = CoreMatchManager.forceStart(resolvedMap, data);
			if (error != null) {
				ctx.getSource().m_81352_(Component.m_237113_(error));
				return 0;
			}
			ctx.getSource().m_288197_(() -> Component.m_237113_("Force-started \"" + resolvedMap + "\"."), true);
		} else {
			// forceStop returns nothing this handler uses, so the confirmation is sent every time.
			CoreMatchManager.forceStop(resolvedMap, data);
			ctx.getSource().m_288197_(() -> Component.m_237113_("Force-stopped \"" + resolvedMap + "\"."), true);
		}
		return 1;
	}

	private static int join(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		String mapName = StringArgumentType.getString(ctx, "map");
		ServerPlayer player = ctx.getSource().m_81375_();
		// This handler sends no message and always returns 1; the join itself is decided by
		// CoreMatchManager.
		CoreMatchManager.join(player, mapName, data(ctx));
		return 1;
	}

	private static int joinTeam(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		String mapName = StringArgumentType.getString(ctx, "map");
		String teamName = StringArgumentType.getString(ctx, "team");
		ServerPlayer player = ctx.getSource().m_81375_();
		// Same as join, but with the team chosen explicitly through the four-argument join.
		CoreMatchManager.join(player, mapName, teamName, data(ctx));
		return 1;
	}

	private static int switchTeam(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		String mapName = StringArgumentType.getString(ctx, "map");
		String teamName = StringArgumentType.getString(ctx, "team");
		ServerPlayer player = ctx.getSource().m_81375_();
		// Both the player and the team name are passed through unchanged. Whether a swap is
		// allowed is left to CoreMatchManager.
		CoreMatchManager.switchTeam(player, mapName, teamName, data(ctx));
		return 1;
	}

	private static CoreMapsSavedData data(CommandContext<CommandSourceStack> ctx) {
		// Every handler and completion provider gets CoreMapsSavedData from the server's m_129783_
		// level, so they all read and write the same store.
		return CoreMapsSavedData.get(ctx.getSource().m_81377_().m_129783_());
	}
}
