/*
 * Registers the /core rpgloadout command tree when Forge fires its command-registration event, and
 * routes each subcommand to a static handler that reads or edits the preset pool in
 * RpgLoadoutPoolSavedData. The admin subcommands (enable, create, delete, list and every set* slot
 * writer) each carry a requires check with argument 2, while select and equip have none and act on
 * the running player's own loadout storage. Every slot writer follows the same order: resolve the
 * named preset, take the held stack, write it into the preset, then dirty the pool so the edit is
 * saved. The slot, select and equip handlers return 0 after reporting a failed lookup and 1
 * otherwise.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.capability.LoadoutCapability;
import com.example.enderchestclone.menu.LoadoutChestMenu;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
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
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * {@code /core rpgloadout ...} commands for managing the RPG loadout presets
 * stored in {@link RpgLoadoutPoolSavedData}. Every slot subcommand targets the
 * held item.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class RpgLoadoutCommands {

    /**
     * Suggests the registered RPG preset names - what every preset-targeting
     * subcommand takes as its first argument.
     */
    private static final SuggestionProvider<CommandSourceStack> RPG_LOADOUT_NAMES = (ctx, builder) -> {
        // The pool is fetched on every suggestion request rather than cached, so presets created
        // or deleted since registration show up at once; it always comes from the same storage
        // that get() reads, keyed on the server's overworld.
        RpgLoadoutPoolSavedData data = RpgLoadoutPoolSavedData.get(ctx.getSource().m_81377_().m_129783_());
        // Names arrive in creation order because the pool keeps its presets in a LinkedHashMap and
        // hands back a fresh list of its keys.
        return SharedSuggestionProvider.m_82970_(data.rpgLoadoutNames(), builder);
    };

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private RpgLoadoutCommands() {}

    /**
     * The EventBusSubscriber annotation subscribes this static handler to the Forge event bus, so
     * the tree is rebuilt each time the dispatcher is repopulated, with no manual wiring.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // The whole tree is built in one register call. Each admin branch repeats its own requires
        // check, so permission is enforced branch by branch, and select and equip are left without
        // one. Name arguments use StringArgumentType.word(), so preset names cannot contain
        // spaces. Brigadier enforces the weapon slot range (1-4) and the trinket slot range (1-2)
        // before any handler runs, so the handlers only subtract one to get a zero-based index.
        dispatcher.register(Commands.m_82127_("core")
                .then(Commands.m_82127_("rpgloadout")
                        .then(Commands.m_82127_("enable")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                        .executes(RpgLoadoutCommands::setEnabled)))

                        .then(Commands.m_82127_("create")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .executes(RpgLoadoutCommands::create)))

                        .then(Commands.m_82127_("delete")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(RPG_LOADOUT_NAMES)
                                        .executes(RpgLoadoutCommands::delete)))

                        // held - /core rpgloadout setweapon <name> <slot>
                        .then(Commands.m_82127_("setweapon")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(RPG_LOADOUT_NAMES)
                                        .then(Commands.m_82129_("slot", IntegerArgumentType.integer(1, 4))
                                                .executes(RpgLoadoutCommands::setWeapon))))

                        // held - /core rpgloadout setmelee <name>
                        .then(Commands.m_82127_("setmelee")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(RPG_LOADOUT_NAMES)
                                        .executes(RpgLoadoutCommands::setMelee)))

                        // held - /core rpgloadout setgrenade <name>
                        .then(Commands.m_82127_("setgrenade")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(RPG_LOADOUT_NAMES)
                                        .executes(RpgLoadoutCommands::setGrenade)))

                        // held - /core rpgloadout setarmor <name> head|chest|legs|feet
                        .then(Commands.m_82127_("setarmor")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(RPG_LOADOUT_NAMES)
                                        .then(Commands.m_82127_("head")
                                                .executes(ctx -> setArmor(ctx, CoreRpgLoadout.ArmorSlot.HEAD)))
                                        .then(Commands.m_82127_("chest")
                                                .executes(ctx -> setArmor(ctx, CoreRpgLoadout.ArmorSlot.CHEST)))
                                        .then(Commands.m_82127_("legs")
                                                .executes(ctx -> setArmor(ctx, CoreRpgLoadout.ArmorSlot.LEGS)))
                                        .then(Commands.m_82127_("feet")
                                                .executes(ctx -> setArmor(ctx, CoreRpgLoadout.ArmorSlot.FEET)))))

                        // held - /core rpgloadout setoffhand <name>
                        .then(Commands.m_82127_("setoffhand")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(RPG_LOADOUT_NAMES)
                                        .executes(RpgLoadoutCommands::setOffhand)))

                        // held - /core rpgloadout setartifact <name>
                        .then(Commands.m_82127_("setartifact")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(RPG_LOADOUT_NAMES)
                                        .executes(RpgLoadoutCommands::setArtifact)))

                        // held - /core rpgloadout setrelic <name>
                        .then(Commands.m_82127_("setrelic")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(RPG_LOADOUT_NAMES)
                                        .executes(RpgLoadoutCommands::setRelic)))

                        // held - /core rpgloadout settrinket <name> <slot>
                        .then(Commands.m_82127_("settrinket")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(RPG_LOADOUT_NAMES)
                                        .then(Commands.m_82129_("slot", IntegerArgumentType.integer(1, 2))
                                                .executes(RpgLoadoutCommands::setTrinket))))

                        // held - /core rpgloadout setaccessory <name>
                        .then(Commands.m_82127_("setaccessory")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(RPG_LOADOUT_NAMES)
                                        .executes(RpgLoadoutCommands::setAccessory)))

                        // held - /core rpgloadout setbelt <name>
                        .then(Commands.m_82127_("setbelt")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(RPG_LOADOUT_NAMES)
                                        .executes(RpgLoadoutCommands::setBelt)))

                        // held - /core rpgloadout setring <name>
                        .then(Commands.m_82127_("setring")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(RPG_LOADOUT_NAMES)
                                        .executes(RpgLoadoutCommands::setRing)))

                        // held - /core rpgloadout setclassmod <name>
                        .then(Commands.m_82127_("setclassmod")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(RPG_LOADOUT_NAMES)
                                        .executes(RpgLoadoutCommands::setClassMod)))

                        // held - /core rpgloadout setshield <name>
                        .then(Commands.m_82127_("setshield")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(RPG_LOADOUT_NAMES)
                                        .executes(RpgLoadoutCommands::setShield)))

                        .then(Commands.m_82127_("list")
                                .requires(src -> src.m_6761_(2))
                                .executes(RpgLoadoutCommands::list))

                        /*
                         * Copies a registered preset into your own RPG Loadout
                         * tab. /core rpgloadout equip applies whatever is
                         * currently in the RPG Loadout tab.
                         */
                        .then(Commands.m_82127_("select")
                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                        .suggests(RPG_LOADOUT_NAMES)
                                        .executes(RpgLoadoutCommands::select)))

                        .then(Commands.m_82127_("equip")
                                .executes(RpgLoadoutCommands::equip))));
    }

    /**
     * Sets the server-wide flag that select and equip check through rpgLoadoutsEnabled. The
     * create, delete and slot commands never read it, so presets can be built while the feature is
     * off.
     */
    private static int setEnabled(CommandContext<CommandSourceStack> ctx) {
        boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
        // The setter dirties the pool itself, so no markDirty call follows.
        data(ctx).setRpgLoadoutEnabled(enabled);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "RPG loadouts " + (enabled ? "enabled" : "disabled") + " server-wide."), true);
        return 1;
    }

    /**
     * Adds an empty preset under the given name. createRpgLoadout returns false for a name already
     * in the pool and leaves the existing preset untouched. Both branches return 1, so the command
     * result alone does not tell a new name from a duplicate.
     */
    private static int create(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        if (data(ctx).createRpgLoadout(name)) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Created RPG loadout \"" + name + "\"."), true);
        } else {
            ctx.getSource().m_81352_(Component.m_237113_("An RPG loadout named \"" + name + "\" already exists."));
        }
        return 1;
    }

    /**
     * Removes the named preset from the pool. An unknown name reports an error, but the handler
     * still returns 1.
     */
    private static int delete(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");
        if (data(ctx).deleteRpgLoadout(name)) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Deleted RPG loadout \"" + name + "\"."), true);
        } else {
            ctx.getSource().m_81352_(Component.m_237113_("No such RPG loadout: " + name));
        }
        return 1;
    }

    /**
     * Writes the held stack into one of the four weapon slots. For example, /core rpgloadout
     * setweapon raider 3 reads slot 3 and stores the stack at index 2. The preset is resolved
     * before the held item, so a bad name is reported even when the hand is empty.
     */
    private static int setWeapon(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "name");
        int slot = IntegerArgumentType.getInteger(ctx, "slot");

        CoreRpgLoadout preset = loadout(ctx, name);
        if (preset == null) return 0;

        ItemStack held = heldItem(ctx);
        if (held == null) return 0;

        // Unlike the single-slot lambdas, this passes held straight to CoreRpgLoadout.setWeapon,
        // which decides how the stack is stored.
        preset.setWeapon(slot - 1, held);
        // The preset is a live object inside the pool's map, and editing it does not dirty the
        // pool on its own. Without this call the new weapon would not be written out at the next
        // save.
        data(ctx).markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Set weapon slot " + slot + " of \"" + name + "\" to " + held.m_41786_().getString() + "."), true);
        return 1;
    }

    /**
     * The single-slot commands differ only in their feedback label and in which public preset
     * field their lambda assigns; all other steps go through setSingleSlot.
     */
    private static int setMelee(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return setSingleSlot(ctx, "melee", (preset, stack) -> preset.melee = stack.m_41777_());
    }

    private static int setGrenade(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return setSingleSlot(ctx, "grenade", (preset, stack) -> preset.grenade = stack.m_41777_());
    }

    private static int setOffhand(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return setSingleSlot(ctx, "offhand", (preset, stack) -> preset.offhand = stack.m_41777_());
    }

    private static int setArtifact(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return setSingleSlot(ctx, "artifact", (preset, stack) -> preset.artifact = stack.m_41777_());
    }

    private static int setRelic(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return setSingleSlot(ctx, "relic", (preset, stack) -> preset.relic = stack.m_41777_());
    }

    private static int setAccessory(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return setSingleSlot(ctx, "accessory", (preset, stack) -> preset.accessory = stack.m_41777_());
    }

    private static int setBelt(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return setSingleSlot(ctx, "belt", (preset, stack) -> preset.belt = stack.m_41777_());
    }

    private static int setRing(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return setSingleSlot(ctx, "ring", (preset, stack) -> preset.ring = stack.m_41777_());
    }

    private static int setClassMod(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return setSingleSlot(ctx, "classmod", (preset, stack) -> preset.classmod = stack.m_41777_());
    }

    private static int setShield(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        return setSingleSlot(ctx, "shield", (preset, stack) -> preset.shield = stack.m_41777_());
    }

    /**
     * Gives those lambdas a shape: given the resolved preset and the held stack, assign one field.
     */
    private interface SlotSetter {
        void set(CoreRpgLoadout preset, ItemStack stack);
    }

    /**
     * This is the shared path for the single-slot commands. It resolves the preset, then the held
     * stack, and each returns 0 after its own error message. It then applies the setter, dirties
     * the pool and confirms using slotLabel. For example, setbelt raider with a named item in hand
     * assigns preset.belt and reports Set belt of "raider" to that item's name.
     */
    private static int setSingleSlot(CommandContext<CommandSourceStack> ctx, String slotLabel, SlotSetter setter)
            throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "name");
        CoreRpgLoadout preset = loadout(ctx, name);
        if (preset == null) return 0;
        ItemStack held = heldItem(ctx);
        if (held == null) return 0;

        setter.set(preset, held);
        data(ctx).markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Set " + slotLabel + " of \"" + name + "\" to " + held.m_41786_().getString() + "."), true);
        return 1;
    }

    /**
     * The armor slot comes from the literal branch chosen in the tree (head, chest, legs or feet),
     * not from a parsed argument. The enum constant's lowercased name forms the message, so CHEST
     * gives "Set chest armor of ...".
     */
    private static int setArmor(CommandContext<CommandSourceStack> ctx, CoreRpgLoadout.ArmorSlot slot)
            throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "name");
        CoreRpgLoadout preset = loadout(ctx, name);
        if (preset == null) return 0;
        ItemStack held = heldItem(ctx);
        if (held == null) return 0;

        preset.setArmor(slot, held);
        data(ctx).markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Set " + slot.name().toLowerCase() + " armor of \"" + name + "\" to "
                        + held.m_41786_().getString() + "."), true);
        return 1;
    }

    /**
     * Follows the same flow as setWeapon for the two trinket slots: slot 1 or 2 becomes index 0 or
     * 1.
     */
    private static int setTrinket(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String name = StringArgumentType.getString(ctx, "name");
        int slot = IntegerArgumentType.getInteger(ctx, "slot");

        CoreRpgLoadout preset = loadout(ctx, name);
        if (preset == null) return 0;

        ItemStack held = heldItem(ctx);
        if (held == null) return 0;

        // As with setWeapon, the held stack is passed directly, and CoreRpgLoadout.setTrinket
        // decides how it is stored.
        preset.setTrinket(slot - 1, held);
        data(ctx).markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Set trinket slot " + slot + " of \"" + name + "\" to " + held.m_41786_().getString() + "."), true);
        return 1;
    }

    /**
     * Reports the enabled flag first, then either one empty-pool line or one line per preset name
     * in creation order. Listing changes nothing, so the pool is not dirtied.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) {
        RpgLoadoutPoolSavedData data = data(ctx);
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "RPG loadouts " + (data.isRpgLoadoutEnabled() ? "enabled" : "disabled") + " server-wide."), false);

        if (data.rpgLoadoutNames().isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("No RPG loadouts registered."), false);
            return 1;
        }
        // orderedRpgLoadouts returns a copy of the map's values, so the loop sees a snapshot of
        // the pool.
        for (CoreRpgLoadout preset : data.orderedRpgLoadouts()) {
            ctx.getSource().m_288197_(() -> Component.m_237113_(preset.name), false);
        }
        return 1;
    }

    /**
     * Checks the server-wide flag first, so a disabled feature reports that instead of a missing
     * preset.
     */
    private static int select(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        if (!rpgLoadoutsEnabled(ctx)) return 0;
        String name = StringArgumentType.getString(ctx, "name");
        CoreRpgLoadout preset = loadout(ctx, name);
        if (preset == null) return 0;

        // Looking up the player is the call here that can throw the CommandSyntaxException this
        // handler declares.
        ServerPlayer player = ctx.getSource().m_81375_();
        // copyInto writes the preset into the player's own stored RPG loadout. ifPresent runs it
        // only when the capability is attached, and the confirmation below is sent in either case.
        player.getCapability(LoadoutCapability.LOADOUT_STORAGE).ifPresent(storage ->
                preset.copyInto(storage.getRpgLoadout()));
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "Loaded RPG loadout \"" + name + "\" into your RPG Loadout tab."), false);
        return 1;
    }

    /**
     * Equips whatever is currently in the player's live RPG Loadout tab.
     */
    private static int equip(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        // Uses the same server-wide gate as select. Equipping uses whatever the tab holds now,
        // which need not match any registered preset.
        if (!rpgLoadoutsEnabled(ctx)) return 0;
        ServerPlayer player = ctx.getSource().m_81375_();
        // LoadoutChestMenu.equipRpgLoadout does the actual equipping with the player and their
        // stored loadout. As in select, nothing runs when the capability is absent, yet the
        // success message is still sent.
        player.getCapability(LoadoutCapability.LOADOUT_STORAGE).ifPresent(storage ->
                LoadoutChestMenu.equipRpgLoadout(player, storage.getRpgLoadout()));
        ctx.getSource().m_288197_(() -> Component.m_237113_("Equipped your RPG Loadout."), false);
        return 1;
    }

    /**
     * Shared "hold an item" check - null (after reporting the failure) when the
     * player isn't holding anything, so the caller just early-returns.
     */
    @Nullable
    private static ItemStack heldItem(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().m_81375_();
        ItemStack held = player.m_21205_();
        // An empty stack is turned into null here, so callers make a single null test instead of
        // checking emptiness themselves.
        if (held.m_41619_()) {
            ctx.getSource().m_81352_(Component.m_237113_("You must hold an item."));
            return null;
        }
        return held;
    }

    /**
     * Resolves a named preset for a command, failing clearly if it doesn't
     * exist.
     */
    @Nullable
    private static CoreRpgLoadout loadout(CommandContext<CommandSourceStack> ctx, String name) {
        // A null from the pool means the name was never created or has since been deleted; the
        // message points the user to the create subcommand.
        CoreRpgLoadout preset = data(ctx).getRpgLoadout(name);
        if (preset == null) {
            ctx.getSource().m_81352_(Component.m_237113_(
                    "No such RPG loadout \"" + name + "\" - create it first with /core rpgloadout create."));
        }
        return preset;
    }

    /**
     * The pool always comes from the overworld's data storage, so players in every dimension share
     * one set of presets. Handlers call this several times per command, and each call goes back
     * through RpgLoadoutPoolSavedData.get.
     */
    private static RpgLoadoutPoolSavedData data(CommandContext<CommandSourceStack> ctx) {
        return RpgLoadoutPoolSavedData.get(ctx.getSource().m_81377_().m_129783_());
    }

    private static boolean rpgLoadoutsEnabled(CommandContext<CommandSourceStack> ctx) {
        // Reports the disabled state as an error and returns false, so select and equip can return
        // 0 at once.
        if (!data(ctx).isRpgLoadoutEnabled()) {
            ctx.getSource().m_81352_(Component.m_237113_("RPG loadouts are disabled server-wide."));
            return false;
        }
        return true;
    }
}
