/*
 * Registers the op-only /core warp command tree and routes each subcommand to a handler that looks
 * a tab up by name in the saved tab data, changes or reads it, and answers the sender. Each
 * successful add or remove is followed by a sync that pushes the full tab list to every client,
 * while list only reads. The suggestion providers read the same saved data, and the warp-name
 * provider depends on the tab argument already typed earlier in the same command. Handlers return
 * 1 on success and 0 after sending an error message.
 */
package com.example.enderchestclone.core;

import com.example.enderchestclone.data.CustomTab;
import com.example.enderchestclone.data.CustomTabsSavedData;
import com.example.enderchestclone.data.WarpEntry;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * {@code /core warp} command tree for managing warp tabs and their warps. Op level 2 only. Validation of warps
 * lives in {@link CustomTabsSavedData}; each handler here is just argument plumbing plus a response message.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class WarpCommands {

    private WarpCommands() {}

    /**
     * Only tabs whose type is WARP are collected, so tabs of any other type are never offered as
     * completions here.
     */
    private static final SuggestionProvider<CommandSourceStack> WARP_TAB_NAMES = (context, builder) -> {
        CustomTabsSavedData data = data(context);
        java.util.List<String> warpTabNames = new java.util.ArrayList<>();
        for (CustomTab tab : data.getTabs()) {
            if (tab.type == CustomTab.Type.WARP) warpTabNames.add(tab.name);
        }
        return SharedSuggestionProvider.m_82970_(warpTabNames, builder);
    };

    /**
     * Reads the already-parsed argument named tabArgName to find the tab. If no tab has that name
     * (negative index), it returns an empty suggestion set rather than failing, so a mistyped tab
     * just yields no completions.
     */
    private static SuggestionProvider<CommandSourceStack> warpNamesFor(String tabArgName) {
        return (context, builder) -> {
            CustomTabsSavedData data = data(context);
            int index = data.findTabIndexByName(StringArgumentType.getString(context, tabArgName));
            if (index < 0) return builder.buildFuture();
            java.util.List<String> names = new java.util.ArrayList<>();
            for (WarpEntry warp : data.getTabs().get(index).warps) names.add(warp.name);
            return SharedSuggestionProvider.m_82970_(names, builder);
        };
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // Tab names under "tab add/remove" are greedy strings and may contain spaces, while warp
        // add, remove and list parse the tab as a single word. Warp add has two leaves: with only
        // a name, the stored command defaults to "warp <name>", e.g. name "spawn" stores "warp
        // spawn"; with a trailing greedy command, that text is stored as typed.
        dispatcher.register(Commands.m_82127_("core")
                .then(Commands.m_82127_("warp")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82127_("tab")
                                .then(Commands.m_82127_("add")
                                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                                .executes(WarpCommands::addTab)))
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("name", StringArgumentType.greedyString()).suggests(WARP_TAB_NAMES)
                                                .executes(WarpCommands::removeTab))))
                        // Without a <command>, the warp runs "/warp <name>".
                        .then(Commands.m_82127_("add")
                                .then(Commands.m_82129_("tab", StringArgumentType.word()).suggests(WARP_TAB_NAMES)
                                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                                .executes(ctx -> addWarp(ctx, "warp " + StringArgumentType.getString(ctx, "name")))
                                                .then(Commands.m_82129_("command", StringArgumentType.greedyString())
                                                        .executes(ctx -> addWarp(ctx, StringArgumentType.getString(ctx, "command")))))))
                        .then(Commands.m_82127_("remove")
                                .then(Commands.m_82129_("tab", StringArgumentType.word()).suggests(WARP_TAB_NAMES)
                                        .then(Commands.m_82129_("name", StringArgumentType.word()).suggests(warpNamesFor("tab"))
                                                .executes(WarpCommands::removeWarp))))
                        .then(Commands.m_82127_("list")
                                .then(Commands.m_82129_("tab", StringArgumentType.word()).suggests(WARP_TAB_NAMES)
                                        .executes(WarpCommands::list))))
        );
    }

    /**
     * The name is trimmed before any check, so "  Arena " is stored as "Arena" and an all-space
     * name is rejected as empty.
     */
    private static int addTab(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name").trim();
        if (name.isEmpty()) {
            ctx.getSource().m_81352_(Component.m_237113_("Warp tab name can't be empty."));
            return 0;
        }
        CustomTabsSavedData data = data(ctx);
        // The duplicate check runs before addWarpTab, so a second tab with the same name is
        // refused here and the data and clients are left unchanged.
        if (data.findTabIndexByName(name) >= 0) {
            ctx.getSource().m_81352_(Component.m_237113_("A tab named \"" + name + "\" already exists."));
            return 0;
        }
        data.addWarpTab(name);
        sync(ctx, data);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Created warp tab \"" + name + "\"."), true);
        return 1;
    }

    private static int removeTab(CommandContext<CommandSourceStack> ctx) {
        // Trimmed the same way as in addTab, so a name typed with stray spaces still matches the
        // stored one.
        String name = StringArgumentType.getString(ctx, "name").trim();
        CustomTabsSavedData data = data(ctx);
        int index = data.findTabIndexByName(name);
        if (index < 0) {
            ctx.getSource().m_81352_(Component.m_237113_("No such tab: " + name));
            return 0;
        }
        // The tab at the found index is removed and the change is then broadcast to clients.
        data.removeTab(index);
        sync(ctx, data);
        ctx.getSource().m_288197_(() -> Component.m_237113_("Removed tab \"" + name + "\"."), true);
        return 1;
    }

    /**
     * The command is stored without a leading slash; the success message adds "/" only for
     * display. Which command arrives depends on the leaf taken during registration.
     */
    private static int addWarp(CommandContext<CommandSourceStack> ctx, String command) {
        String tabName = StringArgumentType.getString(ctx, "tab");
        String warpName = StringArgumentType.getString(ctx, "name");
        CustomTabsSavedData data = data(ctx);
        int index = data.findTabIndexByName(tabName);
        if (index < 0) {
            ctx.getSource().m_81352_(Component.m_237113_("No such warp tab: " + tabName + " - create it first with /core warp tab add."));
            return 0;
        }
        // A null result means addWarpToTab accepted the warp; any non-null string is its own error
        // text and is shown to the sender as is.
        String result = data.addWarpToTab(index, warpName, command);
        if (result == null) {
            // Sync happens only on success, so a rejected warp sends no packet.
            sync(ctx, data);
            ctx.getSource().m_288197_(() -> Component.m_237113_("Added warp \"" + warpName + "\" to \"" + tabName + "\" (runs \"/" + command + "\")."), true);
        } else {
            ctx.getSource().m_81352_(Component.m_237113_(result));
            return 0;
        }
        return 1;
    }

    private static int removeWarp(CommandContext<CommandSourceStack> ctx) {
        String tabName = StringArgumentType.getString(ctx, "tab");
        String warpName = StringArgumentType.getString(ctx, "name");
        CustomTabsSavedData data = data(ctx);
        int index = data.findTabIndexByName(tabName);
        if (index < 0) {
            ctx.getSource().m_81352_(Component.m_237113_("No such warp tab: " + tabName));
            return 0;
        }
        // A false result means the tab has no warp with that name, which is reported as an error
        // and returns 0 without syncing.
        if (data.removeWarpFromTab(index, warpName)) {
            sync(ctx, data);
            ctx.getSource().m_288197_(() -> Component.m_237113_("Removed warp \"" + warpName + "\" from \"" + tabName + "\"."), true);
        } else {
            ctx.getSource().m_81352_(Component.m_237113_("\"" + tabName + "\" has no warp named \"" + warpName + "\"."));
            return 0;
        }
        return 1;
    }

    /**
     * Read-only, so it never syncs. An existing but empty tab counts as success and returns 1 with
     * a notice rather than an error.
     */
    private static int list(CommandContext<CommandSourceStack> ctx) {
        String tabName = StringArgumentType.getString(ctx, "tab");
        CustomTabsSavedData data = data(ctx);
        int index = data.findTabIndexByName(tabName);
        if (index < 0) {
            ctx.getSource().m_81352_(Component.m_237113_("No such warp tab: " + tabName));
            return 0;
        }
        java.util.List<com.example.enderchestclone.data.WarpEntry> warps = data.getTabs().get(index).warps;
        if (warps.isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("\"" + tabName + "\" has no warps."), false);
            return 1;
        }
        // One message per warp.
        for (com.example.enderchestclone.data.WarpEntry warp : warps) {
            // The lambda captures this iteration's warp, so each message shows its own name and
            // command as "name  ->  /command".
            ctx.getSource().m_288197_(() -> Component.m_237113_(warp.name + "  ->  /" + warp.command), false);
        }
        return 1;
    }

    /**
     * Sends the whole current tab list, not just the change, to every player on the server. Each
     * mutating handler calls it after a successful change.
     */
    private static void sync(CommandContext<CommandSourceStack> ctx, CustomTabsSavedData data) {
        com.example.enderchestclone.network.packets.S2CSyncCustomTabsPacket.sendToAll(
                ctx.getSource().m_81377_(), data.getTabs());
    }

    /**
     * Handlers and suggestion providers all obtain the tab data through this one lookup from the
     * command source's server.
     */
    private static CustomTabsSavedData data(CommandContext<CommandSourceStack> ctx) {
        return CustomTabsSavedData.get(ctx.getSource().m_81377_().m_129783_());
    }
}
