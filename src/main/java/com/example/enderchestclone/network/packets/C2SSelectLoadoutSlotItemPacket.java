/*
 * Sets one item in the sender's selected loadout preset. The client names a slot by its
 * LoadoutPreset.Slot ordinal and sends an id. The server rejects an out-of-range ordinal, an id
 * outside that slot's LoadoutSlotPools pool, and a weapon above the player's level. It then
 * resolves the id through the weapon or armor registry to a real item plus optional NBT, and
 * places the built stack in slot 0 of the selected preset's handler for that slot.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.capability.LoadoutCapability;
import com.example.enderchestclone.capability.LoadoutPreset;
import com.example.enderchestclone.core.ArmorRegistry;
import com.example.enderchestclone.core.LoadoutSlotPools;
import com.example.enderchestclone.core.PerkPoolSavedData;
import com.example.enderchestclone.core.PlayerProgressionSavedData;
import com.example.enderchestclone.core.WeaponRegistry;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class C2SSelectLoadoutSlotItemPacket {
    private final int slotOrdinal;
    private final String itemId;

    public C2SSelectLoadoutSlotItemPacket(int slotOrdinal, String itemId) {
        this.slotOrdinal = slotOrdinal;
        this.itemId = itemId;
    }

    public C2SSelectLoadoutSlotItemPacket(FriendlyByteBuf buf) {
        // The slot travels as an ordinal, so client and server must share the same Slot enum
        // order.
        this.slotOrdinal = buf.m_130242_();
        this.itemId = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(slotOrdinal);
        buf.m_130070_(itemId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null) return;
            LoadoutPreset.Slot[] slots = LoadoutPreset.Slot.values();
            // Negative or too-large ordinals are dropped before indexing, so a bad value cannot
            // throw when slots is indexed.
            if (slotOrdinal < 0 || slotOrdinal >= slots.length) return;
            LoadoutPreset.Slot slot = slots[slotOrdinal];

            // Accept only an id that's actually in this slot's pool (see LoadoutSlotPools).
            WeaponRegistry weaponRegistry = WeaponRegistry.get(player.m_284548_().m_7654_().m_129783_());
            ArmorRegistry armorRegistry = ArmorRegistry.get(player.m_284548_().m_7654_().m_129783_());
            PerkPoolSavedData perkPool = PerkPoolSavedData.get(player.m_284548_().m_7654_().m_129783_());
            if (!LoadoutSlotPools.idsFor(slot, weaponRegistry, armorRegistry, perkPool).contains(itemId)) return;

            WeaponRegistry.Weapon weapon = weaponRegistry.getWeapons().get(itemId);

            // Level-restricted weapon: re-check on the server with a chat message explaining
            // exactly what level is needed.
            if (weapon != null && weapon.level > 0) {
                PlayerProgressionSavedData progression = PlayerProgressionSavedData.get(player.m_284548_().m_7654_().m_129783_());
                int playerLevel = progression.getLevel(player.m_20148_());
                // A weapon needing level 5, for example, fails here for a level-3 player, who gets
                // the chat message while nothing is stored.
                if (playerLevel < weapon.level) {
                    player.m_213846_(Component.m_237113_(weapon.name + " requires level " + weapon.level + " (you're level " + playerLevel + ")."));
                    return;
                }
            }

            ArmorRegistry.ArmorEntry armor = armorRegistry.getArmor().get(itemId);
            // A weapon entry wins over an armor entry with the same id; an id found in neither
            // registry is used directly as the item's registry name.
            String realItemId = weapon != null ? weapon.itemId : (armor != null ? armor.itemId : itemId);
            // Only weapon and armor entries can carry NBT; a plain id always builds a bare stack.
            CompoundTag nbt = weapon != null ? weapon.nbt : (armor != null ? armor.nbt : null);
            Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(realItemId));
            // A null lookup from the item registry ends the work without a message.
            if (item == null) return;
            ItemStack stack = new ItemStack(item);
            if (nbt != null) stack.m_41751_(nbt.m_6426_());
            // Without the loadout capability the selection is dropped with no message.
            player.getCapability(LoadoutCapability.LOADOUT_STORAGE).ifPresent(storage -> {
                ItemStackHandler handler = storage.getPresets().getSelected().getHandler(slot);
                // Slot 0 is overwritten, replacing whatever the preset held there before.
                handler.setStackInSlot(0, stack);
            });
        });
        ctx.setPacketHandled(true);
    }
}
