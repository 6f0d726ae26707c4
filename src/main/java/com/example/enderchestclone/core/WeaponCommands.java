/*
 * Builds a Brigadier command tree under "core weapon" when the command-registration event fires,
 * and sends each leaf to a static handler that reads its arguments from the context and edits the
 * WeaponRegistry that registry() fetches from the source's server. Every weapon add-from-hand
 * variant goes through registerWeaponFromHeldItem, which returns the new id so the offhand-ammo
 * and infinite-ammo variants can change that same entry afterwards. All three ammo setters end in
 * applyWeaponAmmoItem. Handlers report their outcome as chat replies. They return 0 only when no
 * item is held, a held item's registry id can't be resolved, or the held-item weapon registration
 * fails; every other path returns 1, even when the registry rejects the change.
 */
package com.example.enderchestclone.core;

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
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Registers the /core weapon subcommands (weapons, attachments, categories). Perms: op level 2. */
@Mod.EventBusSubscriber(modid = "enderchestclone")
public final class WeaponCommands {

  /**
   * No instances; the class only holds the static subscriber and the handlers it wires up.
   */
  private WeaponCommands() {}

  /**
   * Reads the registry's category keys each time completion is requested, so categories added or
   * removed by earlier commands are offered without rebuilding the tree.
   */
  private static final SuggestionProvider<CommandSourceStack> CATEGORY_NAMES = (ctx, builder) -> {
    WeaponRegistry reg = registry(ctx);
    return SharedSuggestionProvider.m_82970_(reg.getCategories().keySet(), builder);
  };
  /**
   * Only a suggestion list: slotType is a plain word argument, so any other word is accepted and
   * passed to the registry unchanged.
   */
  private static final SuggestionProvider<CommandSourceStack> SLOT_TYPES = (ctx, builder) ->
      SharedSuggestionProvider.m_82967_(new String[] {"primary", "secondary", "melee", "launcher", "utility"}, builder);

  /**
   * Found through the EventBusSubscriber annotation on the class, which is why the method must
   * stay public and static.
   */
  @SubscribeEvent
  public static void onRegisterCommands(RegisterCommandsEvent event) {
    // The requires check further down sits on the "weapon" node, so every subcommand below it
    // inherits the permission gate without repeating it.
    CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
    // In each add branch, the node holding "level" has its own executes, so the trailing name can
    // be left out and the handler then gets null. "name" is greedyString, so it must stay the last
    // argument; it takes the rest of the line, spaces included. Levels outside 0 to 60 are
    // rejected while parsing, before any handler runs. Where a literal such as "hand" sits beside
    // an "id" argument, Brigadier picks the literal when the text matches it. Ids containing ':'
    // must be quoted, because unquoted Brigadier strings don't allow that character.
    dispatcher.register(Commands.m_82127_("core")
      .then(Commands.m_82127_("weapon")
        .requires(s -> s.m_6761_(2))
        // --- Editor ---
        .then(Commands.m_82127_("editor")
          .executes(ctx -> openEditor(ctx))
        )
        // --- Weapons ---
        .then(Commands.m_82127_("add")
          .then(Commands.m_82127_("hand")
            .then(Commands.m_82129_("slotType", StringArgumentType.word()).suggests(SLOT_TYPES)
              .then(Commands.m_82129_("category", StringArgumentType.word())
                .then(Commands.m_82129_("level", IntegerArgumentType.integer(0, 60))
                  .executes(ctx -> addWeaponHand(ctx, null))
                  .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                    .executes(ctx -> addWeaponHand(ctx, StringArgumentType.getString(ctx, "name"))))))))
          // Same as "hand", but also captures the offhand item as that weapon's fallback ammo.
          .then(Commands.m_82127_("handoffhand")
            .then(Commands.m_82129_("slotType", StringArgumentType.word()).suggests(SLOT_TYPES)
              .then(Commands.m_82129_("category", StringArgumentType.word())
                .then(Commands.m_82129_("level", IntegerArgumentType.integer(0, 60))
                  .executes(ctx -> addWeaponHandWithOffhandAmmo(ctx, null))
                  .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                    .executes(ctx -> addWeaponHandWithOffhandAmmo(ctx, StringArgumentType.getString(ctx, "name"))))))))
          // Same as "hand", but also turns on the weapon's infinite-ammo override.
          .then(Commands.m_82127_("handinfiniteammo")
            .then(Commands.m_82129_("slotType", StringArgumentType.word()).suggests(SLOT_TYPES)
              .then(Commands.m_82129_("category", StringArgumentType.word())
                .then(Commands.m_82129_("level", IntegerArgumentType.integer(0, 60))
                  .executes(ctx -> addWeaponHandWithInfiniteAmmo(ctx, null))
                  .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                    .executes(ctx -> addWeaponHandWithInfiniteAmmo(ctx, StringArgumentType.getString(ctx, "name"))))))))
          .then(Commands.m_82129_("id", StringArgumentType.string())
            .then(Commands.m_82129_("slotType", StringArgumentType.word()).suggests(SLOT_TYPES)
              .then(Commands.m_82129_("category", StringArgumentType.word())
                .then(Commands.m_82129_("level", IntegerArgumentType.integer(0, 60))
                  .executes(ctx -> addWeaponId(ctx, null))
                  .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                    .executes(ctx -> addWeaponId(ctx, StringArgumentType.getString(ctx, "name"))))))))
        )
        .then(Commands.m_82127_("remove")
          .then(Commands.m_82129_("id", StringArgumentType.string())
            .executes(WeaponCommands::removeWeapon)))
        .then(Commands.m_82127_("clearall")
          .executes(WeaponCommands::clearAllWeapons))
        .then(Commands.m_82127_("setlevel")
          .then(Commands.m_82129_("id", StringArgumentType.string())
            .then(Commands.m_82129_("level", IntegerArgumentType.integer(0, 60))
              .executes(WeaponCommands::setWeaponLevel))))
        .then(Commands.m_82127_("setammo")
          .then(Commands.m_82129_("id", StringArgumentType.string())
            .then(Commands.m_82127_("hand")
              .executes(WeaponCommands::setWeaponAmmoHand))
            .then(Commands.m_82129_("ammoItemId", StringArgumentType.greedyString())
              .executes(WeaponCommands::setWeaponAmmo))))
        .then(Commands.m_82127_("setinfiniteammo")
          .then(Commands.m_82129_("id", StringArgumentType.string())
            .then(Commands.m_82129_("value", BoolArgumentType.bool())
              .executes(WeaponCommands::setWeaponInfiniteAmmo))))
        .then(Commands.m_82127_("list")
          .executes(ctx -> listWeapons(ctx, null))
          .then(Commands.m_82129_("category", StringArgumentType.word())
            .executes(ctx -> listWeapons(ctx, StringArgumentType.getString(ctx, "category")))))
        // --- Attachments ---
        .then(Commands.m_82127_("attachment")
          .then(Commands.m_82127_("add")
            .then(Commands.m_82127_("hand")
              .then(Commands.m_82129_("level", IntegerArgumentType.integer(0, 60))
                .executes(ctx -> addAttachmentHand(ctx, null))
                .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                  .executes(ctx -> addAttachmentHand(ctx, StringArgumentType.getString(ctx, "name"))))))
            .then(Commands.m_82129_("id", StringArgumentType.string())
              .then(Commands.m_82129_("type", StringArgumentType.word())
                .then(Commands.m_82129_("level", IntegerArgumentType.integer(0, 60))
                  .executes(ctx -> addAttachmentId(ctx, null))
                  .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                    .executes(ctx -> addAttachmentId(ctx, StringArgumentType.getString(ctx, "name")))))))
          )
          .then(Commands.m_82127_("remove")
            .then(Commands.m_82129_("id", StringArgumentType.string())
              .executes(WeaponCommands::removeAttachment)))
          .then(Commands.m_82127_("clearall")
            .executes(WeaponCommands::clearAllAttachments))
          .then(Commands.m_82127_("setlevel")
            .then(Commands.m_82129_("id", StringArgumentType.string())
              .then(Commands.m_82129_("level", IntegerArgumentType.integer(0, 60))
                .executes(WeaponCommands::setAttachmentLevel))))
          .then(Commands.m_82127_("list")
            .executes(WeaponCommands::listAttachments))
        )
        // --- Categories ---
        .then(Commands.m_82127_("category")
          .then(Commands.m_82127_("add")
            .then(Commands.m_82129_("slotType", StringArgumentType.word()).suggests(SLOT_TYPES)
              .then(Commands.m_82129_("name", StringArgumentType.word())
                .executes(WeaponCommands::addCategory))))
          .then(Commands.m_82127_("remove")
            .then(Commands.m_82129_("name", StringArgumentType.word()).suggests(CATEGORY_NAMES)
              .executes(WeaponCommands::removeCategory)))
          .then(Commands.m_82127_("clearall")
            .executes(WeaponCommands::clearAllCategories))
          .then(Commands.m_82127_("list")
            .executes(WeaponCommands::listCategories))
          // --- Categories' item pools ---
          .then(Commands.m_82127_("additem")
            .then(Commands.m_82129_("name", StringArgumentType.word()).suggests(CATEGORY_NAMES)
              .then(Commands.m_82127_("hand")
                .executes(WeaponCommands::addCategoryItemHand))
              .then(Commands.m_82129_("id", StringArgumentType.string())
                .executes(WeaponCommands::addCategoryItemId))))
          .then(Commands.m_82127_("removeitem")
            .then(Commands.m_82129_("name", StringArgumentType.word()).suggests(CATEGORY_NAMES)
              .then(Commands.m_82129_("id", StringArgumentType.string())
                .executes(WeaponCommands::removeCategoryItem))))
        )
      )
    );
  }

  /**
   * Makes no registry change; it only replies to the source and returns 1.
   */
  private static int openEditor(CommandContext<CommandSourceStack> ctx) {
    ctx.getSource().m_81352_(Component.m_237113_("Weapon editor GUI isn't built yet - use /core weapon commands for now."));
    return 1;
  }

  // --- Weapon commands ---

  private static int addWeaponHand(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
    // Turns the id-or-null result into a command result: 1 once a weapon entry was created, 0 for
    // an empty hand or an id that already exists.
    return registerWeaponFromHeldItem(ctx, name) != null ? 1 : 0;
  }

  /**
   * Same as addWeaponHand, but also captures the player's current offhand item (with its NBT)
   * as this weapon's fallback ammo.
   */
  private static int addWeaponHandWithOffhandAmmo(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
    // Registration runs first, so the ammo step below only ever targets a weapon entry that now
    // exists.
    String id = registerWeaponFromHeldItem(ctx, name);
    if (id == null) return 0;
    ServerPlayer player = ctx.getSource().m_81375_();
    ItemStack offhand = player.m_21206_();
    // The weapon stays registered here, so the result is still 1, but the note goes out through
    // the same reply call used for failures.
    if (offhand.m_41619_()) {
      ctx.getSource().m_81352_(Component.m_237113_("Weapon registered, but the offhand is empty - hold the ammo item there next time, or use /core weapon setammo."));
      return 1;
    }
    ResourceLocation ammoId = ForgeRegistries.ITEMS.getKey(offhand.m_41720_());
    // An unresolvable offhand key skips the ammo step silently and leaves the new weapon without
    // fallback ammo.
    if (ammoId == null) return 1;
    // The offhand tag, when present, goes along with the id so the fallback ammo keeps its NBT; a
    // stack without a tag stores null.
    CompoundTag ammoNbt = offhand.m_41783_() != null ? offhand.m_41783_().m_6426_() : null;
    return applyWeaponAmmoItem(ctx, id, ammoId.toString(), ammoNbt);
  }

  /**
   * Same as addWeaponHand, but also turns on the weapon's infinite-ammo override
   * (see WeaponRegistry.setWeaponInfiniteAmmo).
   */
  private static int addWeaponHandWithInfiniteAmmo(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
    String id = registerWeaponFromHeldItem(ctx, name);
    // The id came from a registration that just succeeded, so the boolean from
    // setWeaponInfiniteAmmo is ignored below.
    if (id == null) return 0;
    WeaponRegistry reg = registry(ctx);
    reg.setWeaponInfiniteAmmo(id, true);
    ctx.getSource().m_288197_(() -> Component.m_237113_("\"" + id + "\" will always have infinite ammo."), true);
    return 1;
  }

  /**
   * Registers the player's held item as a weapon. Returns the weapon id, or null if
   * nothing was registered (caller shouldn't treat that as success).
   */
  @Nullable
  private static String registerWeaponFromHeldItem(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
    // Arguments are read only after the empty-hand check, so an empty hand returns null before
    // touching the registry.
    ServerPlayer player = ctx.getSource().m_81375_();
    ItemStack held = player.m_21205_();
    if (held.m_41619_()) {
      ctx.getSource().m_81352_(Component.m_237113_("You must hold an item."));
      return null;
    }
    String itemId = ForgeRegistries.ITEMS.getKey(held.m_41720_()).toString();
    // The held tag is kept alongside the item id; null means a plain item, and this also decides
    // whether a duplicate item id may get a unique weapon id below.
    CompoundTag nbt = held.m_41783_() != null ? held.m_41783_().m_6426_() : null;
    String slotType = StringArgumentType.getString(ctx, "slotType");
    String category = StringArgumentType.getString(ctx, "category");
    int level = IntegerArgumentType.getInteger(ctx, "level");
    WeaponRegistry reg = registry(ctx);
    // Register the full item (id + NBT). If the item carries NBT and its id is already
    // registered, use a unique weapon id so the same type can exist twice with different NBT.
    String id = (nbt != null && reg.getWeapons().containsKey(itemId)) ? reg.uniqueId(itemId) : itemId;
    // Example: holding a bow with NBT while "minecraft:bow" is already a weapon key makes the id
    // whatever reg.uniqueId("minecraft:bow") returns. The same bow without NBT keeps
    // "minecraft:bow", addWeapon returns false, and the caller receives null. With no name
    // argument, the stack's display name string is stored instead.
    if (reg.addWeapon(id, itemId, slotType, category, level, name != null ? name : held.m_41786_().getString(), nbt)) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("Registered weapon \"" + id + "\" in category \"" + category + "\" (" + slotType + ")."), true);
      return id;
    } else {
      ctx.getSource().m_81352_(Component.m_237113_("Weapon \"" + id + "\" is already registered."));
      return null;
    }
  }

  /**
   * Uses the five-argument addWeapon overload with no item id or NBT, and passes a missing name on
   * as null; the hand path falls back to the display name instead.
   */
  private static int addWeaponId(CommandContext<CommandSourceStack> ctx, String name) {
    String id = StringArgumentType.getString(ctx, "id");
    String slotType = StringArgumentType.getString(ctx, "slotType");
    String category = StringArgumentType.getString(ctx, "category");
    int level = IntegerArgumentType.getInteger(ctx, "level");
    WeaponRegistry reg = registry(ctx);
    if (reg.addWeapon(id, slotType, category, level, name)) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("Registered weapon \"" + id + "\" in category \"" + category + "\" (" + slotType + ")."), true);
    } else {
      ctx.getSource().m_81352_(Component.m_237113_("Weapon \"" + id + "\" is already registered."));
    }
    // Returns 1 on both branches, so a duplicate id still counts as a successful command.
    return 1;
  }

  /**
   * The registry's boolean picks the reply; an unknown id only produces the "No such weapon"
   * message.
   */
  private static int removeWeapon(CommandContext<CommandSourceStack> ctx) {
    String id = StringArgumentType.getString(ctx, "id");
    WeaponRegistry reg = registry(ctx);
    if (reg.removeWeapon(id)) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("Removed weapon \"" + id + "\"."), true);
    } else {
      ctx.getSource().m_81352_(Component.m_237113_("No such weapon: " + id));
    }
    return 1;
  }

  private static int clearAllWeapons(CommandContext<CommandSourceStack> ctx) {
    // The count comes from the registry's clear call and appears in the reply, so 0 means nothing
    // was registered.
    int removed = registry(ctx).clearWeapons();
    // The true flag passed here and by the other mutating handlers is what sets them apart from
    // the list commands, which pass false.
    ctx.getSource().m_288197_(() -> Component.m_237113_("Cleared " + removed + " registered weapon(s)."), true);
    return 1;
  }

  private static int setWeaponLevel(CommandContext<CommandSourceStack> ctx) {
    String id = StringArgumentType.getString(ctx, "id");
    // Already limited to 0 to 60 by the argument type, so no range check is needed before the
    // registry call.
    int level = IntegerArgumentType.getInteger(ctx, "level");
    WeaponRegistry reg = registry(ctx);
    if (reg.setWeaponLevel(id, level)) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("Set \"" + id + "\" unlock level to " + level + "."), true);
    } else {
      ctx.getSource().m_81352_(Component.m_237113_("No such weapon: " + id));
    }
    return 1;
  }

  private static int setWeaponInfiniteAmmo(CommandContext<CommandSourceStack> ctx) {
    String id = StringArgumentType.getString(ctx, "id");
    // BoolArgumentType only parses true or false, so value is always one of the two.
    boolean value = BoolArgumentType.getBool(ctx, "value");
    WeaponRegistry reg = registry(ctx);
    if (reg.setWeaponInfiniteAmmo(id, value)) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("\"" + id + "\"'s infinite ammo override set to " + value + "."), true);
    } else {
      ctx.getSource().m_81352_(Component.m_237113_("No such weapon: " + id));
    }
    return 1;
  }

  /**
   * ammoItemId is a greedy string taken as typed; it is not looked up in the item registry, and no
   * NBT is stored with it.
   */
  private static int setWeaponAmmo(CommandContext<CommandSourceStack> ctx) {
    String id = StringArgumentType.getString(ctx, "id");
    String ammoItemId = StringArgumentType.getString(ctx, "ammoItemId");
    return applyWeaponAmmoItem(ctx, id, ammoItemId, null);
  }

  /**
   * Lets an admin hold the exact ammo item and register its full registry id + NBT
   * as the weapon's fallback ammo.
   */
  private static int setWeaponAmmoHand(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
    // Reads the same held stack as the add-from-hand paths and copies its registry id and tag into
    // the weapon's ammo setting.
    String id = StringArgumentType.getString(ctx, "id");
    ServerPlayer player = ctx.getSource().m_81375_();
    ItemStack held = player.m_21205_();
    if (held.m_41619_()) {
      ctx.getSource().m_81352_(Component.m_237113_("You must hold the ammo item."));
      return 0;
    }
    ResourceLocation heldId = ForgeRegistries.ITEMS.getKey(held.m_41720_());
    // Unlike the add paths, a key lookup that gives null is reported and returns 0 rather than
    // being converted to a string.
    if (heldId == null) {
      ctx.getSource().m_81352_(Component.m_237113_("Couldn't resolve a registry id for the held item."));
      return 0;
    }
    CompoundTag nbt = held.m_41783_() != null ? held.m_41783_().m_6426_() : null;
    return applyWeaponAmmoItem(ctx, id, heldId.toString(), nbt);
  }

  /**
   * Common end for setammo, setammo hand and the offhand add variant; a false result from the
   * registry is reported as an unknown weapon id.
   */
  private static int applyWeaponAmmoItem(CommandContext<CommandSourceStack> ctx, String id, String ammoItemId, @Nullable CompoundTag ammoNbt) {
    WeaponRegistry reg = registry(ctx);
    if (reg.setWeaponAmmoItem(id, ammoItemId, ammoNbt)) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("Set \"" + id + "\"'s fallback ammo item to \"" + ammoItemId + "\"."), true);
    } else {
      ctx.getSource().m_81352_(Component.m_237113_("No such weapon: " + id));
    }
    return 1;
  }

  /**
   * A null category lists every weapon. Otherwise equals() keeps only exact, case-sensitive
   * matches, listed in the order of the registry's map.
   */
  private static int listWeapons(CommandContext<CommandSourceStack> ctx, String category) {
    WeaponRegistry reg = registry(ctx);
    int count = 0;
    for (WeaponRegistry.Weapon w : reg.getWeapons().values()) {
      if (category != null && !category.equals(w.category)) continue;
      // Each line is built as a fresh local in every loop pass, because the supplier lambda can
      // only capture an effectively final value.
      final String line = w.id + "  [" + w.category + "]  lvl " + w.level + "  \"" + w.name + "\"";
      ctx.getSource().m_288197_(() -> Component.m_237113_(line), false);
      count++;
    }
    // Also printed when weapons exist but none match the filter; for example, "list smg" with only
    // "rifle" weapons prints this message.
    if (count == 0) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("No weapons registered."), false);
    }
    return 1;
  }

  // --- Attachment commands ---

  private static int addAttachmentHand(CommandContext<CommandSourceStack> ctx, String name) throws CommandSyntaxException {
    // Returns 0 only for an empty hand; a duplicate attachment id below still returns 1, unlike
    // the weapon add-from-hand path.
    ServerPlayer player = ctx.getSource().m_81375_();
    ItemStack held = player.m_21205_();
    if (held.m_41619_()) {
      ctx.getSource().m_81352_(Component.m_237113_("You must hold an item."));
      return 0;
    }
    String itemId = ForgeRegistries.ITEMS.getKey(held.m_41720_()).toString();
    CompoundTag nbt = held.m_41783_() != null ? held.m_41783_().m_6426_() : null;
    int level = IntegerArgumentType.getInteger(ctx, "level");
    WeaponRegistry reg = registry(ctx);

    // Same rule as weapons, using the attachment map: a duplicate item id gets
    // reg.uniqueAttachmentId only when the held stack carries NBT.
    String id = (nbt != null && reg.getAttachments().containsKey(itemId)) ? reg.uniqueAttachmentId(itemId) : itemId;
    // Auto-detect TACZ attachment type when possible (fallback to a generic bucket).
    String detectedType = TaczCompat.isAttachment(held)
        ? TaczCompat.getAttachmentTypeName(held)
        : null;
    // Example: a TACZ attachment whose type name resolves keeps that name; a non-TACZ item, or one
    // whose type name comes back null, is stored as "generic".
    String type = detectedType != null ? detectedType : "generic";

    if (reg.addAttachment(id, itemId, type, level, name != null ? name : held.m_41786_().getString(), nbt)) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("Registered attachment \"" + id + "\" [" + type + "]."), true);
    } else {
      ctx.getSource().m_81352_(Component.m_237113_("Attachment \"" + id + "\" is already registered."));
    }
    return 1;
  }

  /**
   * The type comes straight from the command, with no detection; the name may be null and is
   * passed on as given.
   */
  private static int addAttachmentId(CommandContext<CommandSourceStack> ctx, String name) {
    String id = StringArgumentType.getString(ctx, "id");
    String type = StringArgumentType.getString(ctx, "type");
    int level = IntegerArgumentType.getInteger(ctx, "level");
    WeaponRegistry reg = registry(ctx);
    if (reg.addAttachment(id, type, level, name)) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("Registered attachment \"" + id + "\"."), true);
    } else {
      ctx.getSource().m_81352_(Component.m_237113_("Attachment \"" + id + "\" is already registered."));
    }
    return 1;
  }

  private static int removeAttachment(CommandContext<CommandSourceStack> ctx) {
    String id = StringArgumentType.getString(ctx, "id");
    WeaponRegistry reg = registry(ctx);
    // The registry's boolean picks the reply; an unknown id only produces the "No such attachment"
    // message.
    if (reg.removeAttachment(id)) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("Removed attachment \"" + id + "\"."), true);
    } else {
      ctx.getSource().m_81352_(Component.m_237113_("No such attachment: " + id));
    }
    return 1;
  }

  private static int clearAllAttachments(CommandContext<CommandSourceStack> ctx) {
    // The reply shows how many attachments the registry reported removing.
    int removed = registry(ctx).clearAttachments();
    ctx.getSource().m_288197_(() -> Component.m_237113_("Cleared " + removed + " registered attachment(s)."), true);
    return 1;
  }

  private static int setAttachmentLevel(CommandContext<CommandSourceStack> ctx) {
    String id = StringArgumentType.getString(ctx, "id");
    int level = IntegerArgumentType.getInteger(ctx, "level");
    WeaponRegistry reg = registry(ctx);
    // Same pattern as setWeaponLevel, but against the attachment entries; the level is already
    // limited to 0 to 60.
    if (reg.setAttachmentLevel(id, level)) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("Set \"" + id + "\" unlock level to " + level + "."), true);
    } else {
      ctx.getSource().m_81352_(Component.m_237113_("No such attachment: " + id));
    }
    return 1;
  }

  private static int listAttachments(CommandContext<CommandSourceStack> ctx) {
    WeaponRegistry reg = registry(ctx);
    int count = 0;
    // Attachments take no filter; every entry is printed in the registry map's order, then the
    // empty notice appears if there were none.
    for (WeaponRegistry.Attachment a : reg.getAttachments().values()) {
      final String line = a.id + "  [" + a.type + "]  lvl " + a.level + "  \"" + a.name + "\"";
      ctx.getSource().m_288197_(() -> Component.m_237113_(line), false);
      count++;
    }
    if (count == 0) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("No attachments registered."), false);
    }
    return 1;
  }

  // --- Category commands ---

  private static int addCategory(CommandContext<CommandSourceStack> ctx) {
    String slotType = StringArgumentType.getString(ctx, "slotType");
    String name = StringArgumentType.getString(ctx, "name");
    WeaponRegistry reg = registry(ctx);
    // The failure reply assumes a duplicate name is the only reason addCategory returns false.
    if (reg.addCategory(slotType, name)) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("Created weapon category \"" + name + "\" (" + slotType + ")."), true);
    } else {
      ctx.getSource().m_81352_(Component.m_237113_("A category named \"" + name + "\" already exists."));
    }
    return 1;
  }

  private static int removeCategory(CommandContext<CommandSourceStack> ctx) {
    String name = StringArgumentType.getString(ctx, "name");
    WeaponRegistry reg = registry(ctx);
    // Only the category entry is named here; the reply doesn't say what happens to weapons that
    // still point at this category.
    if (reg.removeCategory(name)) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("Removed weapon category \"" + name + "\"."), true);
    } else {
      ctx.getSource().m_81352_(Component.m_237113_("No such category: " + name));
    }
    return 1;
  }

  private static int clearAllCategories(CommandContext<CommandSourceStack> ctx) {
    int removed = registry(ctx).clearCategories();
    // Example: removed 1 gives "Cleared 1 weapon category."; removed 0 or 2 gives "categories".
    ctx.getSource().m_288197_(() -> Component.m_237113_("Cleared " + removed + " weapon categor" + (removed == 1 ? "y" : "ies") + "."), true);
    return 1;
  }

  private static int listCategories(CommandContext<CommandSourceStack> ctx) {
    WeaponRegistry reg = registry(ctx);
    int count = 0;
    for (WeaponRegistry.Category c : reg.getCategories().values()) {
      // Example: pool ["a", "b"] gives "name  [slot]  (2 items): a, b"; an empty pool gives "(0
      // items)" with no colon or list.
      final String line = c.name + "  [" + c.slotType + "]  (" + c.pool.size() + " item" + (c.pool.size() == 1 ? "" : "s") + ")"
          + (c.pool.isEmpty() ? "" : ": " + String.join(", ", c.pool));
      ctx.getSource().m_288197_(() -> Component.m_237113_(line), false);
      count++;
    }
    if (count == 0) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("No weapon categories registered."), false);
    }
    return 1;
  }

  private static int addCategoryItemHand(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
    ServerPlayer player = ctx.getSource().m_81375_();
    ItemStack held = player.m_21205_();
    if (held.m_41619_()) {
      ctx.getSource().m_81352_(Component.m_237113_("You must hold an item."));
      return 0;
    }
    // Only the item's registry id goes into the pool; unlike weapons and attachments, the held
    // stack's NBT is dropped.
    String id = ForgeRegistries.ITEMS.getKey(held.m_41720_()).toString();
    return addCategoryItem(ctx, id);
  }

  private static int addCategoryItemId(CommandContext<CommandSourceStack> ctx) {
    String id = StringArgumentType.getString(ctx, "id");
    return addCategoryItem(ctx, id);
  }

  /**
   * Shared by the hand and id routes. addToCategoryPool returns null on success, or an error text
   * that is shown verbatim.
   */
  private static int addCategoryItem(CommandContext<CommandSourceStack> ctx, String id) {
    String name = StringArgumentType.getString(ctx, "name");
    WeaponRegistry reg = registry(ctx);
    String error = reg.addToCategoryPool(name, id);
    if (error == null) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("Added \"" + id + "\" to category \"" + name + "\"."), true);
    } else {
      ctx.getSource().m_81352_(Component.m_237113_(error));
    }
    return 1;
  }

  private static int removeCategoryItem(CommandContext<CommandSourceStack> ctx) {
    String name = StringArgumentType.getString(ctx, "name");
    String id = StringArgumentType.getString(ctx, "id");
    WeaponRegistry reg = registry(ctx);
    // One failure reply covers both an unknown category and an id missing from its pool, since the
    // registry gives only a boolean.
    if (reg.removeFromCategoryPool(name, id)) {
      ctx.getSource().m_288197_(() -> Component.m_237113_("Removed \"" + id + "\" from category \"" + name + "\"."), true);
    } else {
      ctx.getSource().m_81352_(Component.m_237113_("\"" + id + "\" is not in category \"" + name + "\"."));
    }
    return 1;
  }

  /**
   * Looked up again on every call rather than cached, so each command acts on the registry
   * belonging to the command source's current server.
   */
  private static WeaponRegistry registry(CommandContext<CommandSourceStack> ctx) {
    return WeaponRegistry.get(ctx.getSource().m_81377_().m_129783_());
  }
}
