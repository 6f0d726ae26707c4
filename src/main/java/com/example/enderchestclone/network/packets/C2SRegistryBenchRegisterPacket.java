/*
 * Carries one Registry Bench registration request from client to server and, on the server, files
 * the stack staged in the open bench's Main Hand slot into the weapon, armor, perk or shop store
 * chosen by mode. The buffer constructor and write must keep the same field order. handle checks
 * the sender and the open menu, then derives the item id, the stack's tag and a display name, and
 * passes them to exactly one register method; each reports back in chat. Weapon, armor and shop
 * registration give a tagged item a fresh id from uniqueId when its plain item id is already a
 * key, while perks are keyed by item id alone.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.ArmorRegistry;
import com.example.enderchestclone.core.PerkPoolSavedData;
import com.example.enderchestclone.core.ShopRegistry;
import com.example.enderchestclone.core.WeaponRegistry;
import com.example.enderchestclone.menu.RegistryBenchMenu;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Client → server registration request, one mode per call, all from the Registry Bench screen.
 * The player stages the actual item in the bench's Main Hand slot so the full ItemStack, NBT included,
 * is what gets registered.
 */
public class C2SRegistryBenchRegisterPacket {

    /**
     * Sent as its ordinal, so reordering or inserting constants changes which mode a given number
     * decodes to on the server.
     */
    public enum Mode { WEAPON, ARMOR, PERK, SHOP }

    /**
     * Picks the register method; every other field is always serialized, but each mode reads only
     * its own, so callers can pass "" or 0 for the rest.
     */
    private final Mode mode;
    /** WEAPON only: the SlotType name. */
    private final String slotType;
    /** WEAPON gating category tag, or SHOP category tag; unused for ARMOR/PERK. */
    private final String category;
    /** WEAPON only. */
    private final int level;
    /** Optional display-name override; "" means derive it from the staged item. */
    private final String name;
    /** PERK only: comma-separated slot numbers, e.g. "1,3". */
    private final String perkSlots;
    /** SHOP only: "ct", "t", or "both". */
    private final String shopSide;
    /** SHOP only. */
    private final int price;

    public C2SRegistryBenchRegisterPacket(Mode mode, String slotType, String category, int level,
        String name, String perkSlots, String shopSide, int price) {
        this.mode = mode;
        this.slotType = slotType;
        this.category = category;
        this.level = level;
        this.name = name;
        this.perkSlots = perkSlots;
        this.shopSide = shopSide;
        this.price = price;
    }

    public C2SRegistryBenchRegisterPacket(FriendlyByteBuf buf) {
        // Decoding order must mirror write field for field; an ordinal outside Mode.values()
        // throws ArrayIndexOutOfBoundsException here.
        this.mode = Mode.values()[buf.m_130242_()];
        this.slotType = buf.m_130277_();
        this.category = buf.m_130277_();
        this.level = buf.m_130242_();
        this.name = buf.m_130277_();
        this.perkSlots = buf.m_130277_();
        this.shopSide = buf.m_130277_();
        this.price = buf.m_130242_();
    }

    /**
     * Field order here is the wire format read back by the buffer constructor.
     */
    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(mode.ordinal());
        buf.m_130070_(slotType);
        buf.m_130070_(category);
        buf.m_130130_(level);
        buf.m_130070_(name);
        buf.m_130070_(perkSlots);
        buf.m_130070_(shopSide);
        buf.m_130130_(price);
    }

    /**
     * The work runs later on the main server thread via enqueueWork, while setPacketHandled is
     * called at once, so the early returns inside the lambda never leave the packet unhandled.
     */
    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null || !player.m_20310_(2)) return;
            // The stack is taken from the server's own RegistryBenchMenu instance rather than from
            // packet data, so nothing happens unless the sender currently has a bench open.
            if (!(player.f_36096_ instanceof RegistryBenchMenu menu)) return;

            ItemStack stack = menu.getMainHandStack();
            if (stack.m_41619_()) {
                player.m_213846_(Component.m_237113_("Put an item in the Main Hand slot first."));
                return;
            }

            // An item with no registry key stops the request with no chat reply.
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (key == null) return;
            String itemId = key.toString();
            // nbt is null for an untagged stack, and that null check is what later decides whether
            // a duplicate id gets a uniqueId.
            CompoundTag nbt = stack.m_41783_() != null ? stack.m_41783_().m_6426_() : null;
            // isBlank treats whitespace as empty, so a name of "   " falls back to the staged
            // stack's own name string.
            String displayName = name.isBlank() ? stack.m_41786_().getString() : name;

            // All four registries are fetched from this same level value.
            ServerLevel overworld = player.m_284548_().m_7654_().m_129783_();

            // Every Mode constant has a case, so no request falls through unhandled.
            switch (mode) {
                case WEAPON -> registerWeapon(player, menu, itemId, nbt, displayName, overworld);
                case ARMOR -> registerArmor(player, stack, itemId, nbt, displayName, overworld);
                case PERK -> registerPerk(player, itemId, displayName, overworld);
                case SHOP -> registerShopItem(player, itemId, nbt, displayName, overworld);
            }
        });
        ctx.setPacketHandled(true);
    }

    private void registerWeapon(ServerPlayer player, RegistryBenchMenu menu, String itemId, CompoundTag nbt,
            String displayName, ServerLevel overworld) {
        WeaponRegistry registry = WeaponRegistry.get(overworld);
        // Example: if "minecraft:bow" is already a key and the staged bow is tagged, id becomes
        // registry.uniqueId("minecraft:bow"); an untagged second bow keeps "minecraft:bow" and
        // addWeapon's false result produces the duplicate message.
        String id = (nbt != null && registry.getWeapons().containsKey(itemId))
            ? registry.uniqueId(itemId)
            : itemId;

        if (!registry.addWeapon(id, itemId, slotType, category, level, displayName, nbt)) {
            player.m_213846_(Component.m_237113_("Weapon \"" + id + "\" is already registered."));
            return;
        }
        player.m_213846_(Component.m_237113_(
            "Registered weapon \"" + id + "\" in category \"" + category + "\" (" + slotType + ")."));

        // Off-hand ammo is applied only after the weapon was added, using the final id;
        // setWeaponAmmoItem's result isn't checked, so the confirmation is sent whenever the
        // off-hand item has a key.
        ItemStack offHand = menu.getOffHandStack();
        if (!offHand.m_41619_()) {
            ResourceLocation ammoKey = ForgeRegistries.ITEMS.getKey(offHand.m_41720_());
            if (ammoKey != null) {
                CompoundTag ammoNbt = offHand.m_41783_() != null ? offHand.m_41783_().m_6426_() : null;
                registry.setWeaponAmmoItem(id, ammoKey.toString(), ammoNbt);
                player.m_213846_(Component.m_237113_("Also set its fallback ammo from the Off Hand slot."));
            }
        }
    }

    private void registerArmor(ServerPlayer player, ItemStack stack, String itemId, CompoundTag nbt,
            String displayName, ServerLevel overworld) {
        // Items whose equipment slot type isn't ARMOR are refused before the registry is touched.
        EquipmentSlot slot = LivingEntity.m_147233_(stack);
        if (slot.m_20743_() != EquipmentSlot.Type.ARMOR) {
            player.m_213846_(Component.m_237113_(stack.m_41786_().getString() + " isn't an armor piece."));
            return;
        }

        ArmorRegistry registry = ArmorRegistry.get(overworld);
        // An item with NBT gets its own id when the plain item id is already taken.
        String id = (nbt != null && registry.getArmor().containsKey(itemId))
            ? registry.uniqueId(itemId)
            : itemId;

        // A false result from addArmor is reported as the id already being registered.
        if (registry.addArmor(id, itemId, displayName, slot, nbt)) {
            player.m_213846_(Component.m_237113_("Registered \"" + id + "\" as " + slot.m_20751_() + " armor."));
        } else {
            player.m_213846_(Component.m_237113_("Armor \"" + id + "\" is already registered."));
        }
    }

    /**
     * Perks use itemId alone and carry no tag, so differently tagged stacks of one item map to the
     * same perk key.
     */
    private void registerPerk(ServerPlayer player, String itemId, String displayName, ServerLevel overworld) {
        // A null from parseSlots means the text was malformed; the store is not fetched in that
        // case.
        Set<Integer> slots = parseSlots(perkSlots);
        if (slots == null) {
            player.m_213846_(Component.m_237113_("Invalid perk slots \"" + perkSlots + "\" - use e.g. \"1,2,3\"."));
            return;
        }
        PerkPoolSavedData data = PerkPoolSavedData.get(overworld);
        if (data.addPerk(itemId, displayName, slots)) {
            player.m_213846_(Component.m_237113_(
                "Registered perk \"" + itemId + "\" for slot(s) " + slots + "."));
        } else {
            player.m_213846_(Component.m_237113_("Perk \"" + itemId + "\" is already registered."));
        }
    }

    private void registerShopItem(ServerPlayer player, String itemId, CompoundTag nbt, String displayName,
            ServerLevel overworld) {
        // The side is validated before the registry is fetched, so a bad side string changes
        // nothing.
        ShopRegistry.Side side = parseSide(shopSide);
        if (side == null) {
            player.m_213846_(Component.m_237113_("Side must be \"ct\", \"t\", or \"both\"."));
            return;
        }

        ShopRegistry registry = ShopRegistry.get(overworld);
        String id = (nbt != null && registry.getItems().containsKey(itemId))
            ? registry.uniqueId(itemId)
            : itemId;

        // The shared category field becomes the shop category here; price is passed through as
        // sent.
        if (registry.addItem(id, itemId, displayName, price, side, category, nbt)) {
            player.m_213846_(Component.m_237113_(
                "Added \"" + id + "\" to the " + side.name() + " Classic CS shop for $" + price + "."));
        } else {
            player.m_213846_(Component.m_237113_("Shop item \"" + id + "\" is already registered."));
        }
    }

    /**
     * Returns slot numbers 1 to 3 in first-seen order with duplicates dropped, or null on any bad
     * token. Example: "1, 3,,3" gives [1, 3]; "0,2" and "1,x" give null.
     */
    @Nullable
    private static Set<Integer> parseSlots(String raw) {
        Set<Integer> slots = new LinkedHashSet<>();
        for (String part : raw.split(",")) {
            String trimmed = part.trim();
            if (trimmed.isEmpty()) continue;
            try {
                int slot = Integer.parseInt(trimmed);
                if (slot < 1 || slot > 3) return null;
                slots.add(slot);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        // Input with no numbers at all, such as "" or ",,", yields null instead of an empty set.
        return slots.isEmpty() ? null : slots;
    }

    @Nullable
    private static ShopRegistry.Side parseSide(String raw) {
        // Lower-casing with Locale.ROOT makes the match case-insensitive and independent of the
        // server's default locale, so "CT" and "Both" are accepted.
        return switch (raw.toLowerCase(Locale.ROOT)) {
            case "ct" -> ShopRegistry.Side.CT;
            case "t" -> ShopRegistry.Side.T;
            case "both" -> ShopRegistry.Side.BOTH;
            default -> null;
        };
    }
}
