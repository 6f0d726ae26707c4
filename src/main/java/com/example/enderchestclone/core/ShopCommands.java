/*
 * Registers the "core shop" command tree on the command registration event, behind a requires
 * predicate on the shop node. The subcommands add the held item, remove an entry by id, clear
 * every entry, and list entries with an optional side filter. Each handler reaches the shared
 * ShopRegistry through registry(ctx) and reports back through the command source. addHand returns
 * 0 for a bad side or an empty hand, and every other path returns 1, including the error replies.
 */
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
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class ShopCommands {

    private ShopCommands() {}

    /**
     * Reads the registry on each request, so suggestions show the ids as they stand when typing.
     */
    private static final SuggestionProvider<CommandSourceStack> SHOP_IDS = (ctx, builder) -> {
        ShopRegistry registry = registry(ctx);
        return SharedSuggestionProvider.m_82970_(registry.getItems().keySet(), builder);
    };

    /**
     * Offers the same three words that parseSide accepts.
     */
    private static final SuggestionProvider<CommandSourceStack> SIDES = (ctx, builder) ->
            SharedSuggestionProvider.m_82967_(new String[]{"ct", "t", "both"}, builder);

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // side is a single word, price is an integer from 0 to 100000 inclusive, and name is
        // greedy so it may hold spaces and must come last; the side for list is optional.
        dispatcher.register(
                Commands.m_82127_("core")
                        .then(Commands.m_82127_("shop")
                                .requires(src -> src.m_6761_(2))
                                .then(Commands.m_82127_("add")
                                        .then(Commands.m_82127_("hand")
                                                .then(Commands.m_82129_("side", StringArgumentType.word())
                                                        .suggests(SIDES)
                                                        .then(Commands.m_82129_("price", IntegerArgumentType.integer(0, 100000))
                                                                .executes(ctx -> addHand(ctx, null))
                                                                .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                                                        .executes(ctx -> addHand(ctx, StringArgumentType.getString(ctx, "name"))))))))
                                .then(Commands.m_82127_("remove")
                                        .then(Commands.m_82129_("id", StringArgumentType.greedyString())
                                                .suggests(SHOP_IDS)
                                                .executes(ShopCommands::remove)))
                                .then(Commands.m_82127_("clearall")
                                        .executes(ShopCommands::clearAll))
                                .then(Commands.m_82127_("list")
                                        .executes(ctx -> list(ctx, null))
                                        .then(Commands.m_82129_("side", StringArgumentType.word())
                                                .suggests(SIDES)
                                                .executes(ctx -> list(ctx, StringArgumentType.getString(ctx, "side")))))));
    }

    /** /core shop add hand <side> <price> [name...] — name defaults to the held item's display name. */
    private static int addHand(CommandContext<CommandSourceStack> ctx, String nameOverride) throws CommandSyntaxException {
        // side is checked before the held item, so a bad side fails with 0 even when the hand is
        // empty.
        String sideArg = StringArgumentType.getString(ctx, "side");
        ShopRegistry.Side side = parseSide(sideArg);
        if (side == null) {
            ctx.getSource().m_81352_(Component.m_237113_("Side must be \"ct\", \"t\", or \"both\"."));
            return 0;
        }
        ServerPlayer player = ctx.getSource().m_81375_();
        ItemStack held = player.m_21205_();
        if (held.m_41619_()) {
            ctx.getSource().m_81352_(Component.m_237113_("You must hold an item."));
            return 0;
        }

        // The item's namespaced registry key becomes both the stored itemId and the default entry
        // id.
        String itemId = ForgeRegistries.ITEMS.getKey(held.m_41720_()).toString();
        // The stack's tag is taken through m_6426_ when one is present; an item without a tag
        // stores null nbt.
        CompoundTag nbt = held.m_41783_() != null ? held.m_41783_().m_6426_() : null;
        int price = IntegerArgumentType.getInteger(ctx, "price");

        ShopRegistry registry = registry(ctx);
        // An NBT variant of an already registered item id gets a suffixed entry id.
        String id = (nbt != null && registry.getItems().containsKey(itemId))
                ? registry.uniqueId(itemId)
                : itemId;

        // Category is always stored as the empty string here.
        if (registry.addItem(id, itemId, nameOverride != null ? nameOverride : held.m_41786_().getString(),
                price, side, "", nbt)) {
            ctx.getSource().m_288197_(
                    () -> Component.m_237113_("Added \"" + id + "\" to the " + side.name() + " shop for $" + price + "."),
                    true);
        } else {
            ctx.getSource().m_81352_(Component.m_237113_("Shop item \"" + id + "\" is already registered."));
        }
        // A duplicate still returns 1; only the message reports the failure.
        return 1;
    }

    @Nullable
    private static ShopRegistry.Side parseSide(String raw) {
        // Lowercasing lets "CT" or "Both" match; any other word yields null.
        return switch (raw.toLowerCase()) {
            case "ct" -> ShopRegistry.Side.CT;
            case "t" -> ShopRegistry.Side.T;
            case "both" -> ShopRegistry.Side.BOTH;
            default -> null;
        };
    }

    private static int remove(CommandContext<CommandSourceStack> ctx) {
        // The greedy id keeps any quotes typed around it; ids never hold a quote.
        String id = StringArgumentType.getString(ctx, "id").replace("\"", "");
        if (registry(ctx).removeItem(id)) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("Removed shop item \"" + id + "\"."), true);
        } else {
            ctx.getSource().m_81352_(Component.m_237113_("No such shop item: " + id));
        }
        return 1;
    }

    private static int clearAll(CommandContext<CommandSourceStack> ctx) {
        // count is the number of entries before clearing, so an already empty registry reports 0.
        int count = registry(ctx).clearAll();
        ctx.getSource().m_288197_(() -> Component.m_237113_("Cleared " + count + " shop item(s)."), true);
        return 1;
    }

    private static int list(CommandContext<CommandSourceStack> ctx, String sideArg) {
        // An unrecognised side word parses to null, which leaves the list unfiltered.
        ShopRegistry.Side filter = sideArg != null ? parseSide(sideArg) : null;
        ShopRegistry registry = registry(ctx);
        int count = 0;
        for (ShopRegistry.ShopItem item : registry.getItems().values()) {
            // BOTH entries pass every filter; with filter BOTH, a CT or T entry fails both tests
            // and is skipped, so "list both" shows only BOTH entries.
            if (filter != null && item.side != filter && item.side != ShopRegistry.Side.BOTH) {
                continue;
            }
            ctx.getSource().m_288197_(
                    () -> Component.m_237113_(item.id + "  [" + item.side + "]  $" + item.price
                            + "  \"" + item.name + "\""),
                    false);
            count++;
        }
        // The same message appears when entries exist but the filter hides all of them.
        if (count == 0) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("No shop items registered."), false);
        }
        return 1;
    }

    /**
     * Passes the level returned by the server's m_129783_ to ShopRegistry.get, so every command
     * works on one shared registry.
     */
    private static ShopRegistry registry(CommandContext<CommandSourceStack> ctx) {
        return ShopRegistry.get(ctx.getSource().m_81377_().m_129783_());
    }
}
