package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.capability.LoadoutCapability;
import com.example.enderchestclone.capability.LoadoutPreset;
import com.example.enderchestclone.core.TaczCompat;
import com.example.enderchestclone.core.WeaponRegistry;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Client -> Server: installs an attachment from the cached {@link WeaponRegistry}
 * onto the gun currently sitting in {@code slot} of the player's stored loadout.
 *
 * <p>If the attachment cannot be installed (type incompatible, install refused,
 * etc.) the request is silently ignored.</p>
 */
public class C2SInstallAttachmentPacket {

    private final int slotOrdinal;
    private final String attachmentId;

    public C2SInstallAttachmentPacket(int slotOrdinal, String attachmentId) {
        this.slotOrdinal = slotOrdinal;
        this.attachmentId = attachmentId;
    }

    public C2SInstallAttachmentPacket(FriendlyByteBuf buf) {
        this.slotOrdinal = buf.m_130242_();
        this.attachmentId = buf.m_130277_();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(this.slotOrdinal);
        buf.m_130070_(this.attachmentId);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer sender = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (sender == null || !TaczCompat.isLoaded()) return;
            LoadoutPreset.Slot[] slots = LoadoutPreset.Slot.values();
            if (slotOrdinal < 0 || slotOrdinal >= slots.length) return;
            LoadoutPreset.Slot slot = slots[slotOrdinal];

            WeaponRegistry reg = WeaponRegistry.get(sender.m_284548_().m_7654_().m_129783_());
            WeaponRegistry.Attachment att = reg.getAttachments().get(attachmentId);
            if (att == null) return;

            sender.getCapability(LoadoutCapability.LOADOUT_STORAGE).ifPresent(storage -> {
                ItemStackHandler handler = storage.getPresets().getSelected().getHandler(slot);
                ItemStack gun = handler.getStackInSlot(0);
                if (gun.m_41619_() || !TaczCompat.isGun(gun)) return;

                // Ask TaCZ whether the gun accepts this attachment type before mutating it.
                if (!TaczCompat.allowsAttachmentType(gun, att.type)) return;

                // Resolve the attachment Item via Forge registry.
                Item attItem = ForgeRegistries.ITEMS
                    .getValue(ResourceLocation.m_135820_(att.itemId));
                if (attItem == null) return;
                ItemStack attStack = new ItemStack(attItem);
                if (att.nbt != null) {
                    attStack.m_41751_(att.nbt.m_6426_());
                }

                if (TaczCompat.installAttachment(gun, attStack)) {
                    // Persist the modified gun back into the storage slot.
                    handler.setStackInSlot(0, gun);
                }
            });
        });
        ctx.setPacketHandled(true);
    }
}
