/*
 * Changes the ammo settings of one registered weapon from the Registry Bench. Either the fallback
 * ammo item is taken from the stack in the open bench's Off Hand slot, or the infinite-ammo
 * override is set to the sent boolean. handle checks the sender, trims the weapon id, fetches the
 * WeaponRegistry and dispatches on action. Each branch turns the registry setter's false result
 * into a "No such weapon" reply.
 */
package com.example.enderchestclone.network.packets;

import com.example.enderchestclone.core.WeaponRegistry;
import com.example.enderchestclone.menu.RegistryBenchMenu;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Client → server request sent from the weapon page of the Registry Bench: set a
 * registered weapon's fallback-ammo item (from the stack staged in the bench's Off Hand
 * slot) or its infinite ammo override.
 */
public class C2SRegistryBenchSetWeaponAmmoPacket {

    /**
     * Sent as its ordinal, so the constant order is part of the wire format.
     */
    public enum Action {
        SET_AMMO_ITEM_FROM_OFF_HAND,
        SET_INFINITE_AMMO
    }

    private final Action action;
    private final String weaponId;
    /** SET_INFINITE_AMMO only. */
    private final boolean infiniteAmmoValue;

    public C2SRegistryBenchSetWeaponAmmoPacket(Action action, String weaponId, boolean infiniteAmmoValue) {
        this.action = action;
        this.weaponId = weaponId;
        this.infiniteAmmoValue = infiniteAmmoValue;
    }

    public C2SRegistryBenchSetWeaponAmmoPacket(FriendlyByteBuf buf) {
        // Reads fields in the same order write sends them; an unknown ordinal throws here.
        this.action = Action.values()[buf.m_130242_()];
        this.weaponId = buf.m_130277_();
        this.infiniteAmmoValue = buf.readBoolean();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(action.ordinal());
        buf.m_130070_(weaponId);
        buf.writeBoolean(infiniteAmmoValue);
    }

    public void handle(Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        ServerPlayer player = ctx.getSender();
        ctx.enqueueWork(() -> {
            if (player == null || !player.m_20310_(2)) return;
            // Surrounding spaces are dropped, so " ak47 " looks up "ak47"; a blank id gets a chat
            // prompt instead of a lookup.
            String id = weaponId.trim();
            if (id.isEmpty()) {
                player.m_213846_(Component.m_237113_("Type the weapon's registered ID first."));
                return;
            }

            WeaponRegistry registry = WeaponRegistry.get(player.m_284548_().m_7654_().m_129783_());

            switch (action) {
                case SET_AMMO_ITEM_FROM_OFF_HAND -> setAmmoItemFromOffHand(player, registry, id);
                case SET_INFINITE_AMMO -> setInfiniteAmmo(player, registry, id);
            }
        });
        ctx.setPacketHandled(true);
    }

    private void setAmmoItemFromOffHand(ServerPlayer player, WeaponRegistry registry, String id) {
        // Only this branch needs the bench menu; the infinite-ammo branch works whatever container
        // the sender has open.
        if (!(player.f_36096_ instanceof RegistryBenchMenu menu)) return;
        ItemStack offHand = menu.getOffHandStack();
        if (offHand.m_41619_()) {
            player.m_213846_(Component.m_237113_("Put the ammo/infinite-ammo item in the Off Hand slot first."));
            return;
        }
        ResourceLocation key = ForgeRegistries.ITEMS.getKey(offHand.m_41720_());
        // An off-hand item with no registry key ends silently.
        if (key == null) return;
        // nbt stays null for an untagged ammo stack.
        CompoundTag nbt = offHand.m_41783_() != null ? offHand.m_41783_().m_6426_() : null;

        // A false result is reported as an unknown weapon id.
        if (registry.setWeaponAmmoItem(id, key.toString(), nbt)) {
            player.m_213846_(Component.m_237113_("Set \"" + id + "\"'s ammo item to \"" + key + "\"."));
        } else {
            player.m_213846_(Component.m_237113_("No such weapon: " + id));
        }
    }

    private void setInfiniteAmmo(ServerPlayer player, WeaponRegistry registry, String id) {
        if (registry.setWeaponInfiniteAmmo(id, infiniteAmmoValue)) {
            player.m_213846_(Component.m_237113_(
                "Set \"" + id + "\"'s infinite ammo override to " + infiniteAmmoValue + "."));
        } else {
            player.m_213846_(Component.m_237113_("No such weapon: " + id));
        }
    }
}
