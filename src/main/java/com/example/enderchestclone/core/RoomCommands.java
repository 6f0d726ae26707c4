/*
 * Registers the /core room command tree with Brigadier when Forge fires its command registration
 * event, and routes each subcommand to a static handler. Each handler reads its arguments, looks
 * up the room store through data(ctx), edits or reports on it, and returns 1 on success or 0 when
 * the room is missing or already exists. The handlers that change a room's fields directly (its
 * hook list, gate flag or level) call markDirty afterwards to flag the store as changed. select
 * writes nothing to the store; it only records the choice in RoomToolEvents, which the Room Tool
 * reads when corners are clicked.
 */
package com.example.enderchestclone.core;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Admin commands for CORE trigger rooms, under {@code /core}:
 * <ul>
 *   <li>{@code /core room add <id>} / {@code remove <id>} / {@code list} /
 *       {@code select <id>}.</li>
 *   <li>{@code /core room addcommand <id> <command...>} / {@code removecommand <id> <index>}
 *       - register the on-enter command hooks.</li>
 *   <li>{@code /core room togglelevelgate <id>} /
 *       {@code /core room setrequiredlevel <id> <level>} - the level requirement check.</li>
 * </ul>
 * The selection itself is done with the Room Tool in-world, not by typing coordinates -
 * {@link RoomToolEvents} handles that.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class RoomCommands {
    /**
     * Holds only static handlers and is never instantiated.
     */
    private RoomCommands() {}

    /**
     * Tab-completion for id arguments offers every key of the room map, so suggestions always
     * match the rooms that exist while the admin types. It is attached to every id argument except
     * the one in add, where a new id is typed freely.
     */
    private static final SuggestionProvider<CommandSourceStack> ROOM_IDS = (ctx, builder) -> {
        CoreTriggerRoomSavedData data =
                CoreTriggerRoomSavedData.get(ctx.getSource().m_81377_().m_129783_());
        return SharedSuggestionProvider.m_82970_(data.getRooms().keySet(), builder);
    };

    /**
     * Found through the class-level event bus annotation and called once per command registration
     * event.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> d = event.getDispatcher();
        // The tree is built bottom-up. word() accepts a single token, so room ids cannot contain
        // spaces, while greedyString on addcommand takes the rest of the line, which lets a hook
        // be a full command with spaces. Because the requirement sits on the room node, it covers
        // every subcommand beneath it. integer(0) rejects a negative index and integer(1) rejects
        // a required level below 1, both at parse time.
        var core = Commands.m_82127_("core")
                // Requires permission level 2.
                .then(Commands.m_82127_("room")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .executes(RoomCommands::add)))
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .suggests(ROOM_IDS)
                                        .executes(RoomCommands::remove)))
                        .then(Commands.m_82127_("list").executes(RoomCommands::list))
                        .then(Commands.m_82127_("select")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .suggests(ROOM_IDS)
                                        .executes(RoomCommands::select)))
                        .then(Commands.m_82127_("addcommand")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .suggests(ROOM_IDS)
                                        .then(Commands.m_82129_("command", StringArgumentType.greedyString())
                                                .executes(RoomCommands::addCommand))))
                        .then(Commands.m_82127_("removecommand")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .suggests(ROOM_IDS)
                                        .then(Commands.m_82129_("index", IntegerArgumentType.integer(0))
                                                .executes(RoomCommands::removeCommand))))
                        .then(Commands.m_82127_("togglelevelgate")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .suggests(ROOM_IDS)
                                        .executes(RoomCommands::toggleLevelGate)))
                        .then(Commands.m_82127_("setrequiredlevel")
                                .then(Commands.m_82129_("id", StringArgumentType.word())
                                        .suggests(ROOM_IDS)
                                        .then(Commands.m_82129_("level", IntegerArgumentType.integer(1))
                                                .executes(RoomCommands::setRequiredLevel)))));
        d.register(core);
    }

    /**
     * This lookup is shared by every handler and uses the same expression as ROOM_IDS, so
     * suggestions and edits see the same rooms.
     */
    private static CoreTriggerRoomSavedData data(CommandContext<CommandSourceStack> ctx) {
        return CoreTriggerRoomSavedData.get(ctx.getSource().m_81377_().m_129783_());
    }

    /**
     * createRoom returning false is treated as a duplicate id, and the command reports 0. On
     * success the reply points the admin to select, because a new room has no zone until its
     * corners are clicked.
     */
    private static int add(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        CoreTriggerRoomSavedData d = data(ctx);
        if (!d.createRoom(id)) {
            ctx.getSource().m_81352_(Component.m_237113_("A room called \"" + id + "\" already exists."));
            return 0;
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Created room \"" + id + "\" - /core room select " + id
                        + ", then use the Room Tool to set its corners."), true);
        return 1;
    }

    /**
     * deleteRoom returning false means the id was not found. A player's Room Tool selection is not
     * cleared here; RoomToolEvents drops a stale selection the next time the tool is used.
     */
    private static int remove(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        CoreTriggerRoomSavedData d = data(ctx);
        if (!d.deleteRoom(id)) {
            ctx.getSource().m_81352_(Component.m_237113_("No such room: " + id));
            return 0;
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_("Removed room \"" + id + "\"."), true);
        return 1;
    }

    /**
     * Returns 1 when no rooms exist and otherwise the room count, so three rooms give 3. A zone
     * counts as set only when both corners are non-null, so a room with only corner 1 is listed as
     * "no zone".
     */
    private static int list(CommandContext<CommandSourceStack> ctx) {
        CoreTriggerRoomSavedData d = data(ctx);
        if (d.getRooms().isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("No trigger rooms defined yet."), false);
            return 1;
        }
        for (CoreTriggerRoom room : d.getRooms().values()) {
            boolean hasZone = room.zone.pos1 != null && room.zone.pos2 != null;
            // The required level is shown only while the gate is on; an off gate adds nothing to
            // the line.
            String gateDesc = room.levelGateEnabled
                    ? " [level gate: " + room.requiredLevel + "]"
                    : "";
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                    " - " + room.id + " [" + (hasZone ? "zone set" : "no zone") + "] "
                            + room.commands.size() + " command(s)" + gateDesc), false);
        }
        return d.getRooms().size();
    }

    /**
     * Getting the ServerPlayer from the source is the only call here that can throw the declared
     * CommandSyntaxException.
     */
    private static int select(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String id = StringArgumentType.getString(ctx, "id");
        CoreTriggerRoomSavedData d = data(ctx);
        if (d.getRoom(id) == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such room: " + id));
            return 0;
        }
        ServerPlayer player = ctx.getSource().m_81375_();
        // Keyed by the player's UUID. selectRoom also resets the corner toggle, so the next tool
        // click sets corner 1.
        RoomToolEvents.selectRoom(player.m_20148_(), id);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Now editing \"" + id + "\" with the Room Tool - right-click blocks to set corner 1, then corner 2."), true);
        return 1;
    }

    /**
     * Appends at the end, so the #n in the reply is the new list size and is 1-based.
     * removecommand takes a 0-based index, so the hook reported as #3 is removed with index 2.
     */
    private static int addCommand(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        String command = StringArgumentType.getString(ctx, "command");
        CoreTriggerRoomSavedData d = data(ctx);
        CoreTriggerRoom room = d.getRoom(id);
        if (room == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such room: " + id));
            return 0;
        }
        // The room's list is changed in place, so markDirty must follow, or the store is not
        // flagged as changed.
        room.commands.add(command);
        d.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Added command #" + room.commands.size() + " to \"" + id + "\": " + command), true);
        return 1;
    }

    /**
     * The lower bound is already enforced by integer(0); only the upper bound is checked here
     * against the current list. With 2 hooks, index 2 fails with "(has 2)". Removing a hook shifts
     * every later hook down by one.
     */
    private static int removeCommand(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        int index = IntegerArgumentType.getInteger(ctx, "index");
        CoreTriggerRoomSavedData d = data(ctx);
        CoreTriggerRoom room = d.getRoom(id);
        if (room == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such room: " + id));
            return 0;
        }
        if (index < 0 || index >= room.commands.size()) {
            ctx.getSource().m_81352_(Component.m_237113_(
                    "No command #" + index + " on \"" + id + "\" (has " + room.commands.size() + ")."));
            return 0;
        }
        // index is an int, so List.remove(int) removes by position and returns the removed string
        // instead of removing by value.
        String removed = room.commands.remove(index);
        d.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Removed command #" + index + " from \"" + id + "\": " + removed), true);
        return 1;
    }

    /**
     * Flips the flag without touching requiredLevel, so a level set earlier applies again as soon
     * as the gate is turned back on.
     */
    private static int toggleLevelGate(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        CoreTriggerRoomSavedData d = data(ctx);
        CoreTriggerRoom room = d.getRoom(id);
        if (room == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such room: " + id));
            return 0;
        }
        room.levelGateEnabled = !room.levelGateEnabled;
        d.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Level gate for \"" + id + "\" is now "
                        + (room.levelGateEnabled ? "ON (requires level " + room.requiredLevel + ")" : "OFF") + "."), true);
        return 1;
    }

    /**
     * The level is stored whether or not the gate is on. RoomTriggerEvents checks it only while
     * levelGateEnabled is true.
     */
    private static int setRequiredLevel(CommandContext<CommandSourceStack> ctx) {
        String id = StringArgumentType.getString(ctx, "id");
        int level = IntegerArgumentType.getInteger(ctx, "level");
        CoreTriggerRoomSavedData d = data(ctx);
        CoreTriggerRoom room = d.getRoom(id);
        if (room == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such room: " + id));
            return 0;
        }
        room.requiredLevel = level;
        d.markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Required level for \"" + id + "\" set to " + level + "."), true);
        return 1;
    }
}
