/*
 * Registers a /core pve command tree that lets operators edit PvE data kept per map in
 * CoreMapsSavedData. That data covers objectives (type, order, flags, numeric goals, target,
 * spawner link and zone references), instances that are cuboid or sphere volumes, and zones that
 * group instance ids. Each handler takes the same path: read the map name from the context and
 * look the map up in the saved data. If anything is missing it sends an error reply and returns 0;
 * otherwise it changes the model, marks the data dirty and replies. Tab completion comes from
 * suggestion providers that read the same saved data, so suggestions follow the current state.
 */
package com.example.enderchestclone.core;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;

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
 * /core pve ... — op-only commands for creating/editing PvE objectives, PvE
 * instances and PvE zones, and for assigning zones to objectives. Persists into
 * the same {@link CoreMapsSavedData} as everything else.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class PveCommands {

    /**
     * Private constructor: the class only holds static handlers and suggestion providers.
     */
    private PveCommands() {}

    /**
     * Suggests every map name currently in the saved data. It is attached to each "map" argument
     * in the tree, so completion changes as maps are added or removed.
     */
    private static final SuggestionProvider<CommandSourceStack> MAP_NAMES = (ctx, b) -> {
        CoreMapsSavedData data = CoreMapsSavedData.get(ctx.getSource().m_81377_().m_129783_());
        return SharedSuggestionProvider.m_82970_(data.getMaps().keySet(), b);
    };

    /**
     * Fixed list of objective type names offered for completion on add and settype. It only drives
     * suggestions: the type argument is a plain word, and neither add nor setType checks the value
     * against this list, so any single word is accepted and stored.
     */
    private static final SuggestionProvider<CommandSourceStack> TYPES = (ctx, b) -> SharedSuggestionProvider.m_82970_(
            List.of("capture_return", "capture_hold",
                    "hardpoint", "destroy_structure",
                    "kill_in_zone", "kill_boss"), b);

    /**
     * Builds a provider that reads an earlier argument, named by mapArgName, from the partly
     * parsed context and suggests that map's objective ids. If the typed map name matches no map,
     * it returns the builder's empty result, so no suggestions show. Every call site passes "map",
     * which must match the argument name used in the tree.
     */
    private static SuggestionProvider<CommandSourceStack> objectiveIdsFor(String mapArgName) {
        return (ctx, b) -> {
            CoreMapsSavedData data = CoreMapsSavedData.get(ctx.getSource().m_81377_().m_129783_());
            CoreMap map = data.getMap(StringArgumentType.getString(ctx, mapArgName));
            if (map == null) return b.buildFuture();
            return SharedSuggestionProvider.m_82970_(map.pveObjectiveIds(), b);
        };
    }

    /**
     * Same lookup as objectiveIdsFor, but suggests the zone ids of the named map. Used for the
     * setzone and setreturnzone arguments and for the zone bind, unbind and remove commands.
     */
    private static SuggestionProvider<CommandSourceStack> zoneIdsFor(String mapArgName) {
        return (ctx, b) -> {
            CoreMapsSavedData data = CoreMapsSavedData.get(ctx.getSource().m_81377_().m_129783_());
            CoreMap map = data.getMap(StringArgumentType.getString(ctx, mapArgName));
            if (map == null) return b.buildFuture();
            return SharedSuggestionProvider.m_82970_(map.pveZoneIds(), b);
        };
    }

    /**
     * Same lookup as objectiveIdsFor, but suggests instance ids. The instance1, instance2 and
     * sphere commands use it too, even though they create the instance when it is missing, so a
     * new id simply won't appear among the suggestions.
     */
    private static SuggestionProvider<CommandSourceStack> instanceIdsFor(String mapArgName) {
        return (ctx, b) -> {
            CoreMapsSavedData data = CoreMapsSavedData.get(ctx.getSource().m_81377_().m_129783_());
            CoreMap map = data.getMap(StringArgumentType.getString(ctx, mapArgName));
            if (map == null) return b.buildFuture();
            return SharedSuggestionProvider.m_82970_(map.pveInstanceIds(), b);
        };
    }

    /**
     * Builds and registers the whole tree in one register call when the command event fires. Each
     * leaf's executes handler returns an int: 1 or a list size on success, 0 after a reported
     * failure. Handlers read arguments by the names declared here, so renaming an argument means
     * renaming it in the matching handler too.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        // The requires predicate sits on the pve node, so it gates every subcommand below it at
        // once. Integer bounds on arguments (order at least 0, seconds 1 to 3600, hp 1 to 100000,
        // kills 1 to 10000, radius 1 to 512) are enforced by the parser, so handlers never see
        // values outside them. For example, "/core pve sethp m obj 0" fails to parse and setHp
        // does not run.
        d.register(Commands.m_82127_("core")
                .then(Commands.m_82127_("pve")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                                .then(Commands.m_82129_("type", StringArgumentType.word()).suggests(TYPES)
                                                        .executes(PveCommands::add)))))
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(objectiveIdsFor("map"))
                                                .executes(PveCommands::remove))))
                        .then(Commands.m_82127_("list")
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                        .executes(PveCommands::list)))
                        .then(Commands.m_82127_("settype")
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(objectiveIdsFor("map"))
                                                .then(Commands.m_82129_("type", StringArgumentType.word()).suggests(TYPES)
                                                        .executes(PveCommands::setType)))))
                        .then(Commands.m_82127_("setorder")
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(objectiveIdsFor("map"))
                                                .then(Commands.m_82129_("order", IntegerArgumentType.integer(0))
                                                        .executes(PveCommands::setOrder)))))
                        .then(Commands.m_82127_("setrequired")
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(objectiveIdsFor("map"))
                                                .then(Commands.m_82129_("required", BoolArgumentType.bool())
                                                        .executes(PveCommands::setRequired)))))
                        .then(Commands.m_82127_("setcaptureseconds")
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(objectiveIdsFor("map"))
                                                .then(Commands.m_82129_("seconds", IntegerArgumentType.integer(1, 3600))
                                                        .executes(PveCommands::setCaptureSeconds)))))
                        .then(Commands.m_82127_("sethp")
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(objectiveIdsFor("map"))
                                                .then(Commands.m_82129_("hp", IntegerArgumentType.integer(1, 100000))
                                                        .executes(PveCommands::setHp)))))
                        .then(Commands.m_82127_("setkills")
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(objectiveIdsFor("map"))
                                                .then(Commands.m_82129_("kills", IntegerArgumentType.integer(1, 10000))
                                                        .executes(PveCommands::setKills)))))
                        .then(Commands.m_82127_("settarget")
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(objectiveIdsFor("map"))
                                                .then(Commands.m_82129_("entityType", StringArgumentType.greedyString())
                                                        .executes(PveCommands::setTarget)))))
                        // Link the objective to a Custom Spawner block at the player's position.
                        .then(Commands.m_82127_("setspawner")
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(objectiveIdsFor("map"))
                                                .executes(PveCommands::setSpawner))))
                        .then(Commands.m_82127_("setzone")
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(objectiveIdsFor("map"))
                                                .then(Commands.m_82129_("zoneId", StringArgumentType.word()).suggests(zoneIdsFor("map"))
                                                        .executes(ctx -> setObjectiveZone(ctx, false))))))
                        .then(Commands.m_82127_("setreturnzone")
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(objectiveIdsFor("map"))
                                                .then(Commands.m_82129_("zoneId", StringArgumentType.word()).suggests(zoneIdsFor("map"))
                                                        .executes(ctx -> setObjectiveZone(ctx, true))))))
                        .then(Commands.m_82127_("clearzone")
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(objectiveIdsFor("map"))
                                                .executes(ctx -> clearObjectiveZone(ctx, false)))))
                        .then(Commands.m_82127_("clearreturnzone")
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(objectiveIdsFor("map"))
                                                .executes(ctx -> clearObjectiveZone(ctx, true)))))
                        // ---- PvE Instances: cuboid or sphere volumes ----
                        .then(Commands.m_82127_("instance1")
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(instanceIdsFor("map"))
                                                .executes(ctx -> setInstanceCorner(ctx, true)))))
                        .then(Commands.m_82127_("instance2")
                                .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(instanceIdsFor("map"))
                                                .executes(ctx -> setInstanceCorner(ctx, false)))))
                        // /core pve instance sphere <map> <id> <radius> - spherical variant
                        .then(Commands.m_82127_("instance")
                                .then(Commands.m_82127_("sphere")
                                        .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                                .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(instanceIdsFor("map"))
                                                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 512))
                                                                .executes(PveCommands::setInstanceSphere)))))
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                                .then(Commands.m_82129_("id", StringArgumentType.word()).suggests(instanceIdsFor("map"))
                                                        .executes(PveCommands::removeInstance))))
                                .then(Commands.m_82127_("list")
                                        .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                                .executes(PveCommands::listInstances))))
                        // ---- PvE Zones: groups of bound instances ----
                        .then(Commands.m_82127_("zone")
                                .then(Commands.m_82127_("bind")
                                        .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                                .then(Commands.m_82129_("zoneId", StringArgumentType.word()).suggests(zoneIdsFor("map"))
                                                        .then(Commands.m_82129_("instanceId", StringArgumentType.word()).suggests(instanceIdsFor("map"))
                                                                .executes(PveCommands::bindInstance)))))
                                .then(Commands.m_82127_("unbind")
                                        .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                                .then(Commands.m_82129_("zoneId", StringArgumentType.word()).suggests(zoneIdsFor("map"))
                                                        .then(Commands.m_82129_("instanceId", StringArgumentType.word()).suggests(instanceIdsFor("map"))
                                                                .executes(PveCommands::unbindInstance)))))
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                                .then(Commands.m_82129_("zoneId", StringArgumentType.word()).suggests(zoneIdsFor("map"))
                                                        .executes(PveCommands::removeZone))))
                                .then(Commands.m_82127_("list")
                                        .then(Commands.m_82129_("map", StringArgumentType.word()).suggests(MAP_NAMES)
                                                .executes(PveCommands::listZones))))));
    }

    /**
     * Shared lookup for the objective subcommands: reads "map" and "id" and returns the objective
     * or null. When it returns null it has already sent an error reply naming either the missing
     * map or the missing id on that map, so callers only need to return 0.
     */
    @Nullable
    private static CorePveObjective get(CommandContext<CommandSourceStack> ctx, CoreMapsSavedData data)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        String mapName = StringArgumentType.getString(ctx, "map");
        String id = StringArgumentType.getString(ctx, "id");
        CoreMap map = data.getMap(mapName);
        // The map is checked first so that a missing map gets its own message instead of being
        // reported as a missing objective.
        if (map == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
            return null;
        }
        CorePveObjective o = map.getPveObjective(id);
        if (o == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such PvE objective \"" + id + "\" on \"" + mapName + "\"."));
            return null;
        }
        return o;
    }

    /**
     * Fetches the saved data through CoreMapsSavedData.get on each call. Handlers call it once and
     * reuse the result, so the lookup and markDirty act on the same object.
     */
    private static CoreMapsSavedData data(CommandContext<CommandSourceStack> ctx) {
        return CoreMapsSavedData.get(ctx.getSource().m_81377_().m_129783_());
    }

    /**
     * Creates an objective with the given id and type on an existing map. Returns 1 on success, or
     * 0 when the map is unknown or the id is taken.
     */
    private static int add(CommandContext<CommandSourceStack> ctx) {
        String mapName = StringArgumentType.getString(ctx, "map");
        String id = StringArgumentType.getString(ctx, "id");
        String type = StringArgumentType.getString(ctx, "type");
        CoreMapsSavedData data = data(ctx);
        CoreMap map = data.getMap(mapName);
        if (map == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
            return 0;
        }
        // A null result from createPveObjective is reported as an existing id. Adding "boss1"
        // twice leaves the first objective unchanged, and the second call returns 0.
        if (map.createPveObjective(id, type) == null) {
            ctx.getSource().m_81352_(Component.m_237113_("A PvE objective called \"" + id + "\" already exists on \"" + mapName + "\"."));
            return 0;
        }
        // Marked dirty only after the change succeeded, so a failed attempt returns before
        // touching the saved data. Every changing handler below keeps this order: change, mark,
        // reply.
        data.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Added PvE objective \"" + id + "\" (" + type + ") to \"" + mapName + "\"."), true);
        return 1;
    }

    /**
     * Deletes an objective by id. An unknown map and an unknown id go through one check and share
     * one generic message, unlike get, which names the missing part.
     */
    private static int remove(CommandContext<CommandSourceStack> ctx) {
        String mapName = StringArgumentType.getString(ctx, "map");
        String id = StringArgumentType.getString(ctx, "id");
        CoreMapsSavedData data = data(ctx);
        CoreMap map = data.getMap(mapName);
        // The short-circuit means removePveObjective is only called when the map exists, so it is
        // never called on a null map.
        if (map == null || !map.removePveObjective(id)) {
            ctx.getSource().m_81352_(Component.m_237113_("No such PvE objective."));
            return 0;
        }
        data.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Removed PvE objective \"" + id + "\" from \"" + mapName + "\"."), true);
        return 1;
    }

    /**
     * Prints one line per objective with its order, required flag and both zone references. The
     * result is the number of objectives, but an empty list also returns 1: zero objectives gives
     * 1, one gives 1, three give 3.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) {
        String mapName = StringArgumentType.getString(ctx, "map");
        CoreMap map = data(ctx).getMap(mapName);
        if (map == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
            return 0;
        }
        // Reads the pveObjectives collection directly. These informational replies pass false as
        // the second argument, while the editing commands pass true.
        if (map.pveObjectives.isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("\"" + mapName + "\" has no PvE objectives."), false);
            return 1;
        }
        // Each lambda captures the o of its own iteration, so each line is built for its own
        // objective. A zone field cleared by clearzone or clearreturnzone prints as "null" through
        // string concatenation.
        for (CorePveObjective o : map.pveObjectives) {
            ctx.getSource().m_288197_(() -> Component.m_237113_(" - " + o.id + " [" + o.type + "] order=" + o.order
                    + " required=" + o.required + " zoneId=" + o.zoneId + " returnZoneId=" + o.returnZoneId), false);
        }
        return map.pveObjectives.size();
    }

    /**
     * Overwrites the type with any single word. No check against the TYPES list is made, so a typo
     * is stored as typed.
     */
    private static int setType(CommandContext<CommandSourceStack> ctx) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CoreMapsSavedData data = data(ctx);
        CorePveObjective o = get(ctx, data);
        if (o == null) return 0;
        o.type = StringArgumentType.getString(ctx, "type");
        data.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Type set to \"" + o.type + "\"."), true);
        return 1;
    }

    /**
     * Sets the order. The argument's lower bound of 0 keeps negative values out, but two
     * objectives sharing the same order are not checked for here.
     */
    private static int setOrder(CommandContext<CommandSourceStack> ctx) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CoreMapsSavedData data = data(ctx);
        CorePveObjective o = get(ctx, data);
        if (o == null) return 0;
        o.order = IntegerArgumentType.getInteger(ctx, "order");
        data.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Order set to " + o.order + "."), true);
        return 1;
    }

    /**
     * Sets the required flag from the parsed boolean argument, which takes true or false.
     */
    private static int setRequired(CommandContext<CommandSourceStack> ctx) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CoreMapsSavedData data = data(ctx);
        CorePveObjective o = get(ctx, data);
        if (o == null) return 0;
        o.required = BoolArgumentType.getBool(ctx, "required");
        data.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Required set to " + o.required + "."), true);
        return 1;
    }

    /**
     * Stores the capture or dwell time in seconds, bounded 1 to 3600 by the argument; for example,
     * 90 is stored as 90 and echoed back as "90s".
     */
    private static int setCaptureSeconds(CommandContext<CommandSourceStack> ctx) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CoreMapsSavedData data = data(ctx);
        CorePveObjective o = get(ctx, data);
        if (o == null) return 0;
        o.captureSeconds = IntegerArgumentType.getInteger(ctx, "seconds");
        data.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Capture/dwell time set to " + o.captureSeconds + "s."), true);
        return 1;
    }

    /**
     * Stores the maximum structure HP, bounded 1 to 100000. The value is written to structureMaxHp
     * whatever type the objective has.
     */
    private static int setHp(CommandContext<CommandSourceStack> ctx) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CoreMapsSavedData data = data(ctx);
        CorePveObjective o = get(ctx, data);
        if (o == null) return 0;
        o.structureMaxHp = IntegerArgumentType.getInteger(ctx, "hp");
        data.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Structure HP set to " + o.structureMaxHp + "."), true);
        return 1;
    }

    /**
     * Stores the kill goal, bounded 1 to 10000. Like the other setters, it does not check whether
     * the objective's type uses this field.
     */
    private static int setKills(CommandContext<CommandSourceStack> ctx) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CoreMapsSavedData data = data(ctx);
        CorePveObjective o = get(ctx, data);
        if (o == null) return 0;
        o.requiredKills = IntegerArgumentType.getInteger(ctx, "kills");
        data.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Required kills set to " + o.requiredKills + "."), true);
        return 1;
    }

    /**
     * The entityType argument is a greedy string, so it takes all the remaining input, spaces
     * included; that is why it is the last argument of settarget.
     */
    private static int setTarget(CommandContext<CommandSourceStack> ctx) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CoreMapsSavedData data = data(ctx);
        CorePveObjective o = get(ctx, data);
        if (o == null) return 0;
        String entityType = StringArgumentType.getString(ctx, "entityType");
        // "any" in any letter case, such as "ANY" or "Any", clears the target to null; any other
        // text is stored unchanged. The reply turns null back into "any".
        o.targetEntityType = "any".equalsIgnoreCase(entityType) ? null : entityType;
        data.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Target entity type set to "
                + (o.targetEntityType != null ? o.targetEntityType : "any") + "."), true);
        return 1;
    }

    /**
     * Links the objective to a spawner by storing a position taken from the executing player. Only
     * the position is kept.
     */
    private static int setSpawner(CommandContext<CommandSourceStack> ctx) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CoreMapsSavedData data = data(ctx);
        CorePveObjective o = get(ctx, data);
        if (o == null) return 0;
        ServerPlayer player = ctx.getSource().m_81375_();
        // Nothing here checks that a spawner block is at that position; the reply asks the
        // operator to make sure one is there.
        o.linkedSpawnerPos = player.m_20183_();
        data.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Linked spawner position set to your position - "
                + "make sure a Custom Spawner block is actually there."), true);
        return 1;
    }

    /**
     * One handler serves both setzone and setreturnzone: returnZone picks which field receives
     * zoneId. The id is stored as typed, without checking that such a zone exists, so an objective
     * can name a zone that zone bind creates later.
     */
    private static int setObjectiveZone(CommandContext<CommandSourceStack> ctx, boolean returnZone)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CoreMapsSavedData data = data(ctx);
        CorePveObjective o = get(ctx, data);
        if (o == null) return 0;
        String zoneId = StringArgumentType.getString(ctx, "zoneId");
        if (returnZone) o.returnZoneId = zoneId; else o.zoneId = zoneId;
        data.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_((returnZone ? "Return zone" : "Zone") + " for \"" + o.id + "\" set to \"" + zoneId + "\"."), true);
        return 1;
    }

    /**
     * Counterpart of setObjectiveZone: sets the chosen zone field to null, which list then prints
     * as "null". It succeeds even when the field was already null.
     */
    private static int clearObjectiveZone(CommandContext<CommandSourceStack> ctx, boolean returnZone)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        CoreMapsSavedData data = data(ctx);
        CorePveObjective o = get(ctx, data);
        if (o == null) return 0;
        if (returnZone) o.returnZoneId = null; else o.zoneId = null;
        data.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_((returnZone ? "Return zone" : "Zone") + " cleared for \"" + o.id + "\"."), true);
        return 1;
    }

    // ---------- PvE Instances ----------

    private static int setInstanceCorner(CommandContext<CommandSourceStack> ctx, boolean first)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        // Handles instance1 and instance2, where first selects which corner is written. The
        // instance is created if the id is new, so "/core pve instance1 m arena" alone gives a
        // cuboid with only pos1 set until instance2 runs.
        String mapName = StringArgumentType.getString(ctx, "map");
        String instanceId = StringArgumentType.getString(ctx, "id");
        CoreMapsSavedData data = data(ctx);
        CoreMap map = data.getMap(mapName);
        if (map == null) { ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName)); return 0; }

        ServerPlayer player = ctx.getSource().m_81375_();
        // Because of getOrCreatePveInstance, these commands never fail on an unknown instance id,
        // only on an unknown map.
        CorePveInstance instance = map.getOrCreatePveInstance(instanceId);
        // Setting a corner always switches the shape to cuboid, even if the instance was a sphere.
        // The old center and radius fields are not cleared.
        instance.shape.shape = "cuboid";
        // The dimension is rewritten on each corner, so if the two corners are set in different
        // dimensions the instance keeps only the dimension of the last one set.
        instance.shape.dimension = player.m_9236_().m_46472_().m_135782_().toString();
        if (first) instance.shape.pos1 = player.m_20183_();
        else instance.shape.pos2 = player.m_20183_();
        data.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Instance \"" + instanceId + "\" corner"
                + (first ? "1" : "2") + " set on \"" + mapName + "\"."), true);
        return 1;
    }

    /**
     * Turns the instance into a sphere with the given radius, centred on the executing player,
     * creating the instance if the id is new. The radius is bounded 1 to 512 by the argument.
     */
    private static int setInstanceSphere(CommandContext<CommandSourceStack> ctx)
            throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        String mapName = StringArgumentType.getString(ctx, "map");
        String instanceId = StringArgumentType.getString(ctx, "id");
        CoreMapsSavedData data = data(ctx);
        CoreMap map = data.getMap(mapName);
        if (map == null) { ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName)); return 0; }

        ServerPlayer player = ctx.getSource().m_81375_();
        int radius = IntegerArgumentType.getInteger(ctx, "radius");
        CorePveInstance instance = map.getOrCreatePveInstance(instanceId);
        // Switching to a sphere does not clear pos1 or pos2. For example, a cuboid converted with
        // radius 10 keeps its old corners but now has shape "sphere", a center and radius 10.
        instance.shape.shape = "sphere";
        instance.shape.dimension = player.m_9236_().m_46472_().m_135782_().toString();
        instance.shape.center = player.m_20183_();
        instance.shape.radius = radius;
        data.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Instance \"" + instanceId + "\" set to a "
                + radius + "-block sphere centered on your position on \"" + mapName + "\"."), true);
        return 1;
    }

    /**
     * Deletes an instance. An unknown map and an unknown id share one message, as in remove.
     */
    private static int removeInstance(CommandContext<CommandSourceStack> ctx) {
        String mapName = StringArgumentType.getString(ctx, "map");
        String instanceId = StringArgumentType.getString(ctx, "id");
        CoreMapsSavedData data = data(ctx);
        CoreMap map = data.getMap(mapName);
        if (map == null || !map.removePveInstance(instanceId)) {
            ctx.getSource().m_81352_(Component.m_237113_("No such instance."));
            return 0;
        }
        data.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Removed instance \"" + instanceId
                + "\" (and unbound it from any zones) from \"" + mapName + "\"."), true);
        return 1;
    }

    /**
     * Lists instances by id, shape and dimension, without coordinates. Returns the count, or 1
     * when there are none, the same as list.
     */
    private static int listInstances(CommandContext<CommandSourceStack> ctx) {
        String mapName = StringArgumentType.getString(ctx, "map");
        CoreMap map = data(ctx).getMap(mapName);
        if (map == null) { ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName)); return 0; }
        if (map.pveInstances.isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("\"" + mapName + "\" has no PvE instances."), false);
            return 1;
        }
        for (CorePveInstance i : map.pveInstances) {
            ctx.getSource().m_288197_(() -> Component.m_237113_(" - " + i.id + " [" + i.shape.shape
                    + "] dimension=" + i.shape.dimension), false);
        }
        return map.pveInstances.size();
    }

    // ---------- PvE Zones ----------

    private static int bindInstance(CommandContext<CommandSourceStack> ctx) {
        // Binds an existing instance to a zone. The instance must already exist, made by
        // instance1, instance2 or instance sphere, but the zone is created on demand; in this
        // class, binding is the only path that creates a zone.
        String mapName = StringArgumentType.getString(ctx, "map");
        String zoneId = StringArgumentType.getString(ctx, "zoneId");
        String instanceId = StringArgumentType.getString(ctx, "instanceId");
        CoreMapsSavedData data = data(ctx);
        CoreMap map = data.getMap(mapName);
        if (map == null) { ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName)); return 0; }
        // Checked before the zone is fetched or created, so a bind with a bad instance id leaves
        // no empty zone behind.
        if (map.getPveInstance(instanceId) == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such instance \"" + instanceId
                    + "\" - set its corners first (/core pve instance1/instance2)."));
            return 0;
        }
        CorePveZone zone = map.getOrCreatePveZone(zoneId);
        // The contains guard keeps ids unique within a zone: binding "a" twice leaves one "a", yet
        // the second call still marks the data dirty and reports success.
        if (!zone.instanceIds.contains(instanceId)) zone.instanceIds.add(instanceId);
        data.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Bound instance \"" + instanceId + "\" to zone \""
                + zoneId + "\" on \"" + mapName + "\"."), true);
        return 1;
    }

    /**
     * Removes an instance id from a zone's list. Both the instance and the zone remain, even when
     * the zone ends up with no instances.
     */
    private static int unbindInstance(CommandContext<CommandSourceStack> ctx) {
        String mapName = StringArgumentType.getString(ctx, "map");
        String zoneId = StringArgumentType.getString(ctx, "zoneId");
        String instanceId = StringArgumentType.getString(ctx, "instanceId");
        CoreMap map = data(ctx).getMap(mapName);
        if (map == null) { ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName)); return 0; }
        CorePveZone zone = map.getPveZone(zoneId);
        // A missing zone and an id not bound to it give the same message. remove returns false
        // when the id is not present, so nothing changes in that case.
        if (zone == null || !zone.instanceIds.remove(instanceId)) {
            ctx.getSource().m_81352_(Component.m_237113_("Zone \"" + zoneId + "\" doesn't have instance \"" + instanceId + "\" bound."));
            return 0;
        }
        // data(ctx) is fetched again here instead of reusing a local; it resolves through the same
        // CoreMapsSavedData.get call that the lookup above used.
        data(ctx).markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Unbound instance \"" + instanceId
                + "\" from zone \"" + zoneId + "\"."), true);
        return 1;
    }

    /**
     * Deletes a zone by id. Objectives whose zoneId or returnZoneId name this zone are not changed
     * by this handler.
     */
    private static int removeZone(CommandContext<CommandSourceStack> ctx) {
        String mapName = StringArgumentType.getString(ctx, "map");
        String zoneId = StringArgumentType.getString(ctx, "zoneId");
        CoreMapsSavedData data = data(ctx);
        CoreMap map = data.getMap(mapName);
        if (map == null || !map.removePveZone(zoneId)) {
            ctx.getSource().m_81352_(Component.m_237113_("No such zone."));
            return 0;
        }
        data.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Removed zone \"" + zoneId + "\" from \""
                + mapName + "\" (bound instances are untouched, just no longer referenced by this zone)."), true);
        return 1;
    }

    /**
     * Prints each zone with its bound instance ids, using the collection's own string form, such
     * as "instances=[a, b]" for a standard list. Returns the zone count, or 1 when there are none.
     */
    private static int listZones(CommandContext<CommandSourceStack> ctx) {
        String mapName = StringArgumentType.getString(ctx, "map");
        CoreMap map = data(ctx).getMap(mapName);
        if (map == null) { ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName)); return 0; }
        if (map.pveZones.isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("\"" + mapName + "\" has no PvE zones."), false);
            return 1;
        }
        for (CorePveZone z : map.pveZones) {
            ctx.getSource().m_288197_(() -> Component.m_237113_(" - " + z.id + " instances=" + z.instanceIds), false);
        }
        return map.pveZones.size();
    }
}
