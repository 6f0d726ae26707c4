/*
 * Registers a command tree under core class and sends each leaf to a handler that reads or changes
 * the server's ClassPoolSavedData. The operator handlers toggle the server-wide flag, and create,
 * replace, delete or list CoreClass entries built from the caller's held item. The select handler
 * copies a class's spellbook into the player's loadout capability. Each handler replies with a
 * message and returns 1, or returns 0 on its early exits. Name arguments get suggestions from the
 * current pool.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.capability.LoadoutCapability;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;

/**
 * Commands to build and equip the class pool. A class is just a name bound to a
 * stored spellbook item.
 *
 * <p>Tree:
 * <ul>
 *   <li>{@code /core class create <name>} - OP. Registers the class using a copy of
 *       the item the caller is holding as its spellbook. Fails if the name is taken.</li>
 *   <li>{@code /core class delete <name>} - OP. Unregisters a class.</li>
 *   <li>{@code /core class setspellbook <name>} - OP. Replaces an existing class's
 *       spellbook with a copy of the held item.</li>
 *   <li>{@code /core class list} - OP. Shows whether classes are enabled and lists
 *       every registered class with its spellbook.</li>
 *   <li>{@code /core class enable <true|false>} - OP. Server-wide toggle for classes.</li>
 *   <li>{@code /core class select <name>} - everyone. Puts a copy of the class's
 *       spellbook into slot 0 of the player's class handler, overwriting it.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class ClassCommands {

    /** Re-queried every time suggestions are requested, so it tracks classes
     *  created/deleted at runtime. */
    private static final SuggestionProvider<CommandSourceStack> CLASS_NAMES = (context, builder) -> {
        ClassPoolSavedData data = ClassPoolSavedData.get(context.getSource().m_81377_().m_129783_());
        // classNames hands back a fresh list, so the provider never holds a reference into the
        // pool's map.
        return SharedSuggestionProvider.m_82970_(data.classNames(), builder);
    };

    private ClassCommands() {}

    /**
     * The class-level subscriber annotation wires this to Forge's command registration event.
     * Every leaf sits under one core then class literal chain, so each subcommand is reached as
     * /core class followed by the leaf.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Every name argument is a Brigadier word, so class names can't contain spaces. Select is
        // the only branch with no requires check, which is why it is the one the class comment
        // lists as open to everyone.
        dispatcher.register(Commands.m_82127_("core")
                .then(Commands.m_82127_("class")
                        .then(Commands.m_82127_("enable").requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                        .executes(ClassCommands::setEnabled)))
                        .then(Commands.m_82127_("create").requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .executes(ClassCommands::create)))
                        .then(Commands.m_82127_("delete").requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(CLASS_NAMES)
                                        .executes(ClassCommands::delete)))
                        .then(Commands.m_82127_("setspellbook").requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(CLASS_NAMES)
                                        .executes(ClassCommands::setSpellbook)))
                        .then(Commands.m_82127_("list").requires(src -> src.m_6761_(2))
                                .executes(ClassCommands::list))
                        .then(Commands.m_82127_("select")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(CLASS_NAMES)
                                        .executes(ClassCommands::select)))));
    }

    /**
     * Flips the flag and reports it. Create, delete and setspellbook also pass true as the
     * message's second argument, while list and select pass false.
     */
    private static int setEnabled(CommandContext<CommandSourceStack> ctx) {
        boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
        data(ctx).setClassesEnabled(enabled);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Classes " + (enabled ? "enabled" : "disabled") + " server-wide."), true);
        return 1;
    }

    /**
     * Returns 0 only when the hand is empty. A name clash still returns 1, after sending the error
     * message.
     */
    private static int create(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "name");
        ServerPlayer player = ctx.getSource().m_81375_();
        ItemStack held = player.m_21205_();
        if (held.m_41619_()) {
            ctx.getSource().m_81352_(Component.m_237113_("You must hold the spellbook item."));
            return 0;
        }
        // CoreClass copies the held stack in its constructor, so moving or using the held item
        // afterwards leaves the stored spellbook unchanged. createClass refuses a name that
        // already exists and does not replace that class.
        if (data(ctx).createClass(name, new CoreClass(name, held))) {
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                    "Created class \"" + name + "\" using " + held.m_41786_().getString() + " as its spellbook."), true);
        } else {
            ctx.getSource().m_81352_(Component.m_237113_("A class named \"" + name + "\" already exists."));
        }
        return 1;
    }

    /**
     * The name must match exactly, because the pool is keyed by the raw string. For example,
     * deleting Mage when only mage exists reports No such class. Returns 1 either way.
     */
    private static int delete(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        if (data(ctx).deleteClass(name)) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Deleted class \"" + name + "\"."), true);
        } else {
            ctx.getSource().m_81352_(Component.m_237113_("No such class: " + name));
        }
        return 1;
    }

    private static int setSpellbook(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "name");
        // getCoreClass returns the object held in the pool itself, so the assignment below edits
        // the stored class in place.
        CoreClass coreClass = data(ctx).getCoreClass(name);
        if (coreClass == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such class \"" + name + "\" - create it first with /core class create."));
            return 0;
        }
        ServerPlayer player = ctx.getSource().m_81375_();
        ItemStack held = player.m_21205_();
        if (held.m_41619_()) {
            ctx.getSource().m_81352_(Component.m_237113_("You must hold the spellbook item."));
            return 0;
        }
        // Stores a copy, keeping the class independent of the item in the caller's hand.
        coreClass.spellbook = held.m_41777_();
        // The field write bypasses the pool's own mutators, so the pool must be marked dirty here.
        // Without it, the new spellbook would not be written out on the next save.
        data(ctx).markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Set spellbook of \"" + name + "\" to " + held.m_41786_().getString() + "."), true);
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx) {
        ClassPoolSavedData data = data(ctx);
        // The enabled-state line is sent first, even when no classes exist.
        ctx.getSource().m_288197_(
                () -> Component.m_237113_("Classes " + (data.isClassesEnabled() ? "enabled" : "disabled") + " server-wide."),
                false);
        if (data.classNames().isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("No classes registered."), false);
        } else {
            // Iterates a snapshot in insertion order, so classes appear in the order they were
            // created.
            for (CoreClass c : data.orderedClasses()) {
                ctx.getSource().m_288197_(
                        () -> Component.m_237113_(c.name + "  ->  " + c.spellbook.m_41786_().getString()), false);
            }
        }
        return 1;
    }

    /**
     * Does not check the server-wide enabled flag. In this file that flag is only written by
     * setEnabled and read by list.
     */
    private static int select(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "name");
        CoreClass coreClass = data(ctx).getCoreClass(name);
        if (coreClass == null) {
            ctx.getSource().m_81352_(Component.m_237113_("No such class: " + name));
            return 0;
        }
        ServerPlayer player = ctx.getSource().m_81375_();
        // If the player has no loadout capability, or its class handler isn't modifiable, nothing
        // is placed. The confirmation below is still sent and 1 is returned.
        player.getCapability(LoadoutCapability.LOADOUT_STORAGE).ifPresent(storage -> {
            IItemHandler handler = storage.getClassHandler();
            if (handler instanceof IItemHandlerModifiable modifiable) {
                // Whatever was in slot 0 is replaced, not handed back to the player. The copy lets
                // the player's item change without touching the spellbook stored in the pool.
                modifiable.setStackInSlot(0, coreClass.spellbook.m_41777_());
            }
        });
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Equipped class \"" + name + "\" - " + coreClass.spellbook.m_41786_().getString() + " is now in your Class tab."), false);
        return 1;
    }

    /**
     * Every handler and the suggestion provider fetch the pool from the same server level, so they
     * all share one store.
     */
    private static ClassPoolSavedData data(CommandContext<CommandSourceStack> ctx) {
        return ClassPoolSavedData.get(ctx.getSource().m_81377_().m_129783_());
    }
}
