/*
 * Adds the /core armor command tree when RegisterCommandsEvent fires and routes each subcommand to
 * ArmorRegistry, which registry() fetches anew from the server's m_129783_ level on every call.
 * The add hand subcommand turns the main-hand stack into an entry keyed by its item id or by a
 * suffixed id. The remove, clearall and list subcommands change or read that same registry.
 * Changes are reported through m_288197_ with true, list lines with false, and failures through
 * m_81352_.
 */
package com.example.enderchestclone.core;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * {@code /core armor ...} command family, op-gated (level 2). Registers which armour pieces the
 * loadout's head, body, legs and boots slots may hold (ArmorRegistry).
 */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class ArmorCommands {
  private ArmorCommands() {}

  /** Reads the saved registry on every suggestion request, like PerkCommands. */
  private static final SuggestionProvider<CommandSourceStack> ARMOR_IDS = (ctx, builder) ->
      SharedSuggestionProvider.m_82970_(registry(ctx).getArmor().keySet(), builder);

  @SubscribeEvent
  public static void onRegisterCommands(RegisterCommandsEvent event) {
    CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
    // The requirement sits on the "armor" node, so it gates every subcommand beneath it.
    dispatcher.register(Commands.m_82127_("core")
        .then(Commands.m_82127_("armor")
            .requires(src -> src.m_6761_(2))
            .then(Commands.m_82127_("add")
                .then(Commands.m_82127_("hand")
                    .executes(ArmorCommands::addHand)))
            .then(Commands.m_82127_("remove")
                .then(Commands.m_82129_("id", StringArgumentType.string())
                    .suggests(ARMOR_IDS)
                    .executes(ArmorCommands::remove)))
            .then(Commands.m_82127_("clearall")
                .executes(ArmorCommands::clearAll))
            .then(Commands.m_82127_("list")
                .executes(ArmorCommands::list))));
  }

  /** Same rules as the Registry Bench's armour mode: the slot is read from the item itself. */
  private static int addHand(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
    // The only call here that can throw the declared CommandSyntaxException, so a source that is
    // not a player stops at this line.
    ServerPlayer player = ctx.getSource().m_81375_();
    ItemStack held = player.m_21205_();
    if (held.m_41619_()) {
      ctx.getSource().m_81352_(Component.m_237113_("You must hold an item."));
      return 0;
    }
    // The slot is derived from the stack alone, not from which hand holds it.
    EquipmentSlot slot = LivingEntity.m_147233_(held);
    // Any slot whose type is not ARMOR is refused before the registry is read.
    if (slot.m_20743_() != EquipmentSlot.Type.ARMOR) {
      ctx.getSource().m_81352_(Component.m_237113_(held.m_41786_().getString() + " isn't an armor piece."));
      return 0;
    }
    String itemId = ForgeRegistries.ITEMS.getKey(held.m_41720_()).toString();
    // Null for an untagged stack, which then keeps the bare item id below.
    CompoundTag nbt = held.m_41783_() != null ? held.m_41783_().m_6426_() : null;
    ArmorRegistry reg = registry(ctx);
    // An item with NBT gets its own id when the plain item id is already taken.
    String id = (nbt != null && reg.getArmor().containsKey(itemId)) ? reg.uniqueId(itemId) : itemId;
    // addArmor refuses only an id that is already present, and uniqueId always returns a free one,
    // so only an untagged stack can be refused. Example: with minecraft:iron_helmet registered, a
    // tagged helmet gets minecraft:iron_helmet#2 (or #3 if #2 is taken), while an untagged one
    // tries the bare id and fails.
    if (reg.addArmor(id, itemId, held.m_41786_().getString(), slot, nbt)) {
      ctx.getSource().m_288197_(
          () -> Component.m_237113_("Registered \"" + id + "\" as " + slot.m_20751_() + " armor."), true);
      return 1;
    }
    ctx.getSource().m_81352_(Component.m_237113_("Armor \"" + id + "\" is already registered."));
    return 0;
  }

  private static int remove(CommandContext<CommandSourceStack> ctx) {
    // ARMOR_IDS only suggests; any string is accepted, and an unknown one simply removes nothing.
    String id = StringArgumentType.getString(ctx, "id");
    if (registry(ctx).removeArmor(id)) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("Removed armor \"" + id + "\"."), true);
    } else {
      ctx.getSource().m_81352_(Component.m_237113_("No such armor: " + id));
    }
    // 1 is returned whether or not the id existed; only the message tells the two apart.
    return 1;
  }

  private static int clearAll(CommandContext<CommandSourceStack> ctx) {
    // The count is taken before clearing, so an empty registry reports Cleared 0 and is left
    // unchanged.
    int count = registry(ctx).clearArmor();
    ctx.getSource().m_288197_(
        () -> Component.m_237113_("Cleared " + count + " registered armor piece(s)."), true);
    return 1;
  }

  private static int list(CommandContext<CommandSourceStack> ctx) {
    ArmorRegistry reg = registry(ctx);
    if (reg.getArmor().isEmpty()) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("No armor registered."), false);
      return 1;
    }
    // Listed in registration order.
    for (ArmorRegistry.ArmorEntry e : reg.getArmor().values()) {
      // Each entry gets its own message of the form id  [label]  "name", where label is the slot's
      // m_20751_.
      ctx.getSource().m_288197_(() -> Component.m_237113_(
          e.id + "  [" + e.slot.m_20751_() + "]  \"" + e.name + "\""), false);
    }
    return 1;
  }

  private static ArmorRegistry registry(CommandContext<CommandSourceStack> ctx) {
    // No handler keeps a registry reference; each one uses the instance get() returns for that
    // level at call time.
    return ArmorRegistry.get(ctx.getSource().m_81377_().m_129783_());
  }
}
