/*
 * Builds the op-only command tree under "core perk", and each handler reads or changes the shared
 * PerkPoolSavedData that it gets fresh through data(ctx), then answers through the command source.
 * "enable" flips the server-wide flag. "add hand" checks the slots text with parseSlots, then
 * registers the held item's registry id and display name. "remove" offers the current ids as
 * suggestions. "clearall" empties the pool and "list" prints it. No state is kept in this class.
 * Every handler returns 1, except addHand's two early failures, which return 0.
 */
package com.example.enderchestclone.core;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.LinkedHashSet;
import java.util.Set;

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
import net.minecraftforge.registries.ForgeRegistries;

/**
 * {@code /core perk ...} command family, op-gated (level 2). Registers which item ids may
 * become perks and which perk slots each legally occupies.
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class PerkCommands {
  private PerkCommands() {}

  /**
   * Builds suggestions from perkIds() each time they are requested, so an id added or removed a
   * moment ago is offered or dropped at once. It uses the same lookup chain as data(ctx).
   */
  private static final SuggestionProvider<CommandSourceStack> PERK_IDS = (ctx, builder) -> {
    PerkPoolSavedData data =
        PerkPoolSavedData.get(ctx.getSource().m_81377_().m_129783_());
    return SharedSuggestionProvider.m_82970_(data.perkIds(), builder);
  };

  @SubscribeEvent
  public static void onRegisterCommands(RegisterCommandsEvent event) {
    CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
    // The requires check sits on the "perk" node, so it gates every subcommand beneath it. Quoted
    // string arguments let the slots list and ids contain commas and colons.
    dispatcher.register(Commands.m_82127_("core")
        .then(Commands.m_82127_("perk")
            .requires(src -> src.m_6761_(2))
            .then(Commands.m_82127_("enable")
                .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                    .executes(PerkCommands::setEnabled)))
            .then(Commands.m_82127_("add")
                .then(Commands.m_82127_("hand")
                    .then(Commands.m_82129_("slots", StringArgumentType.string())
                        .executes(PerkCommands::addHand))))
            .then(Commands.m_82127_("remove")
                .then(Commands.m_82129_("id", StringArgumentType.string())
                    .suggests(PERK_IDS)
                    .executes(PerkCommands::remove)))
            .then(Commands.m_82127_("clearall")
                .executes(PerkCommands::clearAll))
            .then(Commands.m_82127_("list")
                .executes(PerkCommands::list))));
  }

  private static int setEnabled(CommandContext<CommandSourceStack> ctx) {
    boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
    data(ctx).setPerksEnabled(enabled);
    ctx.getSource().m_288197_(
        () -> Component.m_237113_("Perks " + (enabled ? "enabled" : "disabled") + " server-wide."),
        true);
    return 1;
  }

  private static int addHand(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
    // The slot text is checked before the player and held item are looked at, so a bad list is
    // reported even when the hand is empty.
    String slotsArg = StringArgumentType.getString(ctx, "slots");
    Set<Integer> slots = parseSlots(slotsArg);
    if (slots == null) {
      ctx.getSource().m_81352_(Component.m_237113_(
          "Invalid slots \"" + slotsArg + "\" - use a number (1-3) or a comma list like \"1,2,3\"."));
      return 0;
    }
    ServerPlayer player = ctx.getSource().m_81375_();
    ItemStack held = player.m_21205_();
    // An empty stack can't be registered, so this fails with 0 and nothing is stored.
    if (held.m_41619_()) {
      ctx.getSource().m_81352_(Component.m_237113_("You must hold the perk item."));
      return 0;
    }
    // The registry key string is the map key and the cache key. The display name is kept only for
    // the list output, so two differently named stacks of one item count as the same perk.
    String id = ForgeRegistries.ITEMS.getKey(held.m_41720_()).toString();
    String name = held.m_41786_().getString();
    // A duplicate id keeps its old name and slots. It is reported as an error but still returns 1.
    if (data(ctx).addPerk(id, name, slots)) {
      ctx.getSource().m_288197_(
          () -> Component.m_237113_("Registered perk \"" + id + "\" for slot(s) " + slots + "."),
          true);
    } else {
      ctx.getSource().m_81352_(Component.m_237113_("Perk \"" + id + "\" is already registered."));
    }
    return 1;
  }

  /** Parses "1,2,3" (or a bare "2") into a set of valid perk slots (1-3), or null if invalid. */
  @Nullable
  private static Set<Integer> parseSlots(String raw) {
    // LinkedHashSet keeps the first-seen order and drops repeats, and that order shows in the
    // reply and in the list output.
    Set<Integer> slots = new LinkedHashSet<>();
    for (String part : raw.split(",")) {
      String trimmed = part.trim();
      if (trimmed.isEmpty()) {
        continue;
      }
      try {
        int slot = Integer.parseInt(trimmed);
        if (slot < 1 || slot > 3) {
          return null;
        }
        slots.add(slot);
      } catch (NumberFormatException e) {
        return null;
      }
    }
    // An input with only separators or blanks gives an empty set, which is rejected like a
    // malformed one.
    return slots.isEmpty() ? null : slots;
  }

  /**
   * Returns 1 whether or not the id existed. A missing id only sends an error message.
   */
  private static int remove(CommandContext<CommandSourceStack> ctx) {
    String id = StringArgumentType.getString(ctx, "id");
    if (data(ctx).removePerk(id)) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("Removed perk \"" + id + "\"."), true);
    } else {
      ctx.getSource().m_81352_(Component.m_237113_("No such perk: " + id));
    }
    return 1;
  }

  private static int clearAll(CommandContext<CommandSourceStack> ctx) {
    // clearPerks gives the number of perks held before clearing, so the reply reads 0 when the
    // pool was already empty.
    int count = data(ctx).clearPerks();
    ctx.getSource().m_288197_(
        () -> Component.m_237113_("Cleared " + count + " registered perk(s)."), true);
    return 1;
  }

  /**
   * Prints the server-wide flag first, then either a "none" line or one line per perk in
   * registration order. The messages go only to the caller (false), unlike the broadcast replies
   * from the changing subcommands.
   */
  private static int list(CommandContext<CommandSourceStack> ctx) {
    PerkPoolSavedData data = data(ctx);
    ctx.getSource().m_288197_(() -> Component.m_237113_("Perks "
        + (data.isPerksEnabled() ? "enabled" : "disabled") + " server-wide."), false);
    if (data.perkIds().isEmpty()) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("No perks registered."), false);
      return 1;
    }
    for (PerkEntry perk : data.orderedPerks()) {
      // Each pass declares a fresh perk variable, so each lambda captures its own entry.
      ctx.getSource().m_288197_(() -> Component.m_237113_(
          perk.id + "  [slots " + perk.slots + "]  \"" + perk.name + "\""), false);
    }
    return 1;
  }

  /**
   * The saved data is looked up again on every call instead of being held in a field, so every
   * handler sees the current instance.
   */
  private static PerkPoolSavedData data(CommandContext<CommandSourceStack> ctx) {
    return PerkPoolSavedData.get(ctx.getSource().m_81377_().m_129783_());
  }
}
