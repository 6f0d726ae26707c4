/*
 * Registers admin commands under a core root that create, delete, list and fill per-map loadouts
 * from the caller's held item, and bind loadout names to infected roles or classic CS teams. The
 * whole command tree is built in one pass when the command event fires. Each leaf dispatches to a
 * static handler that reads the map and name arguments, resolves them through the map and loadout
 * helpers, mutates the CoreMap or CoreLoadout, then calls markDirty on the saved data. Suggestion
 * providers read the same saved data, so tab completion offers existing maps and, once a map is
 * typed, that map's loadout names.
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
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * <code>/core loadout ...</code> - admin CRUD for per-map loadouts.
 * The GUI editor isn't built yet; these commands cover editing for now.
 *
 * <h2>Shape</h2>
 * <pre>
 * /core loadout editor                          open GUI (placeholder)
 * /core loadout create &lt;map&gt; &lt;name&gt;            OP only
 * /core loadout delete &lt;map&gt; &lt;name&gt;            OP only
 * /core loadout setitem &lt;map&gt; &lt;name&gt; &lt;slot 0-8&gt;   OP only - captures the held stack
 * /core loadout setarmor &lt;map&gt; &lt;name&gt; head|chest|legs|feet   OP only
 * /core loadout setoffhand &lt;map&gt; &lt;name&gt;        OP only
 * /core loadout list &lt;map&gt;                  OP only - list loadouts on a map
 * /core infected setloadout &lt;map&gt; survivor|infected &lt;name&gt;  OP only - bind to map role
 * /core classiccs setloadout &lt;map&gt; t|ct &lt;name&gt;       OP only - bind to team
 * </pre>
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class LoadoutCommands {

    /**
     * Private so the class is never instantiated; everything is reached through static members and
     * the event hook.
     */
    private LoadoutCommands() {}

    /**
     * Because the class carries the event-bus subscriber annotation, this static method is picked
     * up automatically and runs whenever the command event fires, so the tree is rebuilt on each
     * registration pass.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Every branch hangs off the single core literal registered below, so infected and
        // classiccs share the root with loadout rather than being separate roots.
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Every branch except editor carries a requires predicate on the source with value 2, and
        // that predicate sits on the first literal after the group name, so the whole subtree
        // beneath it is gated. Map and name arguments use word(), so names with spaces cannot be
        // typed. The slot argument's integer(0, 8) bound makes the parser reject out-of-range
        // slots before setItem runs. For setarmor and the two role commands, the final literal
        // picks a constant or boolean that the lambda passes straight to the shared handler.
        dispatcher.register(Commands.m_82127_("core")
                .then(Commands.m_82127_("loadout")
                        .then(Commands.m_82127_("editor").executes(LoadoutCommands::openLoadoutGui))
                        .then(Commands.m_82127_("create")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("map", StringArgumentType.word())
                                        .suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                                .executes(LoadoutCommands::create))))
                        .then(Commands.m_82127_("delete")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("map", StringArgumentType.word())
                                        .suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                                .suggests(loadoutNamesFor("map"))
                                                .executes(LoadoutCommands::delete))))
                        .then(Commands.m_82127_("setitem")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("map", StringArgumentType.word())
                                        .suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                                .suggests(loadoutNamesFor("map"))
                                                .then(Commands.m_82129_("slot", IntegerArgumentType.integer(0, 8))
                                                        .executes(LoadoutCommands::setItem)))))
                        .then(Commands.m_82127_("setarmor")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("map", StringArgumentType.word())
                                        .suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                                .suggests(loadoutNamesFor("map"))
                                                .then(Commands.m_82127_("head").executes(ctx -> setArmor(ctx, CoreLoadout.ArmorSlot.HEAD)))
                                                .then(Commands.m_82127_("chest").executes(ctx -> setArmor(ctx, CoreLoadout.ArmorSlot.CHEST)))
                                                .then(Commands.m_82127_("legs").executes(ctx -> setArmor(ctx, CoreLoadout.ArmorSlot.LEGS)))
                                                .then(Commands.m_82127_("feet").executes(ctx -> setArmor(ctx, CoreLoadout.ArmorSlot.FEET))))))
                        .then(Commands.m_82127_("setoffhand")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("map", StringArgumentType.word())
                                        .suggests(MAP_NAMES)
                                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                                .suggests(loadoutNamesFor("map"))
                                                .executes(LoadoutCommands::setOffhand))))
                        .then(Commands.m_82127_("list")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("map", StringArgumentType.word())
                                        .suggests(MAP_NAMES)
                                        .executes(LoadoutCommands::list))))
                .then(Commands.m_82127_("infected")
                        .then(Commands.m_82127_("setloadout")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("map", StringArgumentType.word())
                                        .suggests(MAP_NAMES)
                                        .then(Commands.m_82127_("survivor")
                                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                                        .suggests(loadoutNamesFor("map"))
                                                        .executes(ctx -> setInfectedLoadout(ctx, true))))
                                        .then(Commands.m_82127_("infected")
                                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                                        .suggests(loadoutNamesFor("map"))
                                                        .executes(ctx -> setInfectedLoadout(ctx, false)))))))
                .then(Commands.m_82127_("classiccs")
                        .then(Commands.m_82127_("setloadout")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82129_("map", StringArgumentType.word())
                                        .suggests(MAP_NAMES)
                                        .then(Commands.m_82127_("ct")
                                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                                        .suggests(loadoutNamesFor("map"))
                                                        .executes(ctx -> setClassicCsLoadout(ctx, true))))
                                        .then(Commands.m_82127_("t")
                                                .then(Commands.m_82129_("name", StringArgumentType.word())
                                                        .suggests(loadoutNamesFor("map"))
                                                        .executes(ctx -> setClassicCsLoadout(ctx, false))))))));
    }

    // ------------------------------------------------------------- suggestions

    private static final SuggestionProvider<CommandSourceStack> MAP_NAMES = (ctx, builder) -> {
        // The saved data is fetched fresh on every completion request, so maps added since
        // registration appear without re-registering.
        CoreMapsSavedData data = CoreMapsSavedData.get(ctx.getSource().m_81377_().m_129783_());
        // Suggests the map-table keys as-is; on an empty table the builder returns no suggestions.
        return SharedSuggestionProvider.m_82970_(data.getMaps().keySet(), builder);
    };

    /**
     * mapArgName must name an argument that is parsed before the node using this provider, because
     * the lambda reads its typed value from the context.
     */
    private static SuggestionProvider<CommandSourceStack> loadoutNamesFor(String mapArgName) {
        return (ctx, builder) -> {
            CoreMapsSavedData data = CoreMapsSavedData.get(ctx.getSource().m_81377_().m_129783_());
            // Reads whatever the user typed for the map argument, which may not match any stored
            // map.
            CoreMap map = data.getMap(StringArgumentType.getString(ctx, mapArgName));
            // An unknown or mistyped map yields an empty suggestion list instead of an error.
            if (map == null) return builder.buildFuture();
            return SharedSuggestionProvider.m_82970_(map.loadoutNames(), builder);
        };
    }

    // ------------------------------------------------------------- handlers

    private static int openLoadoutGui(CommandContext<CommandSourceStack> ctx) {
        // Only prints a message and changes no data; it returns 1, so it counts as success.
        ctx.getSource().m_81352_(Component.m_237113_("Loadout admin GUI isn't built yet - use /core loadout commands for now."));
        return 1;
    }

    /**
     * Adds an empty named loadout to an existing map. Only a missing map returns 0; a duplicate
     * name reports an error but still returns 1.
     */
    private static int create(CommandContext<CommandSourceStack> ctx) {
        String mapName = StringArgumentType.getString(ctx, "map");
        String loadoutName = StringArgumentType.getString(ctx, "name");
        CoreMap map = map(ctx, mapName);
        if (map == null) return 0;
        // createLoadout's boolean decides the outcome: true means the map changed and must be
        // marked dirty, false means the name was already taken.
        if (map.createLoadout(loadoutName)) {
            data(ctx).markDirty();
            ctx.getSource().m_288197_(() -> Component.m_237113_("Created loadout \"" + loadoutName + "\" on \"" + mapName + "\"."), true);
        } else {
            ctx.getSource().m_81352_(Component.m_237113_("\"" + mapName + "\" already has a loadout named \"" + loadoutName + "\"."));
        }
        return 1;
    }

    /**
     * Mirrors create: a missing map returns 0, while an unknown loadout name reports an error yet
     * returns 1.
     */
    private static int delete(CommandContext<CommandSourceStack> ctx) {
        String mapName = StringArgumentType.getString(ctx, "map");
        String loadoutName = StringArgumentType.getString(ctx, "name");
        CoreMap map = map(ctx, mapName);
        if (map == null) return 0;
        // Data is marked dirty only when deleteLoadout reports that something was removed.
        if (map.deleteLoadout(loadoutName)) {
            data(ctx).markDirty();
            ctx.getSource().m_288197_(() -> Component.m_237113_("Deleted loadout \"" + loadoutName + "\" from \"" + mapName + "\"."), true);
        } else {
            ctx.getSource().m_81352_(Component.m_237113_("\"" + mapName + "\" has no loadout named \"" + loadoutName + "\"."));
        }
        return 1;
    }

    /**
     * Copies the caller's main-hand stack into one hotbar slot. Brigadier has already limited slot
     * to 0–8, so any index reaching setHotbarItem is valid.
     */
    private static int setItem(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String mapName = StringArgumentType.getString(ctx, "map");
        String loadoutName = StringArgumentType.getString(ctx, "name");
        int slot = IntegerArgumentType.getInteger(ctx, "slot");
        // The map and loadout are resolved before the player is read, so a bad name fails with its
        // own message even when the source has no player.
        CoreLoadout loadout = loadout(ctx, mapName, loadoutName);
        if (loadout == null) return 0;
        ServerPlayer player = ctx.getSource().m_81375_();
        ItemStack held = player.m_21205_();
        // If this check on the held stack is true, the handler returns 0 before anything is
        // written, so the loadout and saved data stay untouched.
        if (held.m_41619_()) {
            ctx.getSource().m_81352_(Component.m_237113_("You must hold an item."));
            return 0;
        }
        // The held stack object is handed to the loadout directly; any copying is left to
        // setHotbarItem.
        loadout.setHotbarItem(slot, held);
        data(ctx).markDirty();
        // The confirmation names the item by reading the held stack's display name after it has
        // been stored.
        ctx.getSource().m_288197_(() -> Component.m_237113_("Set hotbar slot " + slot + " of \"" + loadoutName + "\" on \"" + mapName + "\" to " + held.m_41786_().getString() + "."), true);
        return 1;
    }

    /**
     * Same flow as setItem, but the target slot comes from the literal chosen in the tree (head,
     * chest, legs or feet) rather than from a numeric argument.
     */
    private static int setArmor(CommandContext<CommandSourceStack> ctx, CoreLoadout.ArmorSlot slot) throws CommandSyntaxException {
        String mapName = StringArgumentType.getString(ctx, "map");
        String loadoutName = StringArgumentType.getString(ctx, "name");
        CoreLoadout loadout = loadout(ctx, mapName, loadoutName);
        if (loadout == null) return 0;
        ServerPlayer player = ctx.getSource().m_81375_();
        ItemStack held = player.m_21205_();
        if (held.m_41619_()) {
            ctx.getSource().m_81352_(Component.m_237113_("You must hold an item."));
            return 0;
        }
        loadout.setArmor(slot, held);
        data(ctx).markDirty();
        // The enum name is lowercased for the message, so HEAD reads as "head armor".
        ctx.getSource().m_288197_(() -> Component.m_237113_("Set " + slot.name().toLowerCase() + " armor of \"" + loadoutName + "\" on \"" + mapName + "\" to " + held.m_41786_().getString() + "."), true);
        return 1;
    }

    /**
     * Same flow as setItem and setArmor, but the held stack is written into the loadout's single
     * offhand slot.
     */
    private static int setOffhand(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String mapName = StringArgumentType.getString(ctx, "map");
        String loadoutName = StringArgumentType.getString(ctx, "name");
        CoreLoadout loadout = loadout(ctx, mapName, loadoutName);
        if (loadout == null) return 0;
        ServerPlayer player = ctx.getSource().m_81375_();
        ItemStack held = player.m_21205_();
        if (held.m_41619_()) {
            ctx.getSource().m_81352_(Component.m_237113_("You must hold an item."));
            return 0;
        }
        loadout.setOffhand(held);
        data(ctx).markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Set offhand of \"" + loadoutName + "\" on \"" + mapName + "\" to " + held.m_41786_().getString() + "."), true);
        return 1;
    }

    /**
     * The boolean comes from the literal: survivor passes true, infected passes false. Only the
     * loadout name is stored on the map, so later edits to that loadout take effect without
     * binding it again.
     */
    private static int setInfectedLoadout(CommandContext<CommandSourceStack> ctx, boolean survivor) {
        String mapName = StringArgumentType.getString(ctx, "map");
        String loadoutName = StringArgumentType.getString(ctx, "name");
        // Called only to check that the map and the named loadout both exist; the returned loadout
        // is never used beyond the null check.
        CoreLoadout loadout = loadout(ctx, mapName, loadoutName);
        if (loadout == null) return 0;
        // Cannot be null here, because loadout() returns non-null only after map() found this map.
        CoreMap map = data(ctx).getMap(mapName);
        if (survivor) map.infectedSurvivorLoadout = loadoutName;
        else map.infectedZombieLoadout = loadoutName;
        data(ctx).markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_("\"" + mapName + "\"'s " + (survivor ? "survivor" : "infected") + " loadout set to \"" + loadoutName + "\"."), true);
        return 1;
    }

    /**
     * Same pattern as setInfectedLoadout: the ct literal passes true and stores the name in
     * ctLoadout, while t passes false and stores it in tLoadout.
     */
    private static int setClassicCsLoadout(CommandContext<CommandSourceStack> ctx, boolean ct) {
        String mapName = StringArgumentType.getString(ctx, "map");
        String loadoutName = StringArgumentType.getString(ctx, "name");
        CoreLoadout loadout = loadout(ctx, mapName, loadoutName);
        if (loadout == null) return 0;
        CoreMap map = data(ctx).getMap(mapName);
        if (ct) map.ctLoadout = loadoutName;
        else map.tLoadout = loadoutName;
        data(ctx).markDirty();
        ctx.getSource().m_288197_(() -> Component.m_237113_("\"" + mapName + "\"'s " + (ct ? "CT" : "T") + " loadout set to \"" + loadoutName + "\"."), true);
        return 1;
    }

    /**
     * Prints one line per loadout with filled-slot counts. It returns 0 only for an unknown map; a
     * map with no loadouts prints a notice and returns 1.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) {
        String mapName = StringArgumentType.getString(ctx, "map");
        CoreMap map = map(ctx, mapName);
        if (map == null) return 0;
        if (map.loadouts.isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("\"" + mapName + "\" has no loadouts."), false);
            return 1;
        }
        // Lines follow the iteration order of the loadouts map's values.
        for (CoreLoadout l : map.loadouts.values()) {
            int filledHotbar = 0;
            // Counts non-empty hotbar stacks. For example, three filled slots plus two armor
            // pieces and no offhand give "name  [3/9 hotbar, 2/4 armor, offhand empty]".
            for (ItemStack s : l.hotbar) if (!s.m_41619_()) filledHotbar++;
            int filledArmor = 0;
            // Iterates only the entries present in the armor map, so slots with no entry are never
            // counted; the /4 in the message is fixed text.
            for (ItemStack s : l.armor.values()) if (!s.m_41619_()) filledArmor++;
            boolean hasOffhand = !l.offhand.m_41619_();
            // Effectively-final copies for the message lambda
            int hotbarCount = filledHotbar;
            int armorCount = filledArmor;
            // The false argument is passed here for every list line, whereas the mutating handlers
            // pass true with their confirmations.
            ctx.getSource().m_288197_(() -> Component.m_237113_(
                    l.name + "  [" + hotbarCount + "/9 hotbar, " + armorCount + "/4 armor, offhand " + (hasOffhand ? "set" : "empty") + "]"
            ), false);
        }
        return 1;
    }

    // ------------------------------------------------------------- helpers

    private static CoreMap map(CommandContext<CommandSourceStack> ctx, String mapName) {
        // Shared map lookup: it reports the error itself and returns null, so callers simply
        // return 0 on null.
        CoreMap map = data(ctx).getMap(mapName);
        if (map == null) ctx.getSource().m_81352_(Component.m_237113_("No such map: " + mapName));
        return map;
    }

    /**
     * Resolves the map and then the loadout, with each stage reporting its own error. A missing
     * map produces only the "No such map" message, never the loadout message as well.
     */
    private static CoreLoadout loadout(CommandContext<CommandSourceStack> ctx, String mapName, String loadoutName) {
        CoreMap map = map(ctx, mapName);
        if (map == null) return null;
        // The lookup uses the name exactly as typed, so it matches only if getLoadout finds that
        // exact key.
        CoreLoadout l = map.getLoadout(loadoutName);
        if (l == null) ctx.getSource().m_81352_(Component.m_237113_("\"" + mapName + "\" has no loadout named \"" + loadoutName + "\" - create it first with /core loadout create."));
        return l;
    }

    /**
     * Looked up on every call instead of cached, so handlers always see the current saved-data
     * instance, and the object marked dirty is the one that was mutated.
     */
    private static CoreMapsSavedData data(CommandContext<CommandSourceStack> ctx) {
        return CoreMapsSavedData.get(ctx.getSource().m_81377_().m_129783_());
    }
}
